/*
 * Maps the Parse class Categories and lets a background task cache each category image on disk.
 * Getters prefer an in-memory override, then the stored column, then a default.
 * getCategoryImageURL and SaveCategoryImages both derive the cache file path from the remote image
 * URL through Utility.generateCategoryImageCacheFilename. Once the task has written that file, the
 * getter returns a file URI for it instead of the remote URL.
 */
package com.talreto.hundred_in_1.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@ParseClassName("Categories")
public class Category extends ParseObject {

    public static final String CLASS_NAME = "SearchResult";
    public static final String COLUMN_CATEGORY_NAME = "CategoryName";
    public static final String COLUMN_CATEGORY_IMAGE = "CategoryImage";
    public static final String COLUMN_CATEGORY_ID = "CategoryID";
    public static final String COLUMN_POSITION = "Position";

    public static final String DEFAULT_CATEGORY_NAME = "category_1";
    public static final String DEFAULT_IMAGE_URL = "";
    public static final int DEFAULT_CATEGORY_ID = 2400;

    private String mCategoryName = null;
    private String mCategoryImageURL = null;
    private Integer mCategoryID = null;

    public String getCategoryName() {
        String categoryName = mCategoryName;
        if (categoryName == null) {
            categoryName = getString(COLUMN_CATEGORY_NAME);
        }
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = DEFAULT_CATEGORY_NAME;
        }
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * The cache path is keyed on the override or stored URL, so overriding the URL also changes
     * which cached file is checked.
     */
    public String getCategoryImageURL() {
        String categoryImageURL = mCategoryImageURL;
        if (categoryImageURL == null) {
            categoryImageURL = getString(COLUMN_CATEGORY_IMAGE);
        }
        String cacheFilePath = Utility.generateCategoryImageCacheFilename(
                categoryImageURL,
                HundredIn1Application.getContext());
        File downloadedImage = new File(cacheFilePath);
        // prefer the locally cached copy when it holds data
        if (downloadedImage.exists()
                && downloadedImage.length() > 0) {
            categoryImageURL = Uri.fromFile(downloadedImage).toString();
        }

        if (TextUtils.isEmpty(categoryImageURL)) {
            categoryImageURL = DEFAULT_IMAGE_URL;
        }

        return categoryImageURL;
    }

    /**
     * Unlike the string getters there is no fallback: with no override and no CategoryID column,
     * getInt yields 0.
     */
    public int getCategoryID() {
        int categoryID;
        if (mCategoryID == null) {
            categoryID = getInt(COLUMN_CATEGORY_ID);
        } else {
            categoryID = mCategoryID;
        }
        return categoryID;
    }

    public void setCategoryImageURL(String categoryImageURL) {
        mCategoryImageURL = categoryImageURL;
    }

    public void setCategoryID(Integer categoryID) {
        mCategoryID = categoryID;
    }


    public static class SaveCategoryImages extends AsyncTask<String, Void, Exception> {

        private Context mContext = null;

        public SaveCategoryImages(Context context) {
            mContext = context;
        }

        @Override
        protected Exception doInBackground(final String... params) {

            try {
                ImageLoader.getInstance().loadImage(params[0], new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A task built with a null context saves nothing.
                        if (mContext == null) {
                            return;
                        }

                        // Opening the stream creates or truncates the cache file, and
                        // try-with-resources closes it on every path. PNG is lossless, so the
                        // quality value 100 has no effect.
                        try (FileOutputStream os = new FileOutputStream(new File(Utility.generateCategoryImageCacheFilename(params[0], mContext)))) {
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, os);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                });
            } catch (Exception e) {
                //nothing to do
            }
            return null;
        }

    }

}
