/*
 * Runs once per process start. It resets the static holders and registers the Parse subclasses
 * before Parse.initialize, then sets up Facebook login and the image loader. The static state is
 * shared app-wide: the event bus, an AdControl that holds defaults until a row arrives, and an
 * AdManager built from whatever ids the AdControl has when it is first requested.
 * initAdsPreference fills the AdControl from the pinned row and the server, and fetchIapItems pins
 * the purchase rows; both replace a named pin group through repin.
 */
package com.talreto.hundred_in_1;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.otto.Bus;
import com.talreto.hundred_in_1.Models.AdControl;
import com.talreto.hundred_in_1.Models.Apps;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.Comment;
import com.talreto.hundred_in_1.Models.Iap;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.Utils.AdManager;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.Utility;

import java.util.Collections;
import java.util.List;

/**
 * Sets up Parse (with the local datastore), Facebook login and the image loader, and holds the
 * app-wide bus, ad settings, ad manager and analytics tracker.
 */
public class HundredIn1Application extends Application {

    /**
     * Set in onCreate; getContext and initializeTracker depend on it.
     */
    private static HundredIn1Application sInstance;
    private static Bus sBus;
    private static AdControl sAdControl;
    private static AdManager sGlobalAdManager;
    private Tracker mTracker;

    /**
     * App-wide flags shared by the screens; of these, MainActivity writes the two banner loaded
     * flags.
     */
    public static boolean sManuallySet, api17AndlLower, isMobile, initAdmobBanner,
            isAppodealBannerLoaded, isAdmobBannerLoaded, initappodeal;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sBus = new Bus();
        sAdControl = null;
        sGlobalAdManager = null;

