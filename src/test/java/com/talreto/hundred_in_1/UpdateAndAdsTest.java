/*
 * Drives the update check and the ad setup end to end under Robolectric against the Parse test
 * backend. The update tests serve feed JSON from a local HttpServer, built by serve, feed and
 * entry. They run UpdateAvailableAsyncTask through check and then read its callback data and the
 * values it stored through Utility. The ad tests create AdsNew rows over REST and let
 * loadingActivity or initAdsPreference load them into the shared AdControl. They then set
 * AdControl flags directly and count interstitial attempts through countInterstitials. startClean
 * and cleanUp reset the static dialog and AdManager state and delete every AdsNew row around each
 * test, so no test sees another test's row or time gap.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.android.gms.ads.AdView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Activity.loadingActivity;
import com.talreto.hundred_in_1.Fragment.IapDialogFragment;
import com.talreto.hundred_in_1.Fragment.LoginFragmentDialog;
import com.talreto.hundred_in_1.Models.AdControl;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.Utils.AdManager;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.UpdateAvailableAsyncTask;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.NotificationService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UpdateAndAdsTest extends BackendTest {

    /**
     * The store link that the update task falls back to when the feed gives no message.
     * MainActivity's own check stores it, and the first test waits on that.
     */
    private static final String FEED_LINK = "http://play.google.com/store/apps/details?id=com.talreto.hundred_in_1";
    /**
     * Created lazily by the first serve call in a test and shared by that test's later serve
     * calls. cleanUp stops it.
     */
    private HttpServer server;

    @Before
    public void startClean() {
        // With no AdsNew rows left, the only row the app can read is the one a test posts itself.
        deleteAdsRows();
        // App-wide flags outlive a test's activity: start every test with no dialog open.
        LoginFragmentDialog.sIsLoginDialogOpen = false;
        IapDialogFragment.sIsDialogOpen = false;
        // Zeroing prevAdTime lets the first interstitial of a test pass the time gap at once.
        // Zeroing swipeCount makes the slide gap count from the test's first swipe.
        AdManager.prevAdTime = 0;
        AdManager.swipeCount = 0;
    }

    @After
    public void cleanUp() {
        deleteAdsRows();
        // Tests that never call serve leave server null.
        if (server != null) {
            // A delay of 0 closes the port without waiting for open exchanges.
            server.stop(0);
        }
    }

    // ---- update check ----

    @Test
    public void mainActivityChecksTheUpdateFeedAndShowsNoUpdateForTheCurrentVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link is written when MainActivity's own check ends, so this wait outlasts that
        // check.
        waitFor("the feed's link stored", () -> FEED_LINK.equals(Utility.getLatestVersionUpdateLink(main)));
        // Tasks run one after another: once this one is done, MainActivity's check has ended too.
        check(main, main.getString(R.string.update_feed_url));
        // Runs the main-thread work the finished check posted, such as a snackbar, before the
        // container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty snackbar holder means the check found no newer version, because the default
        // feed lists only this version.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.placeSnackBar)).getChildCount());
    }

    @Test
    public void aNewerVersionInTheFeedSetsTheEndDateThatBlocksTheNextLaunchAndItsLink() {
        // A plain Activity serves as the task's context, so no MainActivity check runs alongside
        // this one.
        Activity app = Robolectric.setupActivity(Activity.class);
        String url = serve("/feed", 200, feed(entry("11", "Hundred in 1", null, null, "January 01, 2020"),
                entry("12", "Hundred in 1", "Version 12 is out", "http://127.0.0.1/v12", "March 01, 2030")));
        // The current version's row carries the end date, and the newer row carries the message
        // and link.
        Object[] result = check(app, url);
        assertEquals(true, result[0]);
        UpdateAvailableAsyncTask.CallBackData data = (UpdateAvailableAsyncTask.CallBackData) result[1];
        assertEquals("Version 12 is out", data.updateMessage);
        assertEquals("http://127.0.0.1/v12", data.updateLink);
        // 1 January 2020, 00:00 in India.
        assertEquals(1577817000000L, Utility.getCurrentVersionEndDate(app));

        Activity loading = Robolectric.buildActivity(loadingActivity.class).setup().get();
        // Lets loadingActivity's delayed start run. Because the stored end date is past, it shows
        // a blocking dialog instead of starting the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(loading).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button opens the newer row's link in a viewer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(loading).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/v12", open.getDataString());
    }

    @Test
    public void theUpdateCheckBranchesForAnotherAppAnOldVersionNoMessageAndAFailedFeed() {
        Activity app = Robolectric.setupActivity(Activity.class);
        // An entry for another app name is skipped. The result stays false and keeps the default
        // message and link.
        String other = serve("/other", 200, feed(entry("11", "Hundred in 1", null, null, null),
                entry("12", "Another app", "Other news", "http://127.0.0.1/other", "March 01, 2030")));
        String same = serve("/same", 200, feed(entry("11", "Hundred in 1", "Nothing new", "http://127.0.0.1/same", "March 01, 2030")));
        String noMessage = serve("/nomsg", 200, feed(entry("13", "Hundred in 1", "", "http://127.0.0.1/v13", "March 01, 2030")));
        // A 500 response makes the check report false, as the assertion below shows.
        String broken = serve("/broken", 500, "oops");
        String noEndDate = serve("/noend", 200, feed(entry("12", "Hundred in 1", "Version 12 is out", "http://127.0.0.1/v12", null)));
        String endDate = serve("/end", 200, feed(entry("12", "Hundred in 1", "Version 12 is out", "http://127.0.0.1/v12", "March 01, 2030")));
        // The message the task reports when the feed row gives none.
        String defaultMessage = app.getString(R.string.update_available);

        Object[] result = check(app, other);
        assertEquals(false, result[0]);
        assertEquals(defaultMessage, ((UpdateAvailableAsyncTask.CallBackData) result[1]).updateMessage);
        assertEquals(FEED_LINK, ((UpdateAvailableAsyncTask.CallBackData) result[1]).updateLink);
        // Stays 0 because the running version's row in the other feed has no end date.
        assertEquals(0, Utility.getCurrentVersionEndDate(app));
        // A feed that lists only the running version reports no update.
        assertEquals(false, check(app, same)[0]);
        // A newer version without a message keeps the default message and link.
        result = check(app, noMessage);
        assertEquals(true, result[0]);
        assertEquals(defaultMessage, ((UpdateAvailableAsyncTask.CallBackData) result[1]).updateMessage);
        assertEquals(FEED_LINK, ((UpdateAvailableAsyncTask.CallBackData) result[1]).updateLink);
        assertEquals(false, check(app, broken)[0]);
        // The end date is optional, and its English month name reads in any device locale.
        assertEquals(true, check(app, noEndDate)[0]);
        Locale locale = Locale.getDefault();
        // With the French locale as default, a parser bound to the device locale would not read an
        // English month name.
        Locale.setDefault(Locale.FRANCE);
        try {
            result = check(app, endDate);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(true, result[0]);
        // 1 March 2030, 00:00 in India.
        assertEquals(1898533800000L, ((UpdateAvailableAsyncTask.CallBackData) result[1]).endDate.getTime());
    }

    @Test
    public void theAlarmSetByMainActivityRunsTheUpdateCheckInTheNotificationService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity registers a repeating alarm during setup, and the shadow exposes it.
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR * 6, alarm.getIntervalMs());
        // The alarm's PendingIntent keeps the service intent, which is replayed below.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.talreto.hundred_in_1.customviews.action.BAZ", intent.getAction());

        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        // The service stops itself only after the update check it started has ended.
        waitFor("the check to end", () -> shadowOf(service.get()).isStoppedBySelf());
        // The local feed lists this version only: no notification.
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());
        // No notification was posted, so no notification time was recorded either.
        assertEquals(0, Utility.getLastUpdateNotificationTime(main));

        // An intent without the alarm's action makes the service stop at once. That is why the
        // check below needs no wait.
        ServiceController<NotificationService> other = Robolectric.buildService(NotificationService.class,
                new Intent(main, NotificationService.class)).create().startCommand(0, 2);
        assertTrue(shadowOf(other.get()).isStoppedBySelf());
    }

    // ---- ads ----

    @Test
    public void theLaunchReadsTheAdsRowPinsItAndMainActivityShowsTheAdMobBannerAndTheNextProcessStartsWithIt() throws Exception {
        // Sets the AdMob flags on and the Appodeal flags off, so each assertion below can tell
        // which field was read.
        String id = rest("POST", "/classes/AdsNew", "{\"Enable\":true,\"Admob_Banner\":true,"
                + "\"Admob_Interstitial\":true,\"Appodeal_Banner\":false,\"Appodeal_Interstitial\":false,"
                + "\"AdFrequency\":45,\"SlideAdGap\":3,\"ZGG_Ad_Mob_BannerID\":\"banner-1\","
                + "\"ZGG_Ad_Mob_InterstitialID\":\"interstitial-1\"}").getString("objectId");
        Activity loading = Robolectric.buildActivity(loadingActivity.class).setup().get();
        // Gives loadingActivity time to fetch the row and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the ads row", () -> id.equals(HundredIn1Application.getAdControl().getObjectId()));
        AdControl ads = HundredIn1Application.getAdControl();
        assertTrue(ads.enabled && ads.enabledAdMobBannerAd && ads.enabledAdMobInterstitialAD);
        assertFalse(ads.enabledAppodealBannerAd || ads.enabledAppodealInterstitialAD);
        assertEquals(45, ads.interstitialAdGap);
        assertEquals(3, ads.slideAdGap);
        assertEquals("banner-1", ads.adMobBannerID);
        final List<AdControl> pinned = new ArrayList<>();
        // The pin is written in the background, so the query is repeated until exactly one pinned
        // row exists.
        waitFor("the row pinned", () -> {
            pinned.clear();
            pinned.addAll(ParseQuery.getQuery(AdControl.class).fromPin(Constants.ADS_CONTROL).find());
            return pinned.size() == 1;
        });
        assertEquals(id, pinned.get(0).getObjectId());

        // MainActivity is started with the intent loadingActivity launched, so it sees the loaded
        // AdControl.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup().get();
        ViewGroup container = main.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof AdView);

        // A new process: the Application starts anew, and the launch builds the AdManager at once.
        main.getApplication().onCreate();
        Robolectric.buildActivity(loadingActivity.class).setup();
        // The second launch builds the global AdManager from the pinned row, whose ids are checked
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("banner-1", HundredIn1Application.getGlobalAdmanager().getBottomAdView().getAdUnitId());
        assertEquals("interstitial-1", HundredIn1Application.getGlobalAdmanager().getInterstitialID());
    }

    @Test
    public void aPremiumUserKeepsAdsOffAndWithoutTheServerRowThePinnedRowIsRead() throws Exception {
        // Only Enable and the Appodeal banner are set, so reading Appodeal banner as true after
        // the load proves this row was read.
        String id = rest("POST", "/classes/AdsNew", "{\"Enable\":true,\"Appodeal_Banner\":true}").getString("objectId");
        String login = "{\"username\":\"premium" + UUID.randomUUID() + "\",\"password\":\"pw\"";
        // The user is created with premium true. Logging in as them is what turns ads off below.
        rest("POST", "/users", login + ",\"premium\":true}");
        String token = rest("POST", "/login", login + "}").getString("sessionToken");
        final boolean[] in = {false};
        // becomeInBackground makes the session token current. The flag is set only when it
        // succeeds without error.
        ParseUser.becomeInBackground(token, (user, e) -> in[0] = e == null);
        waitFor("the premium login", () -> in[0]);

        HundredIn1Application.initAdsPreference(true);
        waitFor("the ads row", () -> id.equals(HundredIn1Application.getAdControl().getObjectId()));
        // The row has Enable true, yet a premium user gets enabled false while the other flags
        // still come from the row.
        assertFalse(HundredIn1Application.getAdControl().enabled);
        assertTrue(HundredIn1Application.getAdControl().enabledAppodealBannerAd);

        ParseUser.logOut();
        // With the server row deleted and no premium user signed in, the reload can only use the
        // copy pinned by the first load.
        rest("DELETE", "/classes/AdsNew/" + id, null);
        HundredIn1Application.initAdsPreference(true);
        waitFor("the pinned row read again", () -> HundredIn1Application.getAdControl().enabled);
        assertEquals(id, HundredIn1Application.getAdControl().getObjectId());
    }

    @Test
    public void theBottomAdIsTheAdMobOrTheAppodealBannerAndRemoveAdTakesItAway() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = main.findViewById(R.id.adContainer);
        View appodeal = main.findViewById(R.id.appodealBannerView);
        // The shared AdControl is changed in place. showBottomAd reads these flags on each call.
        AdControl ads = HundredIn1Application.getAdControl();
        ads.enabled = true;
        ads.enabledAdMobBannerAd = false;
        ads.enabledAppodealBannerAd = true;
        // With only the Appodeal banner on, the Appodeal view is shown and no AdMob view is added
        // to the container.
        main.showBottomAd();
        assertEquals(View.VISIBLE, appodeal.getVisibility());
        assertEquals(0, container.getChildCount());
        main.removeAd();
        assertEquals(View.GONE, appodeal.getVisibility());

        ads.enabledAdMobBannerAd = true;
        main.showBottomAd();
        // With the AdMob flag on, the container holds the global AdManager's own view, not a new
        // one.
        assertSame(HundredIn1Application.getGlobalAdmanager().getBottomAdView(), container.getChildAt(0));
        main.removeAd();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());

        // With ads off, showBottomAd neither adds the AdMob view nor shows the Appodeal view.
        ads.enabled = false;
        main.showBottomAd();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, appodeal.getVisibility());
    }

    @Test
    public void interstitialsWaitForFocusClosedDialogsAndTheTimeGap() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        int[] shown = countInterstitials(main);
        // prevAdTime is 0 from startClean, so the first call passes the gap and shows.
        Utility.showInterstitial(main, false);
        assertEquals(1, shown[0]);
        // 19 s after the last ad the call is refused and 20 s after it passes, so the gap lies
        // between those two values.
        AdManager.prevAdTime = System.currentTimeMillis() - 19000;
        Utility.showInterstitial(main, false);
        assertEquals(1, shown[0]);
        AdManager.prevAdTime = System.currentTimeMillis() - 20000;
        Utility.showInterstitial(main, false);
        assertEquals(2, shown[0]);

        // While the login dialog is open, its static flag blocks interstitials. Dismissing it
        // clears the flag.
        LoginFragmentDialog login = new LoginFragmentDialog();
        login.show(main.getSupportFragmentManager(), "login");
        shadowOf(Looper.getMainLooper()).idle();
        Utility.showInterstitial(main, false);
        assertEquals(2, shown[0]);
        login.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Utility.showInterstitial(main, false);
        assertEquals(3, shown[0]);

        // Selecting the purchase drawer item opens the purchase dialog, whose open flag blocks
        // interstitials in the same way.
        main.mDrawerResult.setSelection(R.id.iap, true);
        waitFor("the purchase dialog", () -> main.getSupportFragmentManager().findFragmentByTag("iapFragemnt") != null);
        Utility.showInterstitial(main, false);
        assertEquals(3, shown[0]);
        DialogFragment iap = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("iapFragemnt");
        // The close image dismisses the purchase dialog and clears its flag.
        iap.getDialog().findViewById(R.id.image_cross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Utility.showInterstitial(main, false);
        assertEquals(4, shown[0]);

        // A paused activity has no focus, so no interstitial is shown even though the gap and
        // dialogs allow it.
        controller.pause();
        Utility.showInterstitial(main, false);
        assertEquals(4, shown[0]);
    }

    @Test
    public void swipingInTheViewerShowsAnInterstitialAfterTheSlideGap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] shown = countInterstitials(main);
        // With slideAdGap 2, an interstitial follows every third swipe. Swipes 1 and 2 show none,
        // swipe 3 shows one and swipe 6 shows the second, which matches page / 3.
        HundredIn1Application.getAdControl().slideAdGap = 2;
        List<ImageResult> images = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Empty result rows are enough because only the page count matters for the ad.
            images.add(ParseObject.create(ParseSearchResult.class));
        }
        // Opens the image viewer at position 0 over the eight rows.
        main.onListFragmentInteraction(images, 0, -1, Utility.searchResultType.ALL_RESULTS_TYPE, false);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.getSupportFragmentManager().findFragmentById(R.id.holder).getView().findViewById(R.id.pager);
        for (int page = 1; page <= 6; page++) {
            // Each setCurrentItem counts as one swipe. The ad decision is made on the main looper,
            // which idle then runs.
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("after swipe " + page, page / 3, shown[0]);
        }
    }

    @Test
    public void leavingTheFirstScreenLetsTheCategoriesTabShowAnInterstitial() {
        Activity loading = Robolectric.buildActivity(loadingActivity.class).setup().get();
        // loadingActivity sets the just-started preference, and it suppresses the interstitial at
        // MainActivity's launch.
        assertTrue(Utility.getPreference(loading).getBoolean(Constants.PREFERENCE_JUST_STARTED, false));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The callbacks are set before setup, so any attempt during onCreate would be counted.
        int[] shown = countInterstitials(controller.get());
        MainActivity main = controller.setup().get();
        assertEquals(0, shown[0]);

        // Opening a category leaves the first screen and clears the just-started preference.
        openFirstCategory(main);
        assertFalse(Utility.getPreference(main).getBoolean(Constants.PREFERENCE_JUST_STARTED, true));
        // Drops any attempts made while the category opened, so only the return to the Categories
        // tab is counted.
        shown[0] = 0;
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shown[0]);
    }

    @Test
    public void openingACategorySendsItsEventToTheTracker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String name = openFirstCategory(main);
        List<Map<String, String>> hits = ((HundredIn1Application) main.getApplication()).getTracker().getHits();
        boolean sent = false;
        for (Map<String, String> hit : hits) {
            // A hit matches only if its action, hit type and tracking id all match. sent stays
            // true once any hit has matched.
            sent |= ("category : " + name).equals(hit.get("action")) && "event".equals(hit.get("hitType"))
                    && main.getString(R.string.ga_tracking_id).equals(hit.get("trackingId"));
        }
        // On failure, the message lists every hit that was sent.
        assertTrue(hits.toString(), sent);
    }

    // ---- helpers ----

    /** Taps the first resource category in the Categories tab; returns its name. */
    private static String openFirstCategory(MainActivity main) {
        // Lets the home fragment's list finish its first layout before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        String name = main.getResources().getStringArray(R.array.category)[0];
        // The rows are assumed to be in the adapter's order, so the index found here is the
        // adapter position.
        List<Category> rows = new ArrayList<>(Utility.filterCategoryMap(main, null).values());
        int position = 0;
        // If the category is absent, the loop runs past the end and get throws.
        while (!rows.get(position).getCategoryName().equals(name)) {
            position++;
        }
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        RecyclerView list = home.getView().findViewById(R.id.list);
        // RecyclerView keeps holders only for rows it has laid out, so the row is scrolled into
        // view before its holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the screen change's animations end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return name;
    }

    /**
     * Turns on the Appodeal interstitial (the stand-in answers every show as an unfilled load) and
     * counts the interstitials shown.
     */
    private static int[] countInterstitials(Activity activity) {
        AdControl ads = HundredIn1Application.getAdControl();
        ads.enabled = true;
        ads.enabledAdMobInterstitialAD = false;
        ads.enabledAppodealInterstitialAD = true;
        // With timer-based ads and the AdMob interstitial off, each counted attempt comes from a
        // direct Appodeal show call.
        ads.enabledTimerBasedInterstialAds = false;
        // The callbacks are set after initAppodeal so that the count does not depend on what
        // initAppodeal installs.
        Utility.initAppodeal(activity);
        final int[] shown = {0};
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            public void onInterstitialLoaded(boolean isPrecache) {
            }

            public void onInterstitialFailedToLoad() {
                // In this test environment every show ends in a failed load, so this callback
                // counts show attempts.
                shown[0]++;
            }

            public void onInterstitialShown() {
            }

            public void onInterstitialClicked() {
            }

            public void onInterstitialClosed() {
            }

            public void onInterstitialExpired() {
            }
        });
        // A one-element array lets the anonymous callback change the count that the test reads.
        return shown;
    }

    /** Runs the update check on the URL; returns its result and callback data. */
    private static Object[] check(Activity context, String url) {
        // Index 0 holds the result flag and index 1 holds the callback data.
        final Object[] result = new Object[2];
        new UpdateAvailableAsyncTask((ok, data) -> {
            // data is stored before ok because the wait polls index 0, so index 1 is always set
            // once the wait ends.
            result[1] = data;
            result[0] = ok;
        }, context).execute(url);
        waitFor("the update check", () -> result[0] != null);
        return result;
    }

    private String serve(String path, int status, String body) {
        try {
            if (server == null) {
                // Port 0 lets the system pick a free port, which getAddress reports below.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.start();
            }
            server.createContext(path, exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // Declaring the exact body length lets the client read to the end without
                // chunking.
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        } catch (Exception e) {
            // A setup failure fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    private static String feed(String... entries) {
        // Wraps the entries in the feed.entry array shape that the update task parses.
        return "{\"feed\":{\"entry\":[" + String.join(",", entries) + "]}}";
    }

    private static String entry(String version, String app, String message, String link, String endDate) {
        // Values are put in without escaping, so they must not contain quotes or backslashes.
        StringBuilder s = new StringBuilder("{\"gsx$currentversioncode\":{\"$t\":\"" + version
                + "\"},\"gsx$appname\":{\"$t\":\"" + app + "\"}");
        String[][] fields = {{"gsx$updatemessage", message}, {"gsx$downloadlink", link}, {"gsx$enddate", endDate}};
        for (String[] field : fields) {
            // A null field is left out of the entry, so the task meets a missing key rather than
            // an empty value.
            if (field[1] != null) {
                s.append(",\"").append(field[0]).append("\":{\"$t\":\"").append(field[1]).append("\"}");
            }
        }
        return s.append("}").toString();
    }

    private static void deleteAdsRows() {
        try {
            // Every existing row is deleted by its objectId.
            JSONArray rows = rest("GET", "/classes/AdsNew", null).getJSONArray("results");
            for (int i = 0; i < rows.length(); i++) {
                rest("DELETE", "/classes/AdsNew/" + rows.getJSONObject(i).getString("objectId"), null);
            }
        } catch (org.json.JSONException e) {
            // A malformed REST reply fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
