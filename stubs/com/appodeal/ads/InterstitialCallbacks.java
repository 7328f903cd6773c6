// Stand-in for the Appodeal ad SDK's InterstitialCallbacks (not the real library), written from
// the app's calls: the listener Appodeal reports interstitial events to.
package com.appodeal.ads;

public interface InterstitialCallbacks {

    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialExpired();
}
