/*
 * Maps the Parse class ImageToApprove, an uploaded image with size metadata, the uploader and an
 * approval value. Image URLs come from an attached ParseFile when one exists and otherwise from a
 * stored URL column. getImageUrl and getLargeImageUrl both resolve to the large image, and
 * getThumbNailImageUrl resolves to the thumbnail.
 */
package com.talreto.hundred_in_1.Models;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;

@ParseClassName("ImageToApprove")
public class ImageToApprove extends ImageResult {

	public static final String CLASS_NAME = "ImageToApprove";

	public static final String COLUMN_CREATED_DATE = "createdAt";

	public static final String COLUMN_APPROVED = "Approved";

	public static final String COLUMN_LARGE_IMAGE = "LargeImage";
	public static final String COLUMN_LARGE_IMAGE_URL = "LargeImageUrl";

	public static final String COLUMN_THUMBNAL = "Thumbnail";
	public static final String COLUMN_THUMBNAL_URL = "ThumbnailUrl";

	public static final String COLUMN_IMAGE_WIDTH = "ImageWidth";
	public static final String COLUMN_IMAGE_HEIGHT = "ImageHeight";
	public static final String COLUMN_IMAGE_BYTE_SIZE = "ImageByteSize";

	public static final String COLUMN_THUMBNAIL_WIDTH = "ThumbnailWidth";
	public static final String COLUMN_THUMBNAIL_HEIGHT = "ThumbnailHeight";

	public static final String COLUMN_USERNAME = "UserName";

	public static final String COLUMN_USER_UPLOADED = "UserUploaded";

	/**
	 * A present file wins even if its URL is empty, in which case the result is "" without
	 * consulting LargeImageUrl. With no file, a missing column also gives "".
	 */
	public String getLargeImageURL() {
		ParseFile bigImage = getParseFile(COLUMN_LARGE_IMAGE);
		String bigImageUrl = bigImage == null ? getString(COLUMN_LARGE_IMAGE_URL) : bigImage.getUrl();
		return TextUtils.isEmpty(bigImageUrl)? "" : bigImageUrl;
	}

	/**
	 * Same resolution as getLargeImageURL, using the Thumbnail file and the ThumbnailUrl column.
	 */
	public String getThumbImageURL() {
		ParseFile thumbnail = getParseFile(COLUMN_THUMBNAL);
		String thumbnailUrl = thumbnail == null ? getString(COLUMN_THUMBNAL_URL) : thumbnail.getUrl();
		return TextUtils.isEmpty(thumbnailUrl)? "" : thumbnailUrl;
	}

	@Override
	public String getUserName() {
		String userName = getString(COLUMN_USERNAME);
		// A missing or empty UserName column shows as "Admin".
		return TextUtils.isEmpty(userName) ? "Admin" : userName;
	}

	@Override
	public String getLargeImageUrl() {
		// Delegates through getImageUrl to getLargeImageURL, so both abstract URL methods return
		// the same value.
		return getImageUrl();
	}

	public void setLargeImage(ParseFile largeImage) {
		put(COLUMN_LARGE_IMAGE, largeImage);
	}

	public void setLargeImageURL(String largeImageUrl) {
		put(COLUMN_LARGE_IMAGE_URL, largeImageUrl);
	}

	public void setThumbnail(ParseFile thumbnail) {
		put(COLUMN_THUMBNAL, thumbnail);
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		put(COLUMN_THUMBNAL_URL, thumbnailUrl);
	}

	public void setUserName(String userName) {
		put(COLUMN_USERNAME, userName);
	}

	/**
	 * Stores a pointer to the uploading user; getUser reads it back.
	 */
	public void setUser(ParseUser user) {
		put(COLUMN_USER_UPLOADED, user);
	}

	@Override
	public String getCreatedDate() {
		SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy");
		return df.format(getCreatedAt());
	}

	public ParseUser getUser() {
		return getParseUser(COLUMN_USER_UPLOADED);
	}

	public void setApproved(int approved) {
		put(COLUMN_APPROVED, approved);
	}

	/**
	 * Returns 0 when the Approved column has never been set.
	 */
	public int getApproved() {
		return getInt(COLUMN_APPROVED);
	}

	/**
	 * These size setters and getters store plain ints; each getter returns 0 for an unset column.
	 */
	public void setImageWidth(int width) {
		put(COLUMN_IMAGE_WIDTH, width);
	}

	public int getImageWidth() {
		return getInt(COLUMN_IMAGE_WIDTH);
	}

	public void setImageHeight(int height) {
		put(COLUMN_IMAGE_HEIGHT, height);
	}

	public int getImageHeight() {
		return getInt(COLUMN_IMAGE_HEIGHT);
	}

	public void setImageByteSize(int byteSize) {
		put(COLUMN_IMAGE_BYTE_SIZE, byteSize);
	}

	public int getImageByteSize() {
		return getInt(COLUMN_IMAGE_BYTE_SIZE);
	}

	public void setThumbnailWidth(int width) {
		put(COLUMN_THUMBNAIL_WIDTH, width);
	}

	public int getThumbnailWidth() {
		return getInt(COLUMN_THUMBNAIL_WIDTH);
	}

	public void setThumbnailHeight(int height) {
		put(COLUMN_THUMBNAIL_HEIGHT, height);
	}

	public int getThumbnailHeight() {
		return getInt(COLUMN_THUMBNAIL_HEIGHT);
	}

	@Override
	public String getImageUrl() {
		return getLargeImageURL();
	}

	@Override
	public String getThumbNailImageUrl() {
		return getThumbImageURL();
	}
}
