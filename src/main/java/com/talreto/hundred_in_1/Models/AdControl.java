/*
 * Maps the Parse class AdsNew, which holds ad and info-dialog settings, and exposes them in two
 * separate ways. The constructor fills public fields with local defaults, but these are never put
 * into the object's columns, so the server getters do not see them. Most getters read a named
 * server column and get Parse's empty value when it is absent: false, 0 or null. Of the instance
 * fields, only enabled, interstitialAdGap and infoHeading are read here, by isEnabled,
 * getInterstitialAdGap and the heading fallback.
 */
package com.talreto.hundred_in_1.Models;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("AdsNew")
public class AdControl extends ParseObject {
    public static final String VERSION_CODE = "versionCode";
    /**
     * Fallback for getServerInfoContent when the infoDialogContent column is null or empty.
     */
    private static final String DEFAULT_INFO_CONTENT = "Rate Us on Play store";
    public boolean enabled;
    public boolean enabledAdMobBannerAd,
            enabledAdMobInterstitialAD,
            enabledAppodealBannerAd,
            enabledAppodealInterstitialAD,
            enabledTimerBasedInterstialAds;
    public long interstitialAdGap;
    public String donationLink;
    public String adMobBannerID, adMobInterstitialID;
    public String mopubBannerID, mopubInterstitialID;
    public String privacyPolicyLink, termsAndConditionsLink;
    public int slideAdGap, infoVersion;
    public String infoContent, infoHeading;
    private static String AD_MOB_BANNER_ID = "ZGG_Ad_Mob_BannerID";
    private static String AD_MOB_INTERSTIAL_ID = "ZGG_Ad_Mob_InterstitialID";

    /**
     * Parse creates registered subclasses through this no-argument constructor, so these field
     * defaults apply to fetched objects as well as to new ones.
     */
    public AdControl() {
        enabled = true;
        enabledAdMobBannerAd = false;
        enabledAdMobInterstitialAD = false;
        enabledAppodealBannerAd = true;
        enabledAppodealInterstitialAD = true;
        enabledTimerBasedInterstialAds = false;
        // Local gap read by getInterstitialAdGap; it is independent of the server AdFrequency
        // column that getInterstialGap returns.
        interstitialAdGap = 60;
        donationLink = "http://donate.example/campaign";
        adMobBannerID = null;
        adMobInterstitialID = null;
        mopubBannerID = null;
        mopubInterstitialID = null;
        privacyPolicyLink = "https://policies.example/privacy";
        termsAndConditionsLink = "https://policies.example/terms";
        slideAdGap = 10;
        infoVersion = -1;
        infoContent = "";
        infoHeading = "Info";
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads the Enable column, unlike isEnabled, which returns the local field that defaults to
     * true.
     */
    public boolean isServerEnabled() {
        return getBoolean("Enable");
    }


    public boolean isServerEnabledBannerAd() {

        return getBoolean("Admob_Banner");
    }

    public boolean isServerEnabledInterstiatialAd() {
        return getBoolean("Admob_Interstitial");
    }


    public boolean isMopubEnabledBannerAd() {

        return getBoolean("Mopub_Banner");
    }

    public boolean isMopubEnabledInterstiatialAd() {
        return getBoolean("Mopub_Interstitial");
    }


    /**
     * Returns 0 when AdFrequency is missing, since getLong supplies no other default.
     */
    public long getInterstialGap() {
        return getLong("AdFrequency");
    }

    public String getDonationLink() {
        return getString("DonationLink");
    }

    public String getAdmobBannerAdId() {
        return getString(AD_MOB_BANNER_ID);
    }

    public String getAdmobInterstitialAdId() {
        return getString(AD_MOB_INTERSTIAL_ID);
    }

    public boolean isAppodealEnabledBannerAd() {

        return getBoolean("Appodeal_Banner");
    }

    public boolean isAppodealEnabledInterstiatialAd() {
        return getBoolean("Appodeal_Interstitial");
    }

    public boolean isTimerBasedInterstialAdsEnabled() {
        return getBoolean("timer_based_Interstitial");
    }

    public long getInterstitialAdGap() {
        return interstitialAdGap;
    }

    public void setInterstitialAdGap(long interstitialAdGap) {
        this.interstitialAdGap = interstitialAdGap;
    }

    public String getPrivacyPolicyLink() {
        return getString("PrivacyPolicyLink");
    }

    public String getTermsAndConditionsLink() {
        return getString("TermsAndConditionsLink");
    }

    public int getSlideAdGap() {
        return getInt("SlideAdGap");
    }

    public int getServerInfoVersion() {
        return getInt("infoDialogVersion");
    }

    /**
     * Substitutes the constant when the column is missing or empty, e.g. "" becomes "Rate Us on
     * Play store".
     */
    public String getServerInfoContent() {
        String content = getString("infoDialogContent");
        if (TextUtils.isEmpty(content))
            content = DEFAULT_INFO_CONTENT;
        return content;
    }

    public String getServerInfoHeading() {
        // Falls back to the infoHeading field, "Info" from the constructor, rather than to a
        // constant.
        String heading = getString("infoDialogHeading");
        if (TextUtils.isEmpty(heading))
            heading = infoHeading;
        return heading;
    }
}
