/*
 * Abstract Parse base for image records. Subclasses supply the URLs, uploader name and created
 * date, while the counter methods here do nothing and the like count is zero.
 */
package com.talreto.hundred_in_1.Models;

import com.parse.ParseObject;

public abstract class ImageResult extends ParseObject {

    /**
     * Public columns.
     */
    public static final String COLUMN_CREATED_AT = "createdAt";

    public abstract String getImageUrl();

    public abstract String getLargeImageUrl();

    public abstract String getThumbNailImageUrl();

    public abstract String getUserName();

    public abstract String getCreatedDate();

    public void incrementLikeCount() {
    }

    public int getLikeCount() {
        return 0;
    }

    public void incrementReportCount() {

    }

    public void incrementErrorCount() {

    }

}
