/*
 * Groups the string keys and fixed numbers used across the app: preference and intent-extra names,
 * request codes, a report limit, millisecond timer values and two nested key groups. Because this
 * is an interface, every field, including those in the nested interfaces, is implicitly public,
 * static and final, so each value is a compile-time constant.
 */
package com.talreto.hundred_in_1.Utils;

public interface Constants {

    String all_Result_Tag = "allResultTag";

    String PREFERENCE_NOTIFICATION_ALARM = "PREFERENCE_NOTIFICATION_ALARM";

    String FAV_RESULTS_IDS = "FavResultIDs";
    String EMAIL_IDS="EmailIDs";

    String USER_ID="userID";

    /**
     * The request codes are kept distinct (95 to 98) so a result callback can tell the four
     * requests apart; a duplicate would send two results to the same branch.
     */
    int DOWNLOAD_WALLPAPER_REQUEST_CODE=97;
    int DOWNLOAD_IMAGE_REQUEST_CODE=98;
    int SHARE_IMAGE_REQUEST_CODE=96;
    int SHARE_IMAGE_WHATSAPP_REQUEST_CODE=95;

    String OBJECT_ID="objectId";
    String VIEW_MANUALLY_SET = "VIEW_MANUALLY_SET";
    String INTENT_EXTRA_FROM_NOTIFICATION = "fromNotification";
    String INTENT_EXTRA_IMAGE_ID = "imageObjectID";

    int REPORT_COUNT_LIMIT = 5;

    String ADS_CONTROL="PIN_ADS_CONTROL";
    String IAP_CONTROL="PIN_IAP_CONTROL";

    String COMMENT_PIN_NAME = "ALL_COMMENTS";


    // Preference Constants

    String PREFERENCE_STAGGERED_VIEW_TYPE = "staggeredViewTYpe";
    String PREFERENCE_THEME ="PREFERENCE_THEME";

    String LAST_SHOWN_NOTIFICATION_TIME="lastShownNotificationTime";

    int APP_OPEN_COUNT_FOR_RATE_DIALOG = 3;


    //Timer Constants

    int oldArticleIgnore = 6*60*60*1000;
    /**
     * Millisecond values computed in int arithmetic: this one is 3,600,000 (one hour) and the line
     * above is 21,600,000 (six hours). An int product overflows beyond about 24.8 days.
     */
    int lastRefreshDifference = 60*60*1000;


    String PREFERENCE_APP_STARTS_COUNT = "PREFERENCE_APP_STARTS_COUNT";
    String PREFERENCE_APP_RATED = "PREFERENCE_APP_RATED";
    String PREFERENCE_JUST_STARTED = "PREFERENCE_JUST_STARTED";
    String PREFERENCE_LAST_OPENED_RATE_DIALOG_TIME = "LAST_OPENED_APP_RATED_DIALOG";


    String CATEGORY_LAST_DOWNLOADED_TIME="catLastDownloadedTime";
    String CATEGORY_RES_DOWNLOADED_ONCE="catDownloadedOnce";

    String OTHER_APP_LAST_DOWNLOADED_TIME ="appLastDownloadedTime";
    String OTHER_APP_RES_DOWNLOADED_ONCE ="appDownloadedOnce";

    String LAST_UPDATED_POSTFIX="lastUpdated";

    String PIN_CATEGORY_IMAGE="categoryPin";
    String PIN_OTHER_APP_IMAGE="otherAppPin";


    int LANG_CATEGORY_GAP=100;

    /**
     * Fields here are public static final whether or not they say so, as the first one spells out.
     */
    interface UserProperty
    {
        public static final String USER="User";
        String REPORTED_RESULTS_IDs="reportedResultIDs";
        String NAME="name";
        String EMAIL="email";
        String EMAIL_ADD="email_add";
        String PROFILE_PIC_URL="ProfilePicURL";
    }

    interface GettConstants {
        // Initialization info
        String KEY_ACCESS_TOKEN = "accesstoken";
        String KEY_REFRESH_TOKEN = "refreshtoken";

        // File info
        String KEY_FILE_NAME = "filename";
        String KEY_FILE_ID = "fileid";

        // Upload info
        String KEY_FILE_UPLOAD = "upload";
        String KEY_POST_URL = "posturl";
        String KEY_PUT_URL = "puturl";

        // Error field
        String KEY_ERROR = "error";
    }
}
