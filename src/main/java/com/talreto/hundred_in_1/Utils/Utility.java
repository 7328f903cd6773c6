/*
 * Collects the app's static helpers for connectivity, preferences, category caches, image download
 * and its three follow-ups (saving, sharing, wallpaper), ad display, and comment-view settings.
 * Image actions can start at doStorageActionWithPermission, which either requests storage
 * permission and parks the item in MainActivity.sLastRequestedDownloadedItem, or dispatches to
 * downloadImage, shareImage or setWallPaper. Each of those shows a progress dialog, calls
 * downloadImageAsync and acts on the file path it reports. Category and app lists are fetched from
 * Parse and pinned to the local datastore, then read back synchronously by getCategoryMap and
 * getOtherApps. Interstitials go through showInterstitial, which reads the shared AdControl flags
 * and sets up Appodeal lazily before its first use; preferences live in the "bluecap" file, the
 * "preference" file and the default shared preferences.
 */
package com.talreto.hundred_in_1.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import bolts.Task;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Fragment.CommentFragment;
import com.talreto.hundred_in_1.Fragment.IapDialogFragment;
import com.talreto.hundred_in_1.Fragment.LoginFragmentDialog;
import com.talreto.hundred_in_1.Fragment.WebViewfragment;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.AdControl;
import com.talreto.hundred_in_1.Models.Apps;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.Iap;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.customviews.NotificationService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

public class Utility {

    /**
     * Prefix for the cache file names built by generateCategoryImageCacheFilename.
     */
    private static final String CACHE_PREFIX = "category_images";
    static long adPrevTime;
    /**
     * Built lazily by getLangCategoryMap; a LinkedHashMap, so iteration follows the order of the
     * resource array.
     */
    private static LinkedHashMap<String, Integer> sLangCategoryMap;
    /**
     * Set by openCommentFragment just before the comment fragment is committed, so the fragment
     * can read the clicked result from this static field instead of from arguments.
     */
    public static ImageResult sCurrentClikedResult;
    /**
     * One shared listener instance: initAppodeal registers it with Appodeal and points its context
     * at the activity it was given.
     */
    public static AppodealInterstitialCallbacks sInterstitialAppoDealCallBack = new AppodealInterstitialCallbacks();
    /**
     * Interstitial listener where only failure, show and close do work; closing records the time
     * and asks for the buy-app snackbar.
     */
    static class AppodealInterstitialCallbacks implements InterstitialCallbacks {

        /**
         * The instance above is built when Utility is first loaded, so this reads the application
         * context at that moment; initAppodeal later replaces it with the initializing activity.
         */
        public Context mContext = HundredIn1Application.getContext();
        @Override
        public void onInterstitialLoaded(boolean b) {

        }

        @Override
        public void onInterstitialFailedToLoad() {
            Log.e("error", "**********************failed to load appodeal interstitial");
        }

        @Override
        public void onInterstitialShown() {
            Log.e("error", "show interstitial appodeal - true -------- Appodeal interstitial");
        }

        @Override
        public void onInterstitialClicked() {

        }

        @Override
        public void onInterstitialClosed() {
            // Stamps AdManager.prevAdTime with the close time in milliseconds since the epoch.
            AdManager.prevAdTime = System.currentTimeMillis();
            showBuyAppSnackbar(mContext);
        }

        @Override
        public void onInterstitialExpired() {

        }
    }

    /**
     * Banner listener where only onBannerShown does work.
     */
    public static BannerCallbacks sBannerAppoDealCallBack = new BannerCallbacks() {
        @Override
        public void onBannerLoaded(int i, boolean b) {

        }

        @Override
        public void onBannerFailedToLoad() {

        }

        @Override
        public void onBannerShown() {
            // Marks the Appodeal banner as the visible one and clears the AdMob flag;
            // showAppodealAds reads isAppodealBannerLoaded to decide whether to ask MainActivity
            // for the bottom banner again.
            HundredIn1Application.isAppodealBannerLoaded = true;
            HundredIn1Application.isAdmobBannerLoaded = false;
            Log.e("error", "show banner appodeal - true ---------- Appodeal banner");

        }

        @Override
        public void onBannerClicked() {

        }

        @Override
        public void onBannerExpired() {

        }
    };



