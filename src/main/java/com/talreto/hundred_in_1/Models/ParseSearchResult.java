/*
 * Maps the Parse class SearchResult, an image record with links, size metadata and counters.
 * String getters substitute constant defaults when a column is empty, and thumbnail sizes fall
 * back to 50. Counters change only through Parse increment, which takes effect on save. The like
 * count uses Comment.LIKE_COUNT, so it shares the likeCount column name with comments.
 */
package com.talreto.hundred_in_1.Models;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseFile;

import java.text.SimpleDateFormat;

@ParseClassName("SearchResult")
public class ParseSearchResult extends ImageResult {

    /**
     * Name of the class that this object represents.
     */
    public static final String CLASS_NAME = "SearchResult";

    /**
     * Public columns and their default values.
     */
    public static final String COLUMN_CATEGORY = "Category";
    public static final String COLUMN_CATEGORY_ID = "CategoryID";
    public static final String COLUMN_IMAGE_TITLE = "ImageTitle";

    public static final String COLUMN_CONTEXT_LINK = "ContextLink";
    public static final String COLUMN_IMAGE_LINK = "ImageLink";
    public static final String COLUMN_THUMBNAIL_LINK = "ThumbnailLink";

    public static final String COLUMN_IMAGE_WIDTH = "ImageWidth";
    public static final String COLUMN_IMAGE_HEIGHT = "ImageHeight";
    public static final String COLUMN_BYTE_SIZE = "ImageByteSize";
    public static final String COLUMN_THUMBNAIL_WIDTH = "ThumbnailWidth";
    public static final String COLUMN_THUMBNAIL_HEIGHT = "ThumbnailHeight";

    public static final String COLUMN_VIEW_COUNT = "viewCounts";
    public static final String COLUMN_REPORT_COUNT = "reportCount";
    public static final String COLUMN_ERROR_COUNT = "errorCounts";
    public static final String COLUMN_USERNAME = "userName";
    public static final String COLUMN_PAGE_NO = "pageNumber";

    public static final String COLUMN_WEBSITE_LINK = "WebsiteLink";

    /**
     * File column read by getLargeImageUrl; it is separate from the ImageLink string that
     * getImageUrl reads.
     */
    public static final String COLUMN_LARGE_IMAGE = "large_image";

    public static final String LAST_MODIFIED = "updatedAt";
    /**
     * Default for both thumbnail height and width when the stored value is missing or not
     * positive.
     */
    private static final int DEFAULT_THUMB_HEIGHT = 50;

    public static final String DEFAULT_SEARCH_RESULT_IMAGE_URL = "";
    public static final String DEFAULT_THUMBNAIL_RESULT_IMAGE_URL = "";
    public static final String DEFAULT_LARGE_IMAGE_URL = "";
    public static final String DEFAULT_IMAGE_TITLE = "test image";
    public static final String DEFAULT_USER_NAME = "Admin";
    private static final String COMMENT_COUNT = "commentCount";

    @Override
    public String getImageUrl() {
        String url = getString(ParseSearchResult.COLUMN_IMAGE_LINK);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SEARCH_RESULT_IMAGE_URL;
        }
        return url;
    }


    @Override
    public String getThumbNailImageUrl() {
        String url = getString(COLUMN_THUMBNAIL_LINK);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_THUMBNAIL_RESULT_IMAGE_URL;
        }
        return url;
    }

    public String getImageTitle() {
        String imageTitle = getString(ParseSearchResult.COLUMN_IMAGE_TITLE);
        if (TextUtils.isEmpty(imageTitle))
            imageTitle = DEFAULT_IMAGE_TITLE;
        return imageTitle;
    }

    /**
     * No default here: a missing ContextLink gives null.
     */
    public String getWebLink() {
        return getString(COLUMN_CONTEXT_LINK);
    }

    public String getImageWebsiteUrl() {
        return getString(COLUMN_WEBSITE_LINK);
    }

    /**
     * increment changes viewCounts locally and is sent as an atomic add on the next save.
     */
    public void incrementViewCount() {
        increment(COLUMN_VIEW_COUNT);
    }

    @Override
    public void incrementReportCount() {
        increment(COLUMN_REPORT_COUNT);
    }

    @Override
    public void incrementErrorCount() {
        increment(COLUMN_ERROR_COUNT);
    }

    @Override
    public String getLargeImageUrl() {
        ParseFile bigImage = getParseFile(COLUMN_LARGE_IMAGE);
        String bigImageUrl = bigImage != null ? bigImage.getUrl() : DEFAULT_LARGE_IMAGE_URL;
        return TextUtils.isEmpty(bigImageUrl) ? DEFAULT_LARGE_IMAGE_URL : bigImageUrl;
    }

    /**
     * E.g. a stored height of 0, a negative height or a missing column all give 50.
     */
    public int getThumbNailHeight() {
        int imageHeight = getInt(ParseSearchResult.COLUMN_THUMBNAIL_HEIGHT);
        if (imageHeight <= 0) {
            imageHeight = DEFAULT_THUMB_HEIGHT;
        }
        return imageHeight;
    }

    public int getThumbnailWidth() {
        int imageWidth = getInt(ParseSearchResult.COLUMN_THUMBNAIL_WIDTH);
        if (imageWidth <= 0) {
            imageWidth = DEFAULT_THUMB_HEIGHT;
        }
        return imageWidth;
    }

    public float getHeightToWidthRatio() {
        // E.g. height 120 and width 80 give 1.5; with both columns missing, 50 / 50 gives 1. An
        // infinite or zero quotient is replaced by 1.
        float ratio = (float) getThumbNailHeight() / getThumbnailWidth();
        if (ratio == Float.POSITIVE_INFINITY || ratio == Float.NEGATIVE_INFINITY || ratio == 0) {
            ratio = 1;
        }
        return ratio;
    }

    @Override
    public String getUserName() {
        // A missing or empty userName column shows as "Admin".
        String userName = getString(ParseSearchResult.COLUMN_USERNAME);
        if (TextUtils.isEmpty(userName)) {
            userName = DEFAULT_USER_NAME;
        }

        return userName;
    }

    /**
     * Writes the same userName column that getUserName reads.
     */
    public void serUserName(String userName) {
        put(ParseSearchResult.COLUMN_USERNAME, userName);
    }

    @Override
    public String getCreatedDate() {
        // Requires a saved object, since getCreatedAt is null before the first save.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy");
        return df.format(getCreatedAt());
    }

    /**
     * Returns 0 when commentCount is absent.
     */
    public int getCommentCount() {
        return getInt(COMMENT_COUNT);
    }

    public void incrementCommentCount() {
        increment(COMMENT_COUNT);
    }

    @Override
    public void incrementLikeCount() {
        increment(Comment.LIKE_COUNT);
    }

    @Override
    public int getLikeCount() {
        return getInt(Comment.LIKE_COUNT);
    }

}