        // Registered before Parse.initialize so that queries and pins return these typed
        // subclasses.
        ParseObject.registerSubclass(Apps.class);
        ParseObject.registerSubclass(Category.class);
        ParseObject.registerSubclass(Comment.class);
        ParseObject.registerSubclass(Iap.class);
        ParseObject.registerSubclass(AdControl.class);
        ParseObject.registerSubclass(ParseSearchResult.class);
        ParseObject.registerSubclass(ImageToApprove.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        // Nobody signed in is an anonymous user, which signing up turns into a regular account.
        ParseUser.enableAutomaticUser();
        ParseFacebookUtils.initialize(this);
        Utility.initImageLoader(50, this);
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Bus getBus() {
        return sBus;
    }

    /**
     * The local defaults of a new AdControl until the server row has been read.
     */
    public static AdControl getAdControl() {
        // Created lazily, and every caller shares this default instance until setAdControl
        // replaces it.
        if (sAdControl == null) {
            sAdControl = new AdControl();
        }
        return sAdControl;
    }

    public static AdManager getGlobalAdmanager() {
        // Built once from the ids the AdControl holds at that moment; a later setAdControl does
        // not rebuild it unless initAdManger is called again.
        if (sGlobalAdManager == null) {
            initAdManger();
        }
        return sGlobalAdManager;
    }

    public static void initAdManger() {
        AdControl adControl = getAdControl();
        sGlobalAdManager = new AdManager(getContext(), adControl.adMobBannerID, adControl.adMobInterstitialID,
                adControl.mopubBannerID, adControl.mopubInterstitialID);
    }

    /**
     * Reads the AdsNew row into the AdControl fields. The row pinned by an earlier start is read at
     * once, so the AdManager built next has its ids. With fromServer the row is then fetched and
     * pinned for offline starts; otherwise, or when the fetch fails, the pinned row is read.
     */
    public static void initAdsPreference(final boolean fromServer) {
        // This pinned read runs on the calling thread and blocks it; when nothing is pinned it
        // throws, and the exception is ignored.
        if (fromServer) {
            try {
                setAdControl(ParseQuery.getQuery(AdControl.class).fromPin(Constants.ADS_CONTROL).getFirst());
            } catch (ParseException e) {
                // Nothing pinned yet: the defaults stay until the server row is read.
            }
        }
        ParseQuery<AdControl> query = ParseQuery.getQuery(AdControl.class);
        // Without fromServer only the pinned row is queried; with it the query goes to the server.
        if (!fromServer) {
            query.fromPin(Constants.ADS_CONTROL);
        }
        query.getFirstInBackground(new GetCallback<AdControl>() {
            @Override
            public void done(final AdControl adControl, ParseException e) {
                if (e == null) {
                    setAdControl(adControl);
                    if (fromServer) {
                        repin(Constants.ADS_CONTROL, Collections.singletonList(adControl));
                    }
                } else if (fromServer) {
                    // A failed server fetch falls back to a single pinned read, and a failed
                    // pinned read stops there, so the fallback cannot loop.
                    initAdsPreference(false);
                }
            }
        });
    }

    /**
     * Unpins the whole group, then pins the new objects under the same name, so the group keeps
     * only the latest fetch. The pin runs whatever the unpin result, since its error is not
     * checked.
     */
    private static void repin(final String pinName, final List<? extends ParseObject> objects) {
        ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                ParseObject.pinAllInBackground(pinName, objects);
            }
        });
    }

    private static void setAdControl(AdControl adControl) {
        // A premium user keeps every ad off.
        adControl.enabled = adControl.isServerEnabled() && !Utility.isPremium();
        // The server getters are copied into plain fields, so the rest of the app reads fields
        // only.
        adControl.enabledAdMobBannerAd = adControl.isServerEnabledBannerAd();
        adControl.enabledAdMobInterstitialAD = adControl.isServerEnabledInterstiatialAd();
        adControl.enabledAppodealBannerAd = adControl.isAppodealEnabledBannerAd();
        adControl.enabledAppodealInterstitialAD = adControl.isAppodealEnabledInterstiatialAd();
        adControl.enabledTimerBasedInterstialAds = adControl.isTimerBasedInterstialAdsEnabled();
        // Optional columns: a missing key or empty text keeps the local default.
        if (adControl.has("AdFrequency")) {
            adControl.setInterstitialAdGap(adControl.getInterstialGap());
        }
        if (adControl.has("SlideAdGap")) {
            adControl.slideAdGap = adControl.getSlideAdGap();
        }
        if (!TextUtils.isEmpty(adControl.getDonationLink())) {
            adControl.donationLink = adControl.getDonationLink();
        }
        if (!TextUtils.isEmpty(adControl.getPrivacyPolicyLink())) {
            adControl.privacyPolicyLink = adControl.getPrivacyPolicyLink();
        }
        if (!TextUtils.isEmpty(adControl.getTermsAndConditionsLink())) {
            adControl.termsAndConditionsLink = adControl.getTermsAndConditionsLink();
        }
        adControl.adMobBannerID = adControl.getAdmobBannerAdId();
        adControl.adMobInterstitialID = adControl.getAdmobInterstitialAdId();
        adControl.infoVersion = adControl.getServerInfoVersion();
        adControl.infoHeading = adControl.getServerInfoHeading();
        adControl.infoContent = adControl.getServerInfoContent();
        // Published only after every field is filled in.
        sAdControl = adControl;
    }

    /**
     * Pins the Iap rows that Utility.removeAds reads from the local datastore.
     */
    public static void fetchIapItems() {
        ParseQuery.getQuery(Iap.class).findInBackground(new FindCallback<Iap>() {
            @Override
            public void done(final List<Iap> list, ParseException e) {
                // A failed fetch leaves the rows pinned earlier in place.
                if (e == null) {
                    repin(Constants.IAP_CONTROL, list);
                }
            }
        });
    }

    public static void initializeTracker() {
        // Creates the tracker early; it needs onCreate to have set sInstance first.
        sInstance.getTracker();
    }

    /**
     * Synchronized so that two threads asking at once get the same tracker.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
