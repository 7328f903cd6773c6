/*
 * Sets up Google Mobile Ads: the constructor stores the unit IDs and context, then starts loading
 * an interstitial and a smart bottom banner. A banner listener records load success in
 * mBannerAdLoaded. When an interstitial closes, the shared listener reloads it and stamps the
 * static prevAdTime. shouldDisplayAds compares the time since that stamp with the 20-second gap
 * set during setup.
 */
package com.talreto.hundred_in_1.Utils;

import android.content.Context;
import android.util.Log;

import com.talreto.hundred_in_1.HundredIn1Application;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private String mBannerID;
    private String mInterstitialID;
    private InterstitialAd interstitial;
    private Long adGapInSec;
    private AdView mBottomAdView;
    /**
     * Static, so every AdManager shares it. It starts at 0, so the first shouldDisplayAds check
     * passes, because the elapsed seconds then equal the whole epoch time.
     */
    public static long prevAdTime;
    public static int ADMOB_BANEER = 1000;
    private Context mContext;

    /**
     * Set only by the banner listener: true after a load succeeds, false after a failure. It stays
     * false until the first result arrives.
     */
    public Boolean mBannerAdLoaded = false;



    public Boolean mMopubBannerAdLoaded=false;
    public static int swipeCount=0;


    private String mMopubBannerID;
    private String mMopubInterstitialID;

    /**
     * The adListener field is initialized before this body runs, so it is ready when the
     * interstitial is set up. The interstitial is set up first, then the banner.
     */
    public AdManager(Context context, String banner_id, String interstitial_id,String mopub_banner ,String mopub_interstitial){
        this.mBannerID =banner_id;
        this.mInterstitialID = interstitial_id;
        this.mMopubBannerID = mopub_banner;
        this.mMopubInterstitialID = mopub_interstitial;
        this.mContext = context;

        initallizeAdmobInterstitial(context);
        initializeBottomBannerAd(context);


    }

    private void initallizeAdmobInterstitial(Context context){
        // The minimum gap between interstitials, in seconds, that shouldDisplayAds enforces.
        setAdGapInSec(20l);
        setInterstitial(new InterstitialAd(context));
        // A null ID is replaced by a fixed default string before loading.
        if(mInterstitialID == null) {
           mInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID";
        }
        getInterstitial().setAdUnitId(mInterstitialID);
        getInterstitial().setAdListener(adListener);
         AdRequest adRequest = new AdRequest.Builder().build();
        getInterstitial().loadAd(adRequest);
    }


    /**
     * Creates the bottom Admob banner and starts loading it; the banner is flagged as
     * initialized when an Internet connection is available
     * @param context context used for the connectivity check
     */

    private void initializeBottomBannerAd (final Context context) {
        // The application flag is only ever set to true here, and only when a connection exists at
        // the time the banner is created.
        if(Utility.isConnectedToInternet(context)){
            HundredIn1Application.initAdmobBanner = true;
        }
        Log.e("error","------------------------------- Initializing admob Banner");
        // Built with the stored mContext; the parameter is used only for the connectivity check.
        setBottomAdView(new AdView(mContext));
        getBottomAdView().setAdSize(AdSize.SMART_BANNER);
        if(mBannerID == null)
        {
            mBannerID =  "YOUR_ADMOB_BANNER_ID";

        }
        getBottomAdView().setId(ADMOB_BANEER);
        getBottomAdView().setAdUnitId(mBannerID);
        getBottomAdView().loadAd(createBannerAdRequest());
        getBottomAdView().setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mBannerAdLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                mBannerAdLoaded = true;
            }
        });
    }
    /**
     * Shared by the interstitial. Closing an ad reloads the next one, stamps prevAdTime and shows
     * the snackbar. Leaving the app stamps and shows the snackbar without reloading. Other events
     * do nothing.
     */
    AdListener adListener =new AdListener(){
        @Override
        public void onAdClosed() {
            getInterstitial().loadAd(new AdRequest.Builder().build());
            prevAdTime = System.currentTimeMillis();
            Utility.showBuyAppSnackbar(mContext);

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLeftApplication() {
            prevAdTime = System.currentTimeMillis();
             Utility.showBuyAppSnackbar(mContext);

        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLoaded() {
        }
    };

    public Boolean shouldDisplayAds(boolean isInterstitialAd){
        // Elapsed whole seconds, truncated by integer division: 19,900 ms gives 19, which fails
        // the 20-second gap, while 20,000 ms gives 20 and passes.
        Long adResultDiff = (System.currentTimeMillis() - prevAdTime) / 1000;
        Long adGapTime = getAdGapInSec();
        Log.e("error", "ad result time  and ad gap in sec are  : " + adResultDiff + " " + adGapTime);
        return adResultDiff >= adGapTime;
    }

    public InterstitialAd getInterstitial() {
        return interstitial;
    }

    public void setInterstitial(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    public Long getAdGapInSec() {
        return adGapInSec;
    }

    public void setAdGapInSec(Long adGapInSec) {
        this.adGapInSec = adGapInSec;
    }

    public AdView getBottomAdView() {
        return mBottomAdView;
    }

    public void setBottomAdView(AdView mBottomAdView) {
        this.mBottomAdView = mBottomAdView;
    }

    public String getBannerID() {
        return mBannerID;
    }

    public void setBannerID(String mBannerID) {
        this.mBannerID = mBannerID;
    }

    public String getInterstitialID() {
        return mInterstitialID;
    }

    public void setInterstitialID(String mInterstitialID) {
        this.mInterstitialID = mInterstitialID;
    }

    public AdRequest createBannerAdRequest() {
        return new AdRequest.Builder().build();

    }
}
