/*
 * Drives MainActivity through Robolectric against rows posted to the backend with rest. It covers
 * the six navigation drawer entries and what each opens. It checks the rate dialog's buttons and
 * the start-count and time rules that decide whether the dialog appears. It also covers the
 * toolbar category spinner, the launch screen's loading fragment, the server-driven info dialog,
 * and the web view reached through the login dialog's privacy link. Preferences and the shared
 * AdControl are set before an activity is built, because the activity reads them during setup.
 * Created rows embed a random suffix and are deleted in finally blocks. Helpers open the drawer,
 * idle the main looper and flatten a view tree's visible text for comparison.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Iconable;
import com.parse.ParseQuery;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Activity.loadingActivity;
import com.talreto.hundred_in_1.Fragment.HomeFragment;
import com.talreto.hundred_in_1.Fragment.ItemFragment;
import com.talreto.hundred_in_1.Fragment.Loadingfragment;
import com.talreto.hundred_in_1.Fragment.LoginFragmentDialog;
import com.talreto.hundred_in_1.Fragment.WebViewfragment;
import com.talreto.hundred_in_1.Models.AdControl;
import com.talreto.hundred_in_1.Models.Apps;
import com.talreto.hundred_in_1.Models.Iap;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** MainActivity's drawer, rate and info dialogs, toolbar spinner, launch screen, web view. */
public class MainScreenTest extends BackendTest {

    /**
     * The store page text that the share and rate actions must carry.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.talreto.hundred_in_1";
    /**
     * Privacy policy address put into the shared AdControl; the web view tests expect it as the
     * first URL loaded.
     */
    private static final String PAGE = "http://127.0.0.1:1337/feed/update.json";
    /**
     * 100000 plus nextInt(900000) lies between 100000 and 999999, so it is always six digits.
     * Names, costs and SKUs of rows created here embed it, which tells them apart from any other
     * rows on the server.
     */
    private final String sfx = Integer.toString(100000 + new Random().nextInt(900000));

    // ---- drawer ----

    @Test
    public void drawerListsTheBelowCategoryEntriesWithTheirIconsAndRemoveAds() {
        MainActivity main = startMain();
        // Expected visible row text in drawer order; the icon array uses null for the second
        // entry, which must report no icon.
        String[] names = {"Favourite", "More", "Share App", "Rate / Feedback / Suggestions", "About Developer",
                "Remove Ads"};
        IIcon[] icons = {GoogleMaterial.Icon.gmd_favorite, null, GoogleMaterial.Icon.gmd_share,
                GoogleMaterial.Icon.gmd_rate_review, GoogleMaterial.Icon.gmd_info, GoogleMaterial.Icon.gmd_inbox};
        List<IDrawerItem> items = main.mDrawerResult.getDrawerItems();
        assertEquals(names.length, items.size());
        for (int i = 0; i < names.length; i++) {
            // drawerRow opens the drawer and lays its list out; texts joins the row's visible
            // strings with "|", so each expected name is the row's whole visible text.
            assertEquals(names[i], texts(drawerRow(main, i)));
            // Only items implementing Iconable report an icon; any other item compares as null.
            IIcon icon = items.get(i) instanceof Iconable ? ((Iconable) items.get(i)).getIcon().getIIcon() : null;
            assertEquals(names[i], icons[i], icon);
        }
    }

    /**
     * clickDrawer finds the entry by its identifier, not its position, so this keeps working if
     * the drawer order changes.
     */
    @Test
    public void drawerFavouriteOpensTheFavouritesList() {
        MainActivity main = startMain();
        clickDrawer(main, R.id.favourite);
        assertTrue(holder(main) instanceof ItemFragment);
        assertEquals("Favourites", main.getSupportActionBar().getTitle().toString());
        // Opening favourites hides the category spinner in the toolbar.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_spinner).getVisibility());
    }

