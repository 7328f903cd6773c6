// Stand-in for the Appodeal ad SDK (not the real library), written from the app's calls. It keeps
// the setup the app gives it but never loads an ad and uses no network: every show is answered
// as an ad service with no fill would, by reporting the failed load to the registered callbacks.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Appodeal {

    /** Ad types are bits, so several can be passed to initialize at once. */
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 4;

    private static final Set<String> sDisabledNetworks = new HashSet<>();
    private static boolean sInitialized;
    private static int sAdTypes;
    private static int sBannerViewId;
    private static InterstitialCallbacks sInterstitialCallbacks;
    private static BannerCallbacks sBannerCallbacks;

    public static void disableNetwork(Context context, String network) {
        sDisabledNetworks.add(network);
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        sAdTypes |= adTypes;
        sInitialized = true;
    }

    public static void setBannerViewId(int bannerViewId) {
        sBannerViewId = bannerViewId;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        sInterstitialCallbacks = callbacks;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        sBannerCallbacks = callbacks;
    }

    /**
     * Nothing is ever loaded, so nothing is shown. For a type that was initialized the request
     * ends as an unfilled load, reported to that type's callback. Returns whether an ad was shown.
     */
    public static boolean show(Activity activity, int adTypes) {
        if (!sInitialized) {
            return false;
        }
        int requested = adTypes & sAdTypes;
        if ((requested & INTERSTITIAL) != 0 && sInterstitialCallbacks != null) {
            sInterstitialCallbacks.onInterstitialFailedToLoad();
        }
        if ((requested & BANNER) != 0 && sBannerCallbacks != null) {
            sBannerCallbacks.onBannerFailedToLoad();
        }
        return false;
    }

    /** No ad is ever loaded here. */
    public static boolean isLoaded(int adTypes) {
        return false;
    }
}
