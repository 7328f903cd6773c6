// Stand-in for the Appodeal ad SDK's BannerCallbacks (not the real library), written from the
// app's calls: the listener Appodeal reports banner events to.
package com.appodeal.ads;

public interface BannerCallbacks {

    void onBannerLoaded(int height, boolean isPrecache);

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();

    void onBannerExpired();
}