    @Test
    public void drawerShareAppSendsTheStoreLink() {
        MainActivity main = startMain();
        clickDrawer(main, R.id.shareApp);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so that is where type and text
        // are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerRateEntryOpensTheRateDialogAndLaterClosesIt() {
        MainActivity main = startMain();
        clickDrawer(main, R.id.rateFeedbackSuggestions);
        androidx.appcompat.app.AlertDialog dialog = latestAlert();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Rate this app"));
        // The negative button only closes the dialog: nothing is started and the rated flag stays
        // false.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(Utility.getPreference(main).getBoolean("PREFERENCE_APP_RATED", false));
    }

    @Test
    public void drawerAboutDeveloperListsTheOtherAppsAndATapOpensItsLink() {
        String name = "OtherApp " + sfx;
        String link = "http://127.0.0.1:1337/apps/" + sfx;
        // rest returns the created row as JSON; its objectId is kept so finally can delete the row
        // even when an assertion fails.
        String id = rest("POST", "/classes/Apps",
                "{\"appName\":\"" + name + "\",\"playStoreURL\":\"" + link + "\"}").optString("objectId");
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The download runs asynchronously, so waitFor keeps checking getOtherApps until the
            // new name is there before the dialog that lists the apps is opened.
            Utility.downloadOtherAppAsync(app);
            waitFor("the Apps rows pinned", () -> {
                for (Apps a : Utility.getOtherApps(app)) {
                    if (name.equals(a.getAppName())) {
                        return true;
                    }
                }
                return false;
            });
            MainActivity main = startMain();
            clickDrawer(main, R.id.AboutDeveloper);
            Dialog dialog = latestAlert();
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("About Developer"));
            // find locates the list in the dialog's view tree; rowWithText lays it out and returns
            // the first laid-out row containing this run's name.
            RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
            View row = rowWithText(list, name);
            row.performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(link, open.getDataString());
        } finally {
            rest("DELETE", "/classes/Apps/" + id, null);
        }
    }

    @Test
    public void drawerRemoveAdsListsTheEnabledIapsByDurationAndATapRecordsTheItem() {
        // Durations are posted out of order and the 1-month item is disabled, so the list must
        // show 3, 6 and 12 in that order and leave 1 out.
        int[] durations = {12, 3, 6, 1};
        boolean[] enabled = {true, true, true, false};
        List<String> ids = new ArrayList<>();
        try {
            for (int i = 0; i < durations.length; i++) {
                // Each SKU is sku<duration>_<sfx> and each cost <sfx>.<duration>. For example,
                // duration 6 with sfx 123456 gives sku6_123456 and cost 123456.6, which the row
                // shows as $123456.6.
                ids.add(rest("POST", "/classes/Iap", "{\"sku\":\"sku" + durations[i] + "_" + sfx + "\",\"cost\":\""
                        + sfx + "." + durations[i] + "\",\"duration\":" + durations[i] + ",\"enabled\":"
                        + enabled[i] + "}").optString("objectId"));
            }
            MainActivity main = startMain();
            // After the refetch, the wait counts pinned Iap rows among the created ids with no
            // enabled filter. All four, including the disabled one, must be stored locally, so
            // leaving 1 out is the list's doing.
            HundredIn1Application.fetchIapItems();
            waitFor("the Iap rows pinned", () -> ParseQuery.getQuery(Iap.class).fromPin(Constants.IAP_CONTROL)
                    .whereContainedIn("objectId", ids).count() == ids.size());
            clickDrawer(main, R.id.iap);
            // The purchase dialog fragment can be added after the click has returned, so its tag
            // is polled.
            waitFor("the purchase list", () -> main.getSupportFragmentManager().findFragmentByTag("iapFragemnt") != null);
            DialogFragment iap = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("iapFragemnt");
            RecyclerView list = iap.getView().findViewById(R.id.couponRecycleView);
            // frame lets the list create its rows before children are read.
            frame();
            List<String> mine = new ArrayList<>();
            int lastMonths = 0;
            // Every laid-out row, other data included, must have non-decreasing months; a row's
            // text starts with the month count and a space, e.g. "6 Months|$123456.6" gives 6.
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = texts(list.getChildAt(i));
                int months = Integer.parseInt(row.substring(0, row.indexOf(' ')));
                assertTrue("cheapest duration first: " + row, months >= lastMonths);
                lastMonths = months;
                // Only rows priced with this run's suffix are kept for the exact comparison.
                if (row.contains("$" + sfx + ".")) {
                    mine.add(row);
                }
            }
            assertEquals(Arrays.asList("3 Months|$" + sfx + ".3", "6 Months|$" + sfx + ".6", "12 Months|$" + sfx + ".12"),
                    mine);
            // The click goes to the row's parent view; the chosen item is then held in
            // main.iapItem, whose SKU names the 6-month row.
            rowWithText(list, "$" + sfx + ".6").findViewById(R.id.parent).performClick();
            assertEquals("sku6_" + sfx, main.iapItem.getSKU());
        } finally {
            for (String id : ids) {
                rest("DELETE", "/classes/Iap/" + id, null);
            }
        }
    }

    // ---- rate dialog ----

    @Test
    public void rateDialogOnTheThirdStartRateOpensTheStoreAndMarksTheAppRated() {
        // A stored start count of 3 makes MainActivity show the rate dialog during setup.
        MainActivity main = startMain(3);
        androidx.appcompat.app.AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Rate this app"));
        // The positive button sets the rated flag and opens the store page.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Utility.getPreference(main).getBoolean("PREFERENCE_APP_RATED", false));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(STORE, open.getDataString());
    }

    @Test
    public void rateDialogSuggestionsOpensContactUs() {
        MainActivity main = startMain(3);
        // The neutral button opens a mail chooser for suggestions and leaves the rated flag false.
        latestAlert().getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Suggestion for Hundred in 1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(Utility.getPreference(main).getBoolean("PREFERENCE_APP_RATED", false));
    }

    /**
     * Each rateDialogOnStart call sets the rated flag and the last-shown time, starts MainActivity
     * with the given count, and reports whether a new rate dialog appeared. Start 4 shows nothing.
     * Start 6 shows nothing once rated, or when last shown an hour ago, but does show when last
     * shown five hours ago. Start 9 right after that shows nothing. The name promises a four-hour
     * gap, but these cases only pin that one hour is too soon and five is enough.
     */
    @Test
    public void rateDialogWaitsForAThirdStartFourHoursApartAndStopsOnceRated() {
        Context app = RuntimeEnvironment.getApplication();
        // 3,600,000 ms; the L suffix makes hour and 5 * hour long values, matching
        // currentTimeMillis.
        long hour = 60 * 60 * 1000L;
        assertFalse("fourth start", rateDialogOnStart(4, false, 0));
        assertFalse("rated", rateDialogOnStart(6, true, 0));
        assertFalse("shown an hour ago", rateDialogOnStart(6, false, System.currentTimeMillis() - hour));
        assertTrue("shown five hours ago", rateDialogOnStart(6, false, System.currentTimeMillis() - 5 * hour));
        // Showing the dialog stores now as the last-shown time, so the stored value lies less than
        // an hour back and blocks the start-9 case.
        long stored = Utility.getPreference(app).getLong("LAST_OPENED_APP_RATED_DIALOG", 0);
        assertTrue(System.currentTimeMillis() - stored < hour);
        assertFalse("again at once", rateDialogOnStart(9, false, stored));
    }

    // ---- toolbar spinner ----

    @Test
    public void toolbarSpinnerListsTheCategoriesAndPickingOneOpensIt() {
        MainActivity main = startMain();
        Spinner spinner = main.findViewById(R.id.toolbar_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        String[] names = main.getResources().getStringArray(R.array.category);
        // The adapter holds one entry more than the category array, and index 2 must be "Animals".
        assertEquals(names.length + 1, spinner.getAdapter().getCount());
        assertEquals("Animals", spinner.getAdapter().getItem(2));

        // Picking a category opens it as a HomeFragment led by an "All Results" tab and titled
        // with the category. It also resets the spinner to position 0 and hides it.
        spinner.setSelection(2);
        idle();
        Fragment opened = holder(main);
        assertTrue(opened instanceof HomeFragment);
        TabLayout tabs = opened.getView().findViewById(R.id.tab_layout);
        assertEquals("All Results", tabs.getTabAt(0).getText().toString());
        assertEquals("Animals", main.getSupportActionBar().getTitle().toString());
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(View.GONE, spinner.getVisibility());

        // Going back to the home screen makes the spinner visible again.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    // ---- launch screen ----

    @Test
    public void launchScreenShowsTheLoadingFragment() {
        Activity loading = Robolectric.buildActivity(loadingActivity.class).setup().get();
        // The variable is typed as Activity, so it is cast to FragmentActivity to reach the
        // support fragment manager.
        Fragment fragment = ((androidx.fragment.app.FragmentActivity) loading).getSupportFragmentManager()
                .findFragmentById(R.id.loading_fragment);
        assertTrue(fragment instanceof Loadingfragment);
        assertTrue(fragment.isResumed());
        View view = fragment.getView();
        assertTrue(view.isShown());
        // texts skips hidden views, so this also shows the label is visible; the label ends in a
        // single ellipsis character.
        assertTrue(texts(view).contains("Loading…"));
        assertNotNull(find(view, ProgressBar.class));
    }

    // ---- info dialog ----

    @Test
    public void infoDialogShowsTheServerMessageOncePerVersion() {
        // The shared AdControl is edited in place before the activity starts. Version 3 and a
        // suffixed heading and content make this run's dialog recognisable.
        AdControl adControl = HundredIn1Application.getAdControl();
        adControl.infoVersion = 3;
        adControl.infoHeading = "News " + sfx;
        adControl.infoContent = "Content " + sfx;
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<MainActivity> controller = startMainController(1);
        androidx.appcompat.app.AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        String text = texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("News " + sfx) && text.contains("Content " + sfx));
        // Showing the dialog stores its version as the last one shown.
        assertEquals(3, Utility.getInfoDialogVersionPref(controller.get()));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        // A resume with the version unchanged shows nothing new, so the latest dialog is still the
        // one just dismissed.
        controller.pause().resume();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Raising the version to 4 makes the next resume show a new dialog and store 4.
        adControl.infoVersion = 4;
        controller.pause().resume();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, Utility.getInfoDialogVersionPref(controller.get()));
    }

    // ---- web view ----

    @Test
    public void webViewLoadsThePageWithItsProgressBar() {
        MainActivity main = startMain();
        // openPrivacyPolicy reaches the web view fragment through the login dialog.
        WebViewfragment web = openPrivacyPolicy(main);
        WebView webView = web.getView().findViewById(R.id.webView);
        ProgressBar bar = web.getView().findViewById(R.id.progressbar);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Web Content", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The chrome client drives the bar: at 40 it stays visible with that progress, and at 100
        // it hides.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        String next = "http://127.0.0.1:1337/feed/other.json";
        // The web view client returns true and loads the new URL in the same view itself, which
        // shows the bar again.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void webViewMenuSwitchesBetweenDesktopAndMobileSite() {
        MainActivity main = startMain();
        WebView mobile = openPrivacyPolicy(main).getView().findViewById(R.id.webView);
        // The mobile user agent is kept to check that switching back restores it.
        String mobileAgent = mobile.getSettings().getUserAgentString();

        // The desktop item rebuilds the web view, so a different WebView instance must reload the
        // same page with a user agent containing "Firefox/4.0".
        assertTrue(shadowOf(main).clickMenuItem(R.id.desktop_site));
        idle();
        WebView desktop = holder(main).getView().findViewById(R.id.webView);
        assertTrue(desktop != mobile);
        assertEquals(PAGE, shadowOf(desktop).getLastLoadedUrl());
        assertTrue(desktop.getSettings().getUserAgentString().contains("Firefox/4.0"));

        // The mobile item rebuilds it again with the original agent.
        assertTrue(shadowOf(main).clickMenuItem(R.id.mobile_site));
        idle();
        WebView again = holder(main).getView().findViewById(R.id.webView);
        assertTrue(again != desktop);
        assertEquals(PAGE, shadowOf(again).getLastLoadedUrl());
        assertEquals(mobileAgent, again.getSettings().getUserAgentString());
    }

    // ---- helpers ----

    private static MainActivity startMain() {
        // 1 is the first start, which shows neither the rate dialog nor a new info version unless
        // a test sets one.
        return startMain(1);
    }

    /** Starts MainActivity as the given start (PREFERENCE_APP_STARTS_COUNT, set by the launch screen). */
    private static MainActivity startMain(int startCount) {
        // Only the activity is returned; the controller is dropped.
        return startMainController(startCount).get();
    }

    /**
     * Stores the start count before building, because the launch screen normally sets it and
     * MainActivity reads it during setup. The looper is then idled so dialogs posted during
     * startup are showing before the caller looks.
     */
    private static ActivityController<MainActivity> startMainController(int startCount) {
        Utility.setPreference(RuntimeEnvironment.getApplication(), "PREFERENCE_APP_STARTS_COUNT", startCount);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Compares the latest dialog before and after the start, so a rate dialog left from an earlier
     * call does not count. A new dialog counts only while showing and only if it holds the rate
     * title.
     */
    private static boolean rateDialogOnStart(int startCount, boolean rated, long lastShown) {
        Context app = RuntimeEnvironment.getApplication();
        Utility.setPreference(app, "PREFERENCE_APP_RATED", rated);
        Utility.setPreference(app, "LAST_OPENED_APP_RATED_DIALOG", lastShown);
        Dialog before = ShadowDialog.getLatestDialog();
        startMain(startCount);
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing()
                && texts(after.getWindow().getDecorView()).contains("Rate this app");
    }

    /**
     * The privacy link is set on the shared AdControl before the login dialog is shown. Tapping
     * the dialog's privacy entry is expected to put a WebViewfragment in the holder; if it does
     * not, the cast throws.
     */
    private static WebViewfragment openPrivacyPolicy(MainActivity main) {
        HundredIn1Application.getAdControl().privacyPolicyLink = PAGE;
        new LoginFragmentDialog().show(main.getSupportFragmentManager(), "login");
        idle();
        LoginFragmentDialog login = (LoginFragmentDialog) main.getSupportFragmentManager().findFragmentByTag("login");
        login.getView().findViewById(R.id.privacy_policy).performClick();
        idle();
        return (WebViewfragment) holder(main);
    }

    private static void clickDrawer(MainActivity main, int id) {
        // getPosition maps the drawer item identifier to its adapter position.
        drawerRow(main, main.mDrawerResult.getPosition(id)).performClick();
        idle();
    }

    /**
     * Opens the drawer without animation and lets a frame pass so the list creates view holders.
     * findViewHolderForAdapterPosition gives null for a position that was not laid out, and then
     * itemView throws.
     */
    private static View drawerRow(MainActivity main, int position) {
        Drawer drawer = main.mDrawerResult;
        drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        RecyclerView list = drawer.getRecyclerView();
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets a frame pass so that lists lay out their rows. */
    private static void frame() {
        // 100 ms of looper time runs the pending layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static androidx.appcompat.app.AlertDialog latestAlert() {
        // Returns null when no dialog has been shown; a dialog of another class makes the cast
        // throw.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Fragment holder(MainActivity main) {
        // The holder container shows the current screen's fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.holder);
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches only laid-out children, not the whole adapter, and fails with the text in the
     * message when no row matches.
     */
    private static View rowWithText(RecyclerView list, String text) {
        frame();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The shown texts under the view, joined with "|". */
    private static String texts(View view) {
        // Only the view's own visibility is checked: a hidden or gone view and all its children
        // give "".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons are TextViews too, so their labels are returned here and their insides are not
        // searched.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // Empty child texts are skipped, so no doubled separators appear. For example,
                    // a row with "3 Months" and "$123456.3" gives "3 Months|$123456.3".
                    out.append(out.length() > 0 ? "|" : "").append(child);
                }
            }
        }
        return out.toString();
    }
}