    /**
     * Reports true when any network the connectivity service knows of is CONNECTED, not only the
     * active one. A null service or a null array gives false.
     */
    public static boolean isConnectedToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Sets HundredIn1Application.isMobile from the active network: Wi-Fi gives false, mobile gives
     * true. With no active network, or any other type such as ethernet, the flag keeps its
     * previous value.
     */
    public static void setNetworkType(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                HundredIn1Application.isMobile = false;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                /* Network is mobile (It can be 3g, edge or another type). */
                HundredIn1Application.isMobile = true;

            }
        }
    }


    /**
     * Configures the global image loader; it must run before any ImageLoader.getInstance() load,
     * such as the one in downloadImageAsync.
     */
    public static void initImageLoader(int diskCacheMb, Context context) {
        // Disk caching is switched on only for a positive size, so 0 turns it off; images fade in
        // over 300 ms.
        DisplayImageOptions opt = new DisplayImageOptions.Builder()
                .cacheOnDisk(diskCacheMb > 0).cacheInMemory(true).displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The configured disk cache still needs a positive size when disk caching is off, so
        // values below 1 become 1. Example: 0 gives cacheOnDisk(false) with a 1048576-byte cache;
        // 20 gives 20971520 bytes.
        diskCacheMb = diskCacheMb < 1 ? 1 : diskCacheMb;
        // The memory cache is fixed at 1 MB; denyCacheImageMultipleSizesInMemory keeps only one
        // decoded size per URI in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(diskCacheMb * 1024 * 1024).memoryCacheSize(1048576)
                .defaultDisplayImageOptions(opt).denyCacheImageMultipleSizesInMemory().build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Writes one value to the "bluecap" file that getPreference reads, choosing the typed put from
     * the value's runtime class. Any other type, including null or a Double, writes nothing,
     * though commit still runs.
     */
    public static void setPreference(Context context, String key, Object value) {
        SharedPreferences.Editor optionsEditor = context.getSharedPreferences("bluecap",
                Context.MODE_PRIVATE).edit();
        if (value instanceof Long) {
            optionsEditor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            optionsEditor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            optionsEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            optionsEditor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            optionsEditor.putString(key, (String) value);
        }

        // commit writes synchronously, so a read right after this call already sees the value.
        optionsEditor.commit();

    }

    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences("bluecap",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 when no info-dialog version has been stored, which callers can tell apart from
     * any stored version of 0 or above.
     */
    public static int getInfoDialogVersionPref(Context context) {
        String verName = context.getString(R.string.pref_current_info_version);
        return getPreference(context).getInt(verName, -1);

    }


    public static String resourceToUri(Context context, int resID) {
        return "drawable://" + Integer.toString(resID) ;
    }


    public static LinkedHashMap<Integer, Category> filterCategoryMap(Context context, Integer currentCategory) {
        return getCategoryMap(context);
    }


    /**
     * Builds the map on first use and again whenever it is empty. Later calls return the same map
     * object, so changes made by callers persist.
     */
    public static LinkedHashMap<String, Integer> getLangCategoryMap(Context context) {

        if (sLangCategoryMap == null || sLangCategoryMap.size() == 0) {
            sLangCategoryMap = new LinkedHashMap<>();
            createLangCategories(context);
        }
        return sLangCategoryMap;

    }

    /**
     * Pairs names and IDs by index. The ID array must have at least as many entries as the name
     * array, or the loop throws ArrayIndexOutOfBoundsException; a repeated name keeps the last ID.
     */
    private static void createLangCategories(Context context) {

        String[] names = context.getResources().getStringArray(R.array.lang_category);
        int[] categories = context.getResources().getIntArray(R.array.lang_category_id);

        for (int i = 0; i < names.length; i++) {
            sLangCategoryMap.put(names[i], categories[i]);
        }

    }

    /**
     * Fills MainActivity.sIDtoCategories on first use or when it is empty, and returns that shared
     * map, so every caller sees the same instance.
     */
    public static LinkedHashMap<Integer, Category> getCategoryMap(Context context) {
        if (MainActivity.sIDtoCategories == null || MainActivity.sIDtoCategories.size() == 0) {
            createLocalCategories(context);
        }

        return MainActivity.sIDtoCategories;
    }

    /**
     * Adds to MainActivity.sIDtoCategories, which must already exist, in two passes. The first
     * pass adds the categories pinned in the local datastore, ordered by Position; the second adds
     * the categories from resource arrays.
     */
    public static void createLocalCategories(Context context) {

        ParseQuery<Category> parseQuery = ParseQuery.getQuery(Category.class);
        parseQuery.fromLocalDatastore();
        parseQuery.addAscendingOrder("Position");
        try {
            List<Category> categoryList = parseQuery.find();
            if (categoryList != null && categoryList.size() > 0) {
                for (Category category : categoryList) {
                    MainActivity.sIDtoCategories.put(category.getCategoryID(), category);
                }
            }
        } catch (ParseException e) {
            // A datastore failure is only logged; the resource pass still runs, so the map gets at
            // least the resource categories.
            e.printStackTrace();
        }

        // The three arrays are matched by index and must each be at least as long as the names
        // array.
        String[] names = context.getResources().getStringArray(R.array.category);
        int[] categories = context.getResources().getIntArray(R.array.category_id);
        String[] imageUrls = context.getResources().getStringArray(R.array.category_image);

        // A resource category whose ID matches one from the datastore replaces that entry's value,
        // but the LinkedHashMap keeps the first insertion position. Example: the datastore yields
        // IDs 5 then 2, and the resources hold 2 and 9; the order becomes 5, 2, 9, with the
        // resource object under 2.
        for (int i = 0; i < names.length; i++) {
            Category category = new Category();
            category.setCategoryImageURL(imageUrls[i]);
            category.setCategoryName(names[i]);
            category.setCategoryID(categories[i]);
            MainActivity.sIDtoCategories.put(categories[i], category);

        }
    }


    /**
     * Accepts any non-empty text; null and "" are rejected, while a single space passes.
     */
    public static final boolean isValidPassword(CharSequence target) {
        return !TextUtils.isEmpty(target);
    }


    /**
     * Null or empty fails before the platform email pattern is tried. Otherwise the whole text
     * must match, so a trailing space makes an address fail.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Callback for downloadImageAsync. It runs either before downloadImageAsync returns, on a
     * cache hit, or later from the loader or write callbacks.
     */
    public interface ImageDownloaderListener {
        void onComplete(String filePath);
    }




    // the listener receives the downloaded image path, or null on failure
    public static void downloadImageAsync(final ParseObject item, String folderName, final ImageDownloaderListener imageDownloaderListener) {

        // Files are stored as <objectId>.png in an external-storage folder named by folderName.
        // The objectId acts as the cache key, so a second request for the same item reuses the
        // file.
        final String path = getAppDataFolder(folderName);

        File file = new File(path, item.getObjectId() + ".png");
        // Cache hit: the listener is called before this method returns, with no network access.
        if (file.exists()) {
            if (imageDownloaderListener != null) {
                imageDownloaderListener.onComplete(file.toString());
            }
            return;
        }

        String imageUrl;
        // Only ParseSearchResult and ImageToApprove are handled; any other ParseObject subclass
        // fails the cast with ClassCastException.
        if(item instanceof ParseSearchResult){
            imageUrl = ((ParseSearchResult) item).getImageUrl();
        }else{
            imageUrl = ((ImageToApprove) item).getLargeImageURL();
        }

        // The loader fetches and decodes the bitmap; the disk write is moved to an AsyncTask so
        // the file I/O runs off the main thread.
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {

                        File photo = null;

                        FileOutputStream fos = null;
                        try {

                            // mkdirs creates the folder chain on first use and does nothing when
                            // it already exists.
                            new File(path).mkdirs();
                            String fileName = item.getObjectId();

                            photo = new File(path, fileName + ".png");
                            fos = new FileOutputStream(photo);
                            // PNG is lossless, so the quality argument 100 has no effect on the
                            // output.
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        } catch (Exception e) {
                            // Any failure here, such as missing storage permission or a full disk,
                            // makes the result null, so the listener reports failure.
                            e.printStackTrace();
                            photo = null;

                        } finally {
                            if (fos != null) try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The path returned is the same one a later cache hit would report for
                        // this item.
                        return photo != null ? photo.toString() : null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // onPostExecute runs on the main thread, so the listener may touch views.
                        if (imageDownloaderListener != null)
                            imageDownloaderListener.onComplete(s);
                        // A successful write clears the item that doStorageActionWithPermission
                        // parked while the permission prompt was showing.
                        if (!TextUtils.isEmpty(s)) {
                            MainActivity.sLastRequestedDownloadedItem = null;
                        }
                    }
                }.execute();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Load failures reach the listener as a null path, the same signal as a failed
                // write.
                if (imageDownloaderListener != null) {
                    imageDownloaderListener.onComplete(null);
                }
            }
        });


    }


    /**
     * Builds a long snackbar on the activity's placeSnackBar view and styles it with checkTheme.
     * The context must be an Activity that has that view; a ClassCastException or a failure in
     * Snackbar.make is logged and null is returned, as for a null context.
     */
    public static Snackbar getSnackBarForMainAcivity(int resID, Context context) {

        if (context != null) {
            try {
                View viewById = ((Activity) context).findViewById(R.id.placeSnackBar);

                Snackbar snackbar = Snackbar.make(viewById, resID, Snackbar.LENGTH_LONG);
                checkTheme(context, (ViewGroup) snackbar.getView());
                return snackbar;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;

    }


    /**
     * Same as the resource overload, but takes literal text.
     */
    public static Snackbar getSnackBarForMainAcivity(String title, Context context) {

        if (context != null) {
            try {
                View viewById = ((Activity) context).findViewById(R.id.placeSnackBar);
                Snackbar snackbar = Snackbar.make(viewById, title, Snackbar.LENGTH_LONG);
                checkTheme(context, (ViewGroup) snackbar.getView());
                return snackbar;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static void showSnackbarOnMainActivity(int resID, Context context) {

        if (context != null) {
            getSnackBarForMainAcivity(resID, context).show();
        }

    }

    public enum searchResultType {ALL_RESULTS_TYPE, TRENDING, LATEST, FAVOURITE_RESULT}


    /**
     * Joins the external storage root and the folder name with exactly one slash between them and
     * adds a trailing slash. Example: root "/storage/emulated/0" and "Pics" give
     * "/storage/emulated/0/Pics/".
     */
    public static String getAppDataFolder(String appName) {
        String downloadsFolderPath = Environment.getExternalStorageDirectory().getPath();
        if (!downloadsFolderPath.endsWith("/")) {
            downloadsFolderPath += "/";
        }
        return downloadsFolderPath + appName + "/";
    }


    /**
     * Joins the same way as getAppDataFolder with the fixed folder name Download, e.g.
     * "/storage/emulated/0/Download/".
     */
    public static String getSystemDownloadFolder() {
        String downloadsFolderPath = Environment.getExternalStorageDirectory().getPath();
        if (!downloadsFolderPath.endsWith("/")) {
            downloadsFolderPath += "/";
        }
        return downloadsFolderPath + "Download" + "/";
    }

    /**
     * Reads from the "preference" file, which is separate from the "bluecap" file of
     * getPreference; returns "undefined" when no ID has been stored.
     */
    public static String getUserIDPreference(Context context) {
        return context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getString("userID", "undefined");
    }

    /**
     * A null ID is ignored, so a stored ID can't be cleared through this method.
     */
    public static void setUserIDPreference(Context context, String userID) {
        if (userID != null) {
            SharedPreferences.Editor optionsEditor = context.getSharedPreferences("preference",
                    Context.MODE_PRIVATE).edit();
            optionsEditor.putString("userID", userID);
            optionsEditor.commit();
        }
    }


    /**
     * Must run after layout: a view that has not been measured has width and height 0, which gives
     * a zero radius.
     */
    public static void applyCircularRevealAnimation(View view, boolean isOpen) {

        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // The larger side always covers the view from its center, because the distance to a corner
        // is never more than that. Example: 400 by 300 gives center (200, 150), a corner distance
        // of 250 and a radius of 400.
        int radius = Math.max(view.getWidth(), view.getHeight());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius).start();
        } else {

            // Before Lollipop the view fades from transparent to opaque over 800 ms instead;
            // setAnimation schedules the fade for the view's next draw rather than starting it
            // now.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(800);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            view.setAnimation(alphaAnimation);
        }
    }

    /**
     * Stores a timestamp under name + "_lastUpdated" in the default shared preferences. Example:
     * the name "latest" uses the key "latest_lastUpdated".
     */
    public static void setLastUpdatedPreference(Context context, long time, String name) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(name + "_lastUpdated", time);
        editor.commit();
    }

    /**
     * Returns 0 for a name never stored, which reads as the start of the epoch.
     */
    public static Long getLastUpdatedPreference(Context context, String name) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(name + "_lastUpdated", 0);
    }

    /**
     * Maps menu item IDs to labels in a fixed insertion order. The label array needs at least six
     * entries, or the indexing throws.
     */
    public static LinkedHashMap<Integer, String> getBelowCategoryMap(Context context) {
        String[] names = context.getResources().getStringArray(R.array.below_menu_values);
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(R.id.favourite, names[0]);
        map.put(R.id.divider, names[2]);
        map.put(R.id.shareApp, names[3]);
        map.put(R.id.rateFeedbackSuggestions, names[4]);
        map.put(R.id.AboutDeveloper, names[5]);
        return map;
    }


    /**
     * Returns the icon for a bottom-menu item ID, or null for any other ID, including
     * R.id.divider.
     */
    public static IIcon getBelowCategoryIcon(int resID) {
        IIcon icon = null;
        switch (resID) {
            case R.id.favourite:
                icon = GoogleMaterial.Icon.gmd_favorite;
                break;
            case R.id.shareApp:
                icon = GoogleMaterial.Icon.gmd_share;
                break;
            case R.id.rateFeedbackSuggestions:
                icon = GoogleMaterial.Icon.gmd_rate_review;
                break;
            case R.id.AboutDeveloper:
                icon = GoogleMaterial.Icon.gmd_info;
                break;
            case R.id.iap:
                icon = GoogleMaterial.Icon.gmd_inbox;
                break;
        }

        return icon;
    }


    /**
     * Builds a view intent for the URL. When the package whose info is requested below is
     * installed and enabled, the URL is wrapped in that app's facewebmodal link. If the package is
     * missing, the exception is swallowed and the plain URL is used.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (Exception ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Stores the result in sCurrentClikedResult before committing, so the fragment finds it there
     * when it starts. The fragment replaces the content of R.id.holder and is added to the back
     * stack, so Back returns to the previous screen.
     */
    public static void openCommentFragment(AppCompatActivity activity, ParseSearchResult clickedResult) {
        CommentFragment fragment = new CommentFragment();
        Utility.sCurrentClikedResult = clickedResult;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.righttoleft, R.anim.lefttoout, R.anim.lefttoright, R.anim.righttoout);
        transaction.replace(R.id.holder, fragment, CommentFragment.class.getName()).addToBackStack("").commit();
    }

    /**
     * Returns 0 when no notification time has been stored.
     */
    public static long getLastUpdateNotificationTime(Context context) {
        String key = context.getString(R.string.pref_last_update_noti_time);
        return getPreference(context).getLong(key, 0);
    }

    /**
     * Returns -1 when no latest version code has been stored.
     */
    public static long getLatestVersionCode(Context context) {
        String key = context.getString(R.string.pref_latest_ver_code);
        return getPreference(context).getLong(key, -1);
    }

    /**
     * The key is the preference name with "_11" appended; returns 0 when nothing is stored.
     */
    public static long getCurrentVersionEndDate(Context context) {
        String key = context.getString(R.string.pref_current_ver_end_date) + "_" + Integer.toString(11);
        return getPreference(context).getLong(key, 0);
    }

    public static String getLatestVersionUpdateLink(Context context) {
        String key = context.getString(R.string.pref_latest_update_link);
        return getPreference(context).getString(key, "sa");
    }

    /**
     * Uses the same transaction pattern as openCommentFragment; the fragment's tag is its class
     * name plus "1", which is how it can be looked up later.
     */
    public static void openWebViewFragment(AppCompatActivity activity, String url) {
        WebViewfragment fragment = WebViewfragment.newInstance(url);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.righttoleft, R.anim.lefttoout, R.anim.lefttoright, R.anim.righttoout);
        transaction.replace(R.id.holder, fragment, WebViewfragment.class.getName() + "1")
                .addToBackStack("").commit();
    }

    /**
     * Linear search for an element equal to value when read as a string. A null or empty array
     * gives false, a null value never matches, and elements whose read throws are skipped.
     */
    public static boolean contain(String value, JSONArray array) {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (array.getString(i).equals(value)) {
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Copies each element as a string, appending suffix when one is given. Example: ["a", "b"]
     * with ".png" gives ["a.png", "b.png"]. The array must not be null.
     */
    public static List<String> jArrayToList(JSONArray array, String suffix) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (suffix == null) {
                list.add(array.optString(i));
            } else {
                list.add(array.optString(i) + suffix);
            }
        }
        return list;
    }


    /**
     * Downloads the item, or reuses its cached file, and then shares it as a PNG; a null context
     * does nothing.
     */
    public static void shareImage(final ParseObject item, final Context context, final int requestCode) {

        if (context == null)
            return;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Downloading for sharing...");
        progressDialog.show();

        // The folder is named after the app, the same folder that setWallPaper and downloadImage
        // use, so a file fetched by one is reused by the others.
        downloadImageAsync(item, context.getString(R.string.app_name), new ImageDownloaderListener() {
            @Override
            public void onComplete(String filePath) {
                progressDialog.dismiss();
                if (filePath == null) {
                    showSnackbarOnMainActivity(R.string.fail_to_download_image, context);
                } else {
                    // Share the downloaded file through the share menu

                    final Intent intent = new Intent(Intent.ACTION_SEND);


                    File f = new File(filePath);
                    // The authority is the package name plus ".provider" and must match the
                    // FileProvider declared for the app. The content URI lets the receiving app
                    // read a file from this app's storage.
                    Uri uri = FileProvider
                            .getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f);
                    intent.setType("image/png");

                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Without this flag the receiving app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                    // SHARE_IMAGE_WHATSAPP_REQUEST_CODE (95) sends the image straight to the
                    // WhatsApp package. Any other code opens the system chooser.
                    if (requestCode == Constants.SHARE_IMAGE_WHATSAPP_REQUEST_CODE) {
                        PackageManager pm = context.getPackageManager();
                        try {

                            // Throws if WhatsApp is not installed
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            // Setting the package sends the intent only to that one app, with no
                            // chooser.
                            intent.setPackage("com.whatsapp");
                            context.startActivity(intent);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {

                        Intent chooser = Intent.createChooser(intent, "Share Image..");

                        // The chooser starts only when some activity can take the share intent;
                        // otherwise nothing happens.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(chooser);
                        }
                    }

                }
            }
        });
    }


    /**
     * Downloads the item, then offers it to a wallpaper-setting activity, falling back to
     * WallpaperManager; a null context does nothing.
     */
    public static void setWallPaper(final ParseObject item, final Context context) {

        if (context == null)
            return;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.setting_wallpaper);
        progressDialog.show();


        downloadImageAsync(item, context.getString(R.string.app_name), new ImageDownloaderListener() {
            @Override
            public void onComplete(final String filePath) {
                progressDialog.dismiss();
                if (context != null) {

                    if (filePath == null) {
                        // On download failure, the Retry action calls setWallPaper again, which
                        // repeats the download with a new progress dialog.
                        getSnackBarForMainAcivity(R.string.fail_to_set_wall_paper, context)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setWallPaper(item, context);
                                    }
                                })
                                .show();
                    } else {

                        // The analytics label uses the image title for search results and the
                        // uploader's name for images awaiting approval.
                        String userName = "";
                        if(item instanceof ParseSearchResult){
                            userName = ((ParseSearchResult) item).getImageTitle();
                        }else{
                            userName = ((ImageToApprove) item).getUserName();
                        }
                        WallpaperManager manager = WallpaperManager.getInstance(context);


                        // Sends one event per attempt through the application's analytics tracker,
                        // before it is known whether setting the wallpaper succeeds.
                        HundredIn1Application application = (HundredIn1Application) HundredIn1Application.getContext();
                        Tracker t = application.getTracker();
                        // Build and send an Event.
                        t.send(new HitBuilders.EventBuilder().setCategory("setting WallPaper")
                                .setAction(String.format("Image title: %s", userName))
                                .build());


                        try {

                            File file = new File(filePath);

                            // The media-store or FileProvider URI is what lets another app read
                            // the file.
                            Uri myUri = getImageContentUri(context, file);
                            Intent pictureIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            pictureIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            pictureIntent.setDataAndType(myUri, "image/*");
                            pictureIntent.putExtra("mimeType", "image/*");
                            pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // When some activity handles ACTION_ATTACH_DATA, the user picks an app
                            // in a chooser. Otherwise the file is streamed straight to
                            // WallpaperManager and success is reported.
                            if (pictureIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(Intent.createChooser(pictureIntent, "Set as:"));
                            } else {
                                // try-with-resources closes the stream even when setStream throws.
                                try (InputStream inputStream = new FileInputStream(file)) {
                                    manager.setStream(inputStream);
                                }
                                showSnackbarOnMainActivity(R.string.success_to_set_wallPaper, context);
                            }

                        } catch (Exception e) {
                            // Any failure here shows a Retry that calls onComplete again with the
                            // same path, so the file is not downloaded again. This snackbar is
                            // anchored to R.id.holder, unlike those built by
                            // getSnackBarForMainAcivity.
                            Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(R.id.holder), R.string.fail_to_set_wall_paper,
                                    Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onComplete(filePath);
                                }
                            });
                            checkTheme(context, (ViewGroup) snackbar.getView());
                            snackbar.show();

                        }
                    }
                }
            }
        });


    }

    /**
     * Resolves a file to a content URI in up to three steps: an existing media-store row matched
     * by path, a new row inserted for the path, or a FileProvider URI when the store refuses the
     * insert. Returns null when no row matched and the file does not exist.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // Example: a matching row with _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                try {
                    return context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (IllegalArgumentException e) {
                    // A scoped media store refuses file paths: the app's FileProvider serves the file.
                    return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
                }
            } else {
                return null;
            }
        }
    }


    /**
     * Downloads the item into the app-name folder. It then either offers to open the file or, when
     * MainActivity is acting as an image picker, returns the file as the activity result.
     */
    public static void downloadImage(final ParseObject item, final Context context) {

        if (context == null)
            return;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Downloading...");
        progressDialog.show();


        downloadImageAsync(item, context.getString(R.string.app_name), new ImageDownloaderListener() {
            @Override
            public void onComplete(final String filePath) {
                // The dialog is dismissed only while it is still showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (context != null) {
                    if (filePath == null) {

                        // Retry calls downloadImage again, which starts over with a new progress
                        // dialog.
                        Snackbar snackbar = Utility.getSnackBarForMainAcivity("Download Failed", context)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        downloadImage(item, context);
                                    }
                                });
                        checkTheme(context,(ViewGroup) snackbar.getView());
                        snackbar.show();
                    } else {

                        // sIsOpenAsGallery is read only from MainActivity, so any other context
                        // always takes the snackbar branch.
                        boolean sIsOpenAsGallery = false;
                        if (context instanceof MainActivity) {
                            sIsOpenAsGallery = ((MainActivity) context).sIsOpenAsGallery;
                        }
                        if (!sIsOpenAsGallery) {

                            Snackbar snackBar = Utility.getSnackBarForMainAcivity("Downloaded at " + filePath, context)
                                    .setAction("Open", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            int i = filePath.lastIndexOf('/');
                                            File file = new File(filePath.substring(0, i));

                                            Uri myUri = Utility.getImageContentUri(context, new File(filePath));

                                            String type = null;

                                            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);

                                            if (extension != null) {
                                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                                type = mime.getMimeTypeFromExtension(extension);
                                            }
                                            if (type == null) {
                                                type = "*/*";
                                            }
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(myUri, type);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            // Opens the image in whichever viewer handles the
                                            // type; the flag above grants it read access to the
                                            // content URI.
                                            context.startActivity(intent);

                                        }
                                    });
                            snackBar.show();
                        } else {
                            // Picker mode: the result carries the content URI with RESULT_OK, and
                            // the activity finishes so the caller receives it.
                            Uri image = Utility.getImageContentUri(context, new File(filePath));

                            Intent resultIntent = new Intent("com.example.RESULT_ACTION", image);
                            resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            if (context instanceof MainActivity) {
                                ((MainActivity) context).setResult(Activity.RESULT_OK, resultIntent);
                                ((MainActivity) context).finish();


                            }

                        }

                    }
                }
            }
        });

    }


    /**
     * Syncs Category objects from the server into the local datastore under the pin name
     * "categoryPin", off the main thread. It returns the task of a new completion source without
     * waiting for the queries.
     */
    public static Task<ParseObject> downloadCategoryAsync(final Context context) {
        final Task<ParseObject>.TaskCompletionSource taskCompletionSource = Task.create();

        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                // The two preferences pick the mode: before the first successful download every
                // category is fetched; afterwards only categories whose updatedAt is later than
                // the last run.
                long lastDownloadedTime = Utility.getPreference(context).getLong("catLastDownloadedTime", 0);
                boolean downloadedOnce = Utility.getPreference(context).getBoolean("catDownloadedOnce", false);
                final SharedPreferences.Editor editor = Utility.getPreference(context).edit();
                // Full fetch: the flag and timestamp are written only when at least one category
                // came back. An empty or failed fetch leaves the flag unset, so the next call
                // tries a full fetch again.
                if (!downloadedOnce) {
                    ParseQuery<Category> categoryParseQuery = ParseQuery.getQuery(Category.class);
                    categoryParseQuery.findInBackground(new FindCallback<Category>() {
                        @Override
                        public void done(List<Category> categoryList, ParseException e) {
                            if (e == null) {
                                if (categoryList != null && categoryList.size() > 0) {
                                    try {
                                        // Pinning under the name "categoryPin" lets the
                                        // incremental path unpin the same objects by that name.
                                        ParseObject.pinAll("categoryPin", categoryList);
                                        editor.putBoolean("catDownloadedOnce", true);
                                        editor.putLong("catLastDownloadedTime", System.currentTimeMillis());
                                        editor.apply();
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } else {

                    Date date = new Date(lastDownloadedTime);
                    ParseQuery<Category> categoryParseQuery = ParseQuery.getQuery(Category.class);

                    // Formatting and parsing back with the same GMT pattern keeps the instant but
                    // drops the milliseconds, because the pattern stops at seconds. Example: a
                    // stamp 750 ms into a second loses those 750 ms, so an object updated later in
                    // that same second still matches the greater-than query.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Date localDate = date;
                    try {
                        localDate = formatter.parse(formatter.format(date));
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                    categoryParseQuery.whereGreaterThan("updatedAt", localDate);
                    categoryParseQuery.findInBackground(new FindCallback<Category>() {
                        @Override
                        public void done(final List<Category> categoryList, ParseException e) {
                            if (e == null) {
                                if (categoryList != null && categoryList.size() > 0) {

                                    // Changed categories are unpinned and then pinned again, so
                                    // the local copies are replaced by the fetched versions; if
                                    // unpinning fails, the old copies stay.
                                    ParseObject.unpinAllInBackground("categoryPin", categoryList, new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                try {
                                                    ParseObject.pinAll("categoryPin", categoryList);
                                                } catch (ParseException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }

                                // The timestamp advances after every successful incremental query,
                                // even when nothing changed, so the next run asks only for later
                                // updates.
                                editor.putLong("catLastDownloadedTime", System.currentTimeMillis());
                                editor.apply();

                            }
                        }
                    });
                }
                // Returns as soon as the queries are issued; pinning and preference writes happen
                // later, in their callbacks.
                return true;
            }
        }.execute();
        return taskCompletionSource.getTask();
    }


    /**
     * Colors the snackbar by the stored theme ID, default 2, with a different background for each
     * of IDs 1 to 4; any other ID leaves the default colors. A text alpha of 204 is 80% opacity.
     * getDialogThemeRes maps the same IDs to dialog styles.
     */
    public static void checkTheme(Context context, ViewGroup snackbarView) {
        int themeid = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        switch (themeid) {
            case 1:
                snackbarView.setBackgroundColor(Color.argb(255, 55, 71, 79));
                textView.setTextColor(Color.argb(204, 255, 255, 255));
                break;
            case 2:
                snackbarView.setBackgroundColor(Color.argb(255, 255, 183, 77));
                textView.setTextColor(Color.argb(204, 0, 0, 0));
                break;
            case 3:
                snackbarView.setBackgroundColor(Color.argb(255, 224, 67, 54));
                textView.setTextColor(Color.argb(204, 255, 255, 255));
                break;
            case 4:
                snackbarView.setBackgroundColor(Color.argb(255, 0, 150, 136));
                textView.setTextColor(Color.argb(204, 255, 255, 255));
                break;
        }
    }


    /**
     * Reads apps synchronously from the local datastore, blocking the calling thread. Returns null
     * when the query throws.
     */
    public static List<Apps> getOtherApps(Context context) {
        List<Apps> appsList = null;
        ParseQuery<Apps> appsParseQuery = ParseQuery.getQuery(Apps.class);
        appsParseQuery.fromLocalDatastore();
        try {
            appsList = appsParseQuery.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return appsList;
    }

    /**
     * Uses the same sync scheme as downloadCategoryAsync for Apps objects, with the pin name
     * "otherAppPin" and preference keys starting with "app"; getOtherApps reads the pinned result.
     */
    public static Task<ParseObject> downloadOtherAppAsync(final Context context) {

        final Task<ParseObject>.TaskCompletionSource taskCompletionSource = Task.create();

        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                long lastDownloadedTime = Utility.getPreference(context).getLong("appLastDownloadedTime", 0);
                boolean downloadedOnce = Utility.getPreference(context).getBoolean("appDownloadedOnce", false);
                final SharedPreferences.Editor editor = Utility.getPreference(context).edit();
                // First run: the flag and timestamp are set only after a non-empty list has been
                // pinned, so an empty result leads to another full fetch next time.
                if (!downloadedOnce) {
                    ParseQuery<Apps> appsParseQuery = ParseQuery.getQuery(Apps.class);
                    appsParseQuery.findInBackground(new FindCallback<Apps>() {
                        @Override
                        public void done(List<Apps> appsList, ParseException e) {
                            if (e == null) {
                                if (appsList != null && appsList.size() > 0) {
                                    try {
                                        ParseObject.pinAll("otherAppPin", appsList);
                                        editor.putBoolean("appDownloadedOnce", true);
                                        editor.putLong("appLastDownloadedTime", System.currentTimeMillis());
                                        editor.apply();
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } else {

                    Date date = new Date(lastDownloadedTime);
                    ParseQuery<Apps> appsParseQuery = ParseQuery.getQuery(Apps.class);

                    // The same GMT round trip as in downloadCategoryAsync, which trims the stamp
                    // to whole seconds.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Date localDate = date;
                    try {
                        localDate = formatter.parse(formatter.format(date));
                    } catch (java.text.ParseException e) {
                        e.printStackTrace();
                    }
                    appsParseQuery.whereGreaterThan("updatedAt", localDate);
                    appsParseQuery.findInBackground(new FindCallback<Apps>() {
                        @Override
                        public void done(final List<Apps> appsList, ParseException e) {
                            if (e == null) {
                                if (appsList != null && appsList.size() > 0) {

                                    // Each changed app is unpinned and then pinned again, so the
                                    // stored copy is replaced by the fetched one.
                                    ParseObject.unpinAllInBackground("otherAppPin", appsList, new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null)
                                                try {
                                                    ParseObject.pinAll("otherAppPin", appsList);
                                                } catch (ParseException e1) {
                                                    e1.printStackTrace();
                                                }
                                        }
                                    });
                                }

                                // Advanced after any successful incremental query, whether or not
                                // it returned anything.
                                editor.putLong("appLastDownloadedTime", System.currentTimeMillis());
                                editor.apply();

                            }
                        }
                    });
                }
                return true;
            }
        }.execute();
        return taskCompletionSource.getTask();

    }

    /**
     * Runs the storage action for requestCode when write permission is held. Otherwise it requests
     * the permission under the same request code and parks the item in
     * MainActivity.sLastRequestedDownloadedItem, where it stays until a successful write in
     * downloadImageAsync clears it. The context must be an Activity for the request.
     */
    public static void doStorageActionWithPermission(Context context, int requestCode, ParseObject item) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            MainActivity.sLastRequestedDownloadedItem = item;

        } else {
            // Dispatch by request code: download, share (the WhatsApp code sends to WhatsApp only)
            // and wallpaper. Any other code does nothing.
            switch (requestCode) {
                case Constants.DOWNLOAD_IMAGE_REQUEST_CODE:
                    Utility.downloadImage(item, context);
                    break;
                case Constants.SHARE_IMAGE_REQUEST_CODE:
                case Constants.SHARE_IMAGE_WHATSAPP_REQUEST_CODE:
                    Utility.shareImage(item, context, requestCode);
                    break;
                case Constants.DOWNLOAD_WALLPAPER_REQUEST_CODE:
                    Utility.setWallPaper(item, context);
                    break;
            }
        }

    }


    /**
     * Opens the link in any app that handles the URI. An empty URL or a null context does nothing,
     * and a missing handler shows a toast instead of throwing.
     */
    public static void openAppsLink(String url, Context context) {

        if (!TextUtils.isEmpty(url) && context != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * AdMob path: shows the interstitial only when the ad manager allows it for this timing mode
     * and both the global and the AdMob interstitial switches are on. After showing it, it asks
     * MainActivity for the bottom banner if no AdMob banner is loaded yet and AdMob banners are
     * enabled.
     */
    private static void showInterstialAd(@NonNull final AdManager adManager, Activity activity, boolean isTimerBased) {

        AdControl adControl = HundredIn1Application.getAdControl();
        Log.e("error", "show interstitial Admob " + adControl.enabledAdMobInterstitialAD + "--------Admob Interstitial");

        if (adManager.shouldDisplayAds(isTimerBased) && adControl.enabled && adControl.enabledAdMobInterstitialAD) {
            adManager.getInterstitial().show();
            if (!HundredIn1Application.isAdmobBannerLoaded) {
                if (adControl.enabledAdMobBannerAd) {
                    if(activity instanceof MainActivity){
                        ((MainActivity) activity).showBottomAd();
                    }
                }
            }
        }
    }

    /**
     * Appodeal path: first asks MainActivity for the bottom banner whenever no Appodeal banner has
     * been shown, regardless of the interstitial checks. It then shows an Appodeal interstitial
     * under the same three conditions as the AdMob path.
     */
    private static void showAppodealAds(@NonNull AdManager manager, Activity activity, boolean isTimerBased) {
        AdControl adControl = HundredIn1Application.getAdControl();

        if (!HundredIn1Application.isAppodealBannerLoaded) {
            if(activity instanceof MainActivity){
                ((MainActivity) activity).showBottomAd();
            }
        }
        Log.e("error", "inside appodeal interstitial , should display ad :" + manager.shouldDisplayAds(isTimerBased));
        if (manager.shouldDisplayAds(isTimerBased) && adControl.enabled && adControl.enabledAppodealInterstitialAD) {
            Appodeal.show(activity, Appodeal.INTERSTITIAL);
        }
    }



    /**
     * The listed networks are disabled before initialize, so they take no part. The initappodeal
     * flag records that setup ran, and showInterstitial checks it before calling here.
     */
    public static void initAppodeal(Activity activity){
        Appodeal.disableNetwork(activity, "mailru");
        Appodeal.disableNetwork(activity, "yandex");
        Appodeal.disableNetwork(activity, "cheetah");
        Appodeal.disableNetwork(activity, "unity_ads");
        Appodeal.disableNetwork(activity, "ironsource");
        Appodeal.disableNetwork(activity, "nexage");
        Appodeal.disableNetwork(activity, "avocarrot");
        Appodeal.disableNetwork(activity, "tapjoy");
        Appodeal.disableNetwork(activity, "rxjava");
        Appodeal.disableNetwork(activity, "mopub");
        Appodeal.disableNetwork(activity, "mobvista");
        Appodeal.disableNetwork(activity, "ogury");

        Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 647, true);

        HundredIn1Application.initappodeal = true;

        // The callbacks are registered after initialize, and the shared interstitial listener is
        // pointed at this activity so that its close handler gets an activity context.
        Appodeal.setInterstitialCallbacks(sInterstitialAppoDealCallBack);
        sInterstitialAppoDealCallBack.mContext = activity;
        Appodeal.setBannerCallbacks(sBannerAppoDealCallBack);
    }



    /**
     * Entry point for interstitials: nothing shows unless ads are enabled, the main activity is in
     * focus, and neither the login dialog nor the purchase dialog is open. When both interstitial
     * networks are enabled, AdMob is used; Appodeal is used only when AdMob interstitials are off.
     */
    public static void showInterstitial(Activity activity, boolean isTimerBased){
        AdControl adControl = HundredIn1Application.getAdControl();
        if (adControl.enabled && MainActivity.sAppinFocus && !LoginFragmentDialog.sIsLoginDialogOpen && !IapDialogFragment.sIsDialogOpen) {
            if(adControl.enabledAdMobInterstitialAD){
                // Timer-based calls also need the remote timer switch; direct calls skip that
                // check.
                if (isTimerBased) {
                    if (enabledTimerBasedInterstitial()) {
                        showInterstialAd(HundredIn1Application.getGlobalAdmanager(), activity, isTimerBased);
                    }
                } else {
                    showInterstialAd(HundredIn1Application.getGlobalAdmanager(), activity, isTimerBased);
                }
            }else if(adControl.enabledAppodealInterstitialAD){

                if (isTimerBased) {
                    if (enabledTimerBasedInterstitial()) {
                        // Appodeal is set up lazily on first use: the banner view ID is set before
                        // initAppodeal, then the bottom banner is requested and the interstitial
                        // is shown.
                        if (HundredIn1Application.initappodeal){
                            showAppodealAds(HundredIn1Application.getGlobalAdmanager(), activity, isTimerBased);
                        }else {
                            Appodeal.setBannerViewId(R.id.appodealBannerView);
                            initAppodeal(activity);
                            if(activity instanceof MainActivity){
                                ((MainActivity) activity).showBottomAd();
                            }
                            showAppodealAds(HundredIn1Application.getGlobalAdmanager(), activity, isTimerBased);
                        }
                    }
                } else {
                    if (HundredIn1Application.initappodeal){
                        showAppodealAds(HundredIn1Application.getGlobalAdmanager(), activity, isTimerBased);
                    }else {
                        Appodeal.setBannerViewId(R.id.appodealBannerView);
                        initAppodeal(activity);
                        if(activity instanceof MainActivity){
                            ((MainActivity) activity).showBottomAd();
                        }
                        showAppodealAds(HundredIn1Application.getGlobalAdmanager(), activity, isTimerBased);
                    }
                }
            }
        }
    }


    /**
     * Reads the remote switch for timer-driven interstitials from the shared AdControl.
     */
    public static boolean enabledTimerBasedInterstitial(){
        return HundredIn1Application.getAdControl().enabledTimerBasedInterstialAds;

    }

    /**
     * True only for a signed-in, non-anonymous user whose "premium" field exists and is true. No
     * user, an anonymous user or a missing field all give false.
     */
    public static boolean isPremium() {
        boolean isPremium = false;
        if (ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser.has("premium") && currentUser.getBoolean("premium")) {
                isPremium = true;
            }
        }
        return isPremium;
    }

    /**
     * Decodes the image at photoUri, downsampled so that neither side reaches MAX_IMAGE_DIMENSION.
     * It decodes twice: first for bounds only, then for pixels with the sample size from
     * applySampleSize. Returns null when the file can't be opened or decoded.
     */
    public static Bitmap getBitmapFromUri(Context context,Uri photoUri, int MAX_IMAGE_DIMENSION) {

        // Resize & Compress
        Bitmap bitmap = null;

        // Below API 19 the URI is turned into a file path through the media store and decoded from
        // that path. From API 19 on, it is read through a file descriptor from the content
        // resolver.
        if(Build.VERSION.SDK_INT < 19){
            String selectedImagePath = getRealPathFromURI(context,photoUri);

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first decode only fills outWidth/outHeight and returns no bitmap. The second
            // decode reuses these options after applySampleSize() sets the sample size.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(selectedImagePath, bitmapOptions);


            bitmap = BitmapFactory.decodeFile(selectedImagePath, applySampleSize(bitmapOptions,MAX_IMAGE_DIMENSION));
        }else {

            try {
                // openFileDescriptor throws FileNotFoundException for a URI it can't open; that is
                // caught below and leaves bitmap null.
                ParcelFileDescriptor parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(photoUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bitmapOptions);

                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
                        applySampleSize(bitmapOptions, MAX_IMAGE_DIMENSION));
                // Closed once both decodes have read from the descriptor.
                parcelFileDescriptor.close();
            } catch(FileNotFoundException fileNotFoundException){
                fileNotFoundException.printStackTrace();
            } catch(IOException exception){
                exception.printStackTrace();
            }
        }

        return bitmap;
    }


    /**
     * The same two-pass, downsampled decode as getBitmapFromUri, but from a file path; returns
     * null when the path can't be decoded.
     */
    public static Bitmap getBitmapFromRealPath(Context context, String realPath, int MAX_IMAGE_DIMENSION) {

        // Resize & Compress

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, bitmapOptions);


        return BitmapFactory.decodeFile(realPath, applySampleSize(bitmapOptions, MAX_IMAGE_DIMENSION));
    }

    /**
     * Reads the media store's DATA column for the URI and uses it as a file path.
     */
    private static String getRealPathFromURI(Context context, Uri contentUri)
    {
        String res;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor  = context.getContentResolver().query( contentUri, proj, null, null,null);
        // With no cursor or no row from the provider, the URI's own path component is used as the
        // file path.
        if(cursor==null)
        {
            res =  contentUri.getPath();
        }
        else
        {
            res = cursor.moveToFirst() ? cursor.getString(0) : contentUri.getPath();
            cursor.close();
        }
        return res;
    }

    // Doubles the sample size until both dimensions are below the limit
    private static BitmapFactory.Options applySampleSize(BitmapFactory.Options options,int MAX_IMAGE_SIZE)
    {

        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;

        while (true)
        {
            // The limit is exclusive. Example: 3000 by 2000 with a limit of 1024 halves to 1500 by
            // 1000 (scale 2), then to 750 by 500 (scale 4); both are now below 1024, so
            // inSampleSize is 4. An image exactly 1024 wide is still halved once.
            if (width_tmp < MAX_IMAGE_SIZE && height_tmp < MAX_IMAGE_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Turning inJustDecodeBounds off makes the second decode return pixels; the same options
        // object is handed back to the caller.
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        return options;
    }

    /**
     * Names the file after the category's hashCode, inside the app's cache directory. Example: "a"
     * hashes to 97, giving <cacheDir>/category_images97.png; a negative hash keeps its minus sign.
     */
    public static String generateCategoryImageCacheFilename(String category, Context context) {
        String filename = CACHE_PREFIX + category.hashCode() + ".png";
        String basePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
        return basePath + File.separator + filename;
    }

    /**
     * Opens an email chooser prefilled with the address from R.string.mail_to and a subject of the
     * suggestion text plus the app name; with no email app installed, a toast is shown instead.
     */
    public static void contactUS(Context context) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("vnd.android.cursor.item/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.mail_to)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.suggestion_for) + " " + context.getString(R.string.app_name));
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.email_chosser_string)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }

    }

    public static boolean isLoginDialogOpen() {
        return LoginFragmentDialog.sIsLoginDialogOpen;
    }


    /**
     * Converts a dimension resource from pixels back to dp, truncating the result. Example: 50 px
     * at density 3.0 gives 16.67, returned as 16.
     */
    public static int getDimensionInDp(Context context, @DimenRes int resId) {
        float dimension = context.getResources().getDimension(resId);
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dimension / density);
    }


    /**
     * Defaults to true when the color-code setting has never been saved.
     */
    public static boolean colorCodeEnabled(Context context) {
        String key = context.getString(R.string.pref_color_code);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static boolean threadIndicatorEnabled(Context context) {
        return get(context, R.string.pref_thread_indicator, true);
    }

    /**
     * Shared reader for boolean settings in the default shared preferences, keyed by a string
     * resource.
     */
    private static boolean get(Context context, @StringRes int resId, boolean defaultValue) {
        String key = context.getString(resId);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Null or empty text clears the view. Otherwise the HTML is rendered to styled text and
     * trailing whitespace, such as the line breaks Html.fromHtml adds after a paragraph, is
     * dropped.
     */
    public static void setHtmlText(TextView textView, String text) {
        CharSequence displayText = TextUtils.isEmpty(text) ? null : trim(Html.fromHtml(text));
        textView.setText(displayText);
    }

    // Removes trailing whitespace only
    private static CharSequence trim(CharSequence s) {
        if (TextUtils.isEmpty(s)) return s;
        int startIndex = 0;
        int endIndex = s.length() - 1;
        while (endIndex >= 0 && Character.isWhitespace(s.charAt(endIndex))) endIndex--;
        // All-whitespace input leaves endIndex at -1, which gives an empty subsequence.
        return s.subSequence(startIndex, endIndex + 1);
    }

    /**
     * Renders the HTML text and makes its links clickable through a touch listener that hit-tests
     * the text layout.
     */
    public static void setTextWithLinks(TextView textView, String text) {
        setHtmlText(textView, text);
        textView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Both DOWN and UP are examined: returning true on a DOWN over a link claims the
                // gesture so that the UP arrives here, and only the UP fires the click.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    TextView widget = (TextView) v;
                    // Converts the touch point to layout coordinates: padding is subtracted and
                    // scroll is added, so the point lines up with the text layout.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    // Finds the line under y, then the character offset under x on that line; the
                    // span lookup uses that single offset.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    Spannable text = Spannable.Factory.getInstance()
                            .newSpannable(widget.getText());
                    ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        return true;
                    }

                }
                // Touches that miss a link, and all other actions, return false, so the TextView
                // handles them as usual.
                return false;
            }
        });
    }

    /**
     * Defaults to the single display value when nothing is stored.
     */
    public static String getCommentDisplayOption(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pref_comment_display),
                context.getString(R.string.pref_comment_display_value_single));
    }

    /**
     * The setting is stored as a string. Null (never set) or a negative number means no limit and
     * returns Integer.MAX_VALUE; "3" returns 3. A non-numeric string throws NumberFormatException.
     */
    public static int getCommentMaxLines(Context context) {
        String key = context.getString(R.string.pref_max_lines);
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        int maxLines = value == null ? -1 : Integer.parseInt(value);
        return maxLines < 0 ? Integer.MAX_VALUE : maxLines;
    }

    /**
     * Returns the current user's name cut at the first "@", e.g. "user@host" gives "user". Names
     * without "@" pass through unchanged, and null is returned when no user is signed in.
     */
    public static String getUsername(Context context) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        String username = null;
        if (currentUser != null) {
            username = currentUser.getUsername();
            if (username != null && username.contains("@")) {
                username = username.substring(0, username.indexOf("@"));
            }
        }
        return username;
    }

    /**
     * Any option other than the multiple-page value counts as single page, including null.
     */
    public static boolean isSinglePage(Context context, String displayOption) {
        return !TextUtils.equals(displayOption,
                context.getString(R.string.pref_comment_display_value_multiple));
    }

    /**
     * Only the single value turns auto-expand on.
     */
    public static boolean isAutoExpand(Context context, String displayOption) {

        return TextUtils.equals(displayOption,
                context.getString(R.string.pref_comment_display_value_single));
    }

    /**
     * Loads the enabled purchase options from the local datastore, shortest duration first, and
     * shows them in IapDialogFragment. A tap stores the chosen Iap in mainActivity.iapItem; a
     * query error shows a toast instead.
     */
    public static void removeAds(final MainActivity mainActivity) {
        ParseQuery<Iap> iapParseQuery = ParseQuery.getQuery(Iap.class);
        iapParseQuery.fromLocalDatastore();
        iapParseQuery.orderByAscending(Iap.DURATION);
        iapParseQuery.whereEqualTo(Iap.ENABLED, true);
        iapParseQuery.findInBackground(new FindCallback<Iap>() {
            @Override
            public void done(List<Iap> list, ParseException e) {
                if (e == null) {

                    IapDialogFragment.createInstance(list, new IapDialogFragment.IapClicked() {
                        @Override
                        public void iapClicked(Iap iap) {
                            mainActivity.iapItem = iap;
                        }
                    }).show(mainActivity.getSupportFragmentManager(), "iapFragemnt");
                } else {
                    Toast.makeText(mainActivity, "Issue in starting purchase", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the same theme IDs as checkTheme, default 2; unknown IDs get AlertDialogCustom, the
     * same style as ID 1.
     */
    public static int getDialogThemeRes(Context context) {
        int themeid = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);
        switch (themeid) {
            case 1:
                return R.style.AlertDialogCustom;
            case 2:
                return R.style.AlertDialogCustomOrange;
            case 3:
                return R.style.AlertDialogCustomRed;
            case 4:
                return R.style.AlertDialogCustomGreen;
        }
        return R.style.AlertDialogCustom;
    }


    /**
     * Schedules NotificationService through the alarm manager: the first run comes half an hour
     * from now, then roughly every six hours, waking the device. Inexact timing lets the system
     * batch the alarm. FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same intent,
     * so calling again reschedules the alarm.
     */
    public static void startNotificationAlarm(Context context) {

        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.talreto.hundred_in_1.customviews.action.BAZ");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // elapsedRealtime counts time since boot, including sleep, so changes to the wall clock do
        // not shift the schedule.
        manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                        AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HOUR * 6,
                pendingIntent);
    }

    /**
     * When filterReported is false, the plain query over all results is returned.
     */
    public static final ParseQuery<ParseSearchResult> getSearchResultParseQuery(boolean filterReported) {
        ParseQuery<ParseSearchResult> query = ParseQuery.getQuery(ParseSearchResult.class);
        List<ParseQuery<ParseSearchResult>> queries = new ArrayList<>();
        ParseQuery<ParseSearchResult> lessThanQuery = ParseQuery.getQuery(ParseSearchResult.class);
        ParseQuery<ParseSearchResult> noQuery = ParseQuery.getQuery(ParseSearchResult.class);
        // Keeps objects whose reportCount is below REPORT_COUNT_LIMIT (5), plus objects that have no
        // reportCount at all. The second query in the or is what keeps the never-reported ones.
        if (filterReported) {
            lessThanQuery.whereLessThan("reportCount", Constants.REPORT_COUNT_LIMIT);
            noQuery.whereDoesNotExist("reportCount");
            queries.add(lessThanQuery);
            queries.add(noQuery);
            // ParseQuery.or builds a new query; callers add ordering and any further constraints
            // to the returned object.
            query = ParseQuery.or(queries);
        }

        return query;
    }

    /**
     * Asks Appodeal directly instead of reading the isAppodealBannerLoaded flag.
     */
    public static boolean checkAppodealBannerLoaded(){
        return Appodeal.isLoaded(Appodeal.BANNER);
    }


    public static void showBuyAppSnackbar(final Context context){
    }

    public void getUTCTime(){
    }
}
