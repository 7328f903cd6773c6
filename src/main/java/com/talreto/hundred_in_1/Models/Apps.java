/*
 * Maps the Parse class Apps and resolves each of its three text values the same way. A locally set
 * override wins when it is not null; otherwise the stored column is read, and an empty result is
 * replaced by a default. Overrides stay in memory only, because the setters never put them into
 * columns.
 */
package com.talreto.hundred_in_1.Models;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Apps")
public class Apps extends ParseObject {

	public static final String CLASS_NAME = "SearchResult";
	public static final String COLUMN_APP_NAME = "appName";
	public static final String COLUMN_APP_IMAGE = "appImage";
	public static final String COLUMN_APP_PLAY_STORE_URL = "playStoreURL";
	private static final String DEFAULT_APP_NAME = "Imagez";
	private static final String DEFAULT_APP_IMAGE_URL = "";
	private static final String DEFAULT_PLAY_STORE_URL = "";

	/**
	 * Local overrides of the stored values.
	 */
	private String mAppName = null;
	private String mPlayStoreURL = null;
	private String mAppImageURL = null;

	/**
	 * E.g. with no override and an empty appName column this returns "Imagez"; an override of ""
	 * also yields "Imagez", not the stored name.
	 */
	public String getAppName() {
		String appName = mAppName;
		if (appName == null) {
			appName = getString(COLUMN_APP_NAME);
		}
		if (TextUtils.isEmpty(appName)) {
			appName = DEFAULT_APP_NAME;
		}
		return appName;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public String getAppImageURL() {
		String appImageURL = mAppImageURL;
		if (appImageURL == null) {
			appImageURL = getString(COLUMN_APP_IMAGE);
		}
		if (TextUtils.isEmpty(appImageURL)) {
			appImageURL = DEFAULT_APP_IMAGE_URL;
		}
		return appImageURL;
	}

	public String getPlayStoreURL() {
		String playStoreURL = mPlayStoreURL;
		if (playStoreURL == null) {
			playStoreURL = getString(COLUMN_APP_PLAY_STORE_URL);
		}
		if (TextUtils.isEmpty(playStoreURL)) {
			playStoreURL = DEFAULT_PLAY_STORE_URL;
		}
		return playStoreURL;
	}

	public void setAppImageURL(String appImageURL) {
		mAppImageURL = appImageURL;
	}

	public void setPlayStoreURL(String playStoreURL) {
		mPlayStoreURL = playStoreURL;
	}

}
