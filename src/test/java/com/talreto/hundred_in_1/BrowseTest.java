/*
 * Robolectric tests that drive MainActivity from the Categories tab into a category's three image
 * lists and on into the full-screen viewer. The data are SearchResult rows seeded over REST into a
 * random category of the test's own. Each test seeds rows, then openCategory pins a Category
 * locally, starts the activity and taps that category, returning the HomeFragment whose pager
 * pages hold the lists. The helpers wait on the main looper in two ways: await advances the clock
 * 16 ms per round so layout and posted work run, and settle advances it 500 ms at once. The
 * thumbnail URL is uploaded once into a static field, while the category id and name are drawn
 * anew for each test instance.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.michaldrabik.tapbarmenulib.TapBarMenu;
import com.parse.ParseQuery;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Adapter.FullImageFragmentAdapter;
import com.talreto.hundred_in_1.Adapter.MyItemRecyclerViewAdapter;
import com.talreto.hundred_in_1.CustomView.CustomRecycleView;
import com.talreto.hundred_in_1.Fragment.HomeFragment;
import com.talreto.hundred_in_1.Fragment.fullImageFragment;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.Utils.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Browsing: the Categories tab, the image lists and the full-screen viewer, over
 * SearchResult rows of a category of this test's own (CategoryID above 1000).
 */
public class BrowseTest extends BackendTest {

    /**
     * Filled once per JVM by setUp; every seeded row uses it as both ThumbnailLink and ImageLink.
     */
    private static String sPng;
    /**
     * 1001 plus 0 to 999,999,999 gives an id from 1001 to 1,000,001,000, which fits in an int and
     * keeps each test's rows apart.
     */
    private final int mCat = 1001 + new Random().nextInt(1_000_000_000);
    /**
     * Shown as the first row of the Categories tab, and passed to setLastUpdatedPreference so that
     * hourPassed ages only this category's lists.
     */
    private final String mName = "Cat" + mCat;
    /**
     * Set by openCategory; tapCategory, hourPassed, awaitSnackbar and holder all need it set
     * first.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        // No rate dialog over the screens.
        Utility.setPreference(RuntimeEnvironment.getApplication(), "PREFERENCE_APP_RATED", true);
        // The upload needs the server, so it is done here and not in a static initialiser, and it
        // is skipped once a URL is held.
        if (sPng == null) {
            sPng = uploadPng("browse.png", 0x3366cc, 100, 150);
        }
    }

    @Test
    public void aTappedCategoryOpensItsThreeTabsEachListingItsRowsInTheirOrder() throws Exception {
        // The pageNumber and viewCounts differ so that each tab gives its own order: pageNumbers
        // 1, 2, 3 list A, B, C; viewCounts 9, 5, 0 list B, A, C on Trending; Latest gives C, A, B.
        seed("A", 1, 5);
        seed("B", 2, 9);
        seed("C", 3, 0);
        HomeFragment home = openCategory();

        TabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("All Results", "Trending", "Latest"), names);
        awaitTitles(page(home, 0), "A", "B", "C");   // pageNumber ascending
        awaitTitles(page(home, 1), "B", "A", "C");   // most viewed first
        awaitTitles(page(home, 2), "C", "A", "B");   // least viewed first

        // Grid rows are sized by the thumbnail's height to width ratio (150 / 100).
        View image = page(home, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_imageView);
        assertTrue(image.getWidth() > 0);
        // The cell must be laid out with a real width; a 300 px wide cell, for example, must be
        // (int) 450.0 = 450 px high.
        assertEquals((int) (image.getWidth() * 1.5f), image.getHeight());
    }

    @Test
    public void aListShowsTwentyRowsAndTheNextPageWhenItsLastRowShowsUntilAShortPage() throws Exception {
        // 25 rows make one full page of 20 and a short second page of 5.
        for (int i = 1; i <= 25; i++) {
            seed("R" + i, i, 0);
        }
        CustomRecycleView list = (CustomRecycleView) page(openCategory(), 0);
        await("the first page", () -> pages(list).size() == 20);
        assertEquals(range(1, 20), pages(list));

        // Showing row 19, the last one loaded, is what asks for the next page.
        list.scrollToPosition(19);
        await("the second page", () -> pages(list).size() == 25);
        assertEquals(range(1, 25), pages(list));
        MyItemRecyclerViewAdapter adapter = (MyItemRecyclerViewAdapter) list.getAdapter();
        // Five rows came back where 20 were asked for, so the adapter stops offering more.
        assertFalse(adapter.isShowLoadMore());

        // The short page was the end: showing the last row again asks for nothing more.
        seed("R26", 26, 0);
        // Scrolling away and back makes row 24 show again, so any load-more trigger would fire a
        // second time.
        list.scrollToPosition(0);
        settle();
        list.scrollToPosition(24);
        settle();
        // R26 is on the server, yet the adapter still holds 25 rows: nothing was fetched.
        assertFalse(adapter.isShowLoadMore());
        assertEquals(25, adapter.getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheListFromTheServer() throws Exception {
        seed("A", 1, 0);
        RecyclerView list = page(openCategory(), 0);
        awaitTitles(list, "A");
        // pageNumber 0 sorts B ahead of A, so the new order proves that the server was read.
        seed("B", 0, 0);
        // Within an hour of the last download a refresh reads the pinned rows: an hour has passed.
        hourPassed();
        // After the pull, the list lies inside a SwipeRefreshLayout, and the pull calls its
        // listener.
        pullDown((SwipeRefreshLayout) list.getParent());
        awaitTitles(list, "B", "A");
        // The spinner must be stopped once the rows are in.
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void theRowsPinnedByADownloadAreShownOnAConnectionFailureAndOffline() throws Exception {
        seed("A", 1, 0);
        seed("B", 2, 0);
        awaitTitles(page(openCategory(), 0), "A", "B");
        // The download pins the rows under "allResultTag"; both rows of this category must be in
        // the local store before the server is cut off.
        await("rows pinned", () -> ParseQuery.getQuery(ParseSearchResult.class).fromPin("allResultTag")
                .whereEqualTo("CategoryID", mCat).count() == 2);
        // C with pageNumber 0 would head the list if the server were read, so seeing only A, B
        // shows the pinned rows.
        seed("C", 0, 0);
        hourPassed();

        // connectParseTo sets maxRetries(0), so the failed query is not retried.
        connectParseTo("http://127.0.0.1:9/parse/");   // nothing listens there
        // Back returns to the Categories tab, and tapCategory opens the category again with a new
        // load.
        mMain.getOnBackPressedDispatcher().onBackPressed();
        awaitTitles(page(tapCategory(), 0), "A", "B");

        connectParseTo(SERVER + "/");
        // The server is reachable again, but the device reports no active network, so the list
        // must come from the pin without a query.
        shadowOf((ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        mMain.getOnBackPressedDispatcher().onBackPressed();
        awaitTitles(page(tapCategory(), 0), "A", "B");
    }

    @Test
    public void anEmptyListShowsTheErrorViewAndItsRetryLoadsTheRows() throws Exception {
        // No row is seeded, so the first load finds nothing.
        RecyclerView list = page(openCategory(), 0);
        // The list's parent is its SwipeRefreshLayout, and that layout's parent is the page
        // holding the error and loading views.
        View page = (View) list.getParent().getParent();
        View error = page.findViewById(R.id.error_view);
        await("the error view", () -> error.getVisibility() == View.VISIBLE);
        seed("A", 1, 0);
        page.findViewById(R.id.error_view_retry).performClick();
        // waitFor runs due tasks without moving the clock, so the loading view's fade is still set
        // up when its duration is read below.
        waitFor("the row", () -> list.getAdapter().getItemCount() == 1);
        // The loading view fades out over 400 ms.
        assertEquals(400, page.findViewById(R.id.loading).animate().getDuration());
        awaitTitles(list, "A");
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void theMenuSwitchesTheListBetweenGridAndListKeepingItsRows() throws Exception {
        seed("A", 1, 0);
        seed("B", 2, 0);
        RecyclerView list = page(openCategory(), 0);
        awaitTitles(list, "A", "B");
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // The menu click goes through the activity's options-item handling, as a tap on the
        // toolbar menu does.
        shadowOf(mMain).clickMenuItem(R.id.list_view);
        // titles only counts laid-out rows, and a full-screen list row leaves B unlaid.
        awaitTitles(list, "A");   // a list row fills the screen
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        // The adapter still holds both rows in the same order.
        assertEquals(Arrays.asList(1, 2), pages(list));
        // List rows carry the three-dot button, grid cells do not.
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.context_btn_parent));
        // The choice is stored under "staggeredViewTYpe", read here with true as its default.
        assertFalse(Utility.getPreference(mMain).getBoolean("staggeredViewTYpe", true));

        shadowOf(mMain).clickMenuItem(R.id.grid_view);
        awaitTitles(list, "A", "B");
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.context_btn_parent));
    }

    @Test
    public void aTappedRowOpensTheViewerAtItsImageWithArrowsAndTheTapBarMenu() throws Exception {
        List<String> ids = Arrays.asList(seed("A", 1, 0), seed("B", 2, 0), seed("C", 3, 0));
        RecyclerView list = page(openCategory(), 0);
        awaitTitles(list, "A", "B", "C");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A tap hands the viewer every row of the list, in list order, not only the tapped one.
        assertEquals(ids, objectIds(MainActivity.sContextItems));
        settle();
        ViewPager pager = viewer().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens at the tapped row's position.
        assertEquals(1, pager.getCurrentItem());

        viewer().findViewById(R.id.move_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        // A second left arrow at position 0 does not move and shows a snackbar instead.
        viewer().findViewById(R.id.move_left).performClick();
        awaitSnackbar(R.string.you_already_on_first_item);
        assertEquals(0, pager.getCurrentItem());
        viewer().findViewById(R.id.move_right).performClick();
        assertEquals(1, pager.getCurrentItem());

        // A touch on the closed bar's right part moves on too, leaving the menu closed; a tap opens
        // its menu.
        TapBarMenu bar = viewer().findViewById(R.id.tapBarMenu);
        long now = SystemClock.uptimeMillis();
        // The DOWN and UP fall 5 px from the bar's right edge, 50 ms apart, and together advance
        // the pager from 1 to 2.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 5, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() - 5, 10, 0));
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(bar.isOpened());
        bar.performClick();
        assertTrue(bar.isOpened());
        // Share asks for storage first, for the image on show.
        viewer().findViewById(R.id.item_share).performClick();
        // 96 is the request code that the share path passes with its storage permission request.
        assertEquals(96, shadowOf(mMain).getLastRequestedPermission().requestCode);
        // The activity remembers the shown row (index 2) so the share can go on once the
        // permission is granted.
        assertEquals(ids.get(2), MainActivity.sLastRequestedDownloadedItem.getObjectId());

        // Back leaves the viewer for the list it came from.
        mMain.getOnBackPressedDispatcher().onBackPressed();
        settle();
        // The HomeFragment is back in the holder, and its first page still lists all three rows.
        awaitTitles(page((HomeFragment) holder(), 0), "A", "B", "C");
    }

    @Test
    public void theViewerLoadsTheNextRowsAtItsLastImage() throws Exception {
        // 21 rows give a full first page of 20 and one row on the second page.
        for (int i = 1; i <= 21; i++) {
            seed("R" + i, i, 0);
        }
        CustomRecycleView list = (CustomRecycleView) page(openCategory(), 0);
        await("the first page", () -> pages(list).size() == 20);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        ViewPager pager = viewer().findViewById(R.id.pager);
        // Nineteen steps right from position 0 reach index 19, the last row loaded.
        for (int i = 0; i < 19; i++) {
            viewer().findViewById(R.id.move_right).performClick();
        }
        assertEquals(19, pager.getCurrentItem());

        // A step past the last loaded image asks for the next page; the pager then grows to 21 and
        // moves to index 20.
        viewer().findViewById(R.id.move_right).performClick();
        await("the next rows", () -> pager.getAdapter().getCount() == 21);
        assertEquals(20, pager.getCurrentItem());
        List<ImageResult> shown = ((FullImageFragmentAdapter) pager.getAdapter()).getmResources();
        // ImageResult's user name is the seeded userName, so index 20 is the row with pageNumber
        // 21.
        assertEquals("R21", shown.get(20).getUserName());

        // A step past the last row when no rows are left shows no_more_result and leaves the pager
        // where it is.
        viewer().findViewById(R.id.move_right).performClick();
        awaitSnackbar(R.string.no_more_result);
        assertEquals(20, pager.getCurrentItem());
    }

    // ---- helpers ----

    /** Saves a SearchResult row of this test's category; the row's title shows the user name. */
    private String seed(String user, int pageNumber, int viewCounts) throws Exception {
        // The 100 by 150 size matches the uploaded PNG and gives the 1.5 height ratio that the
        // grid uses.
        JSONObject row = new JSONObject()
                .put("CategoryID", mCat).put("userName", user)
                .put("pageNumber", pageNumber).put("viewCounts", viewCounts)
                .put("ThumbnailLink", sPng).put("ImageLink", sPng)
                .put("ThumbnailWidth", 100).put("ThumbnailHeight", 150);
        // The server's objectId lets the tests compare the rows that the viewer is given.
        return rest("POST", "/classes/SearchResult", row.toString()).getString("objectId");
    }

    /** Starts MainActivity with this test's category synced and taps it on the Categories tab. */
    private HomeFragment openCategory() throws Exception {
        // The Category is pinned under "categoryPin" before the activity starts, so the app finds
        // it as a synced category and lists it.
        Category category = new Category();
        category.put(Category.COLUMN_CATEGORY_NAME, mName);
        category.put(Category.COLUMN_CATEGORY_ID, mCat);
        category.put(Category.COLUMN_CATEGORY_IMAGE, "assets://categories/space.png");
        category.pin("categoryPin");
        // setup runs the activity through create, start and resume.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return tapCategory();
    }

    private HomeFragment tapCategory() {
        settle();
        // The Categories tab is the fragment in the holder when this is called.
        RecyclerView categories = holder().getView().findViewById(R.id.list);
        // Synced categories come before the built-in ones.
        View row = categories.findViewHolderForAdapterPosition(0).itemView;
        // The row's name is checked before the tap, so a wrong first row fails here and not later.
        assertEquals(mName, ((TextView) row.findViewById(R.id.category_name)).getText().toString());
        row.performClick();
        settle();
        return (HomeFragment) holder();
    }

    private View viewer() {
        // The fragment in the holder must be the viewer, not a list.
        assertTrue(holder() instanceof fullImageFragment);
        return holder().getView();
    }

    /** Makes the last download of this category an hour old. */
    private void hourPassed() {
        // The time is set one second past an hour ago, so the hour has passed even if the age is
        // compared strictly.
        Utility.setLastUpdatedPreference(mMain, System.currentTimeMillis() - 3600_000L - 1000, mName);
    }

    /** The pageNumber of every row the list holds, in order. */
    private static List<Integer> pages(RecyclerView list) {
        // Reads the adapter's data, not the views, so rows that are not laid out count too.
        List<Integer> pages = new ArrayList<>();
        for (ParseSearchResult row : ((MyItemRecyclerViewAdapter) list.getAdapter()).getSearchResuts()) {
            pages.add(row.getInt("pageNumber"));
        }
        return pages;
    }

    /**
     * Both ends are included: range(1, 20) has 20 elements.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> range = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            range.add(i);
        }
        return range;
    }

    private static List<String> objectIds(List<ImageResult> rows) {
        List<String> ids = new ArrayList<>();
        for (ImageResult row : rows) {
            ids.add(row.getObjectId());
        }
        return ids;
    }

    /**
     * A finger dragged down the list from its top. The layout calls its refresh listener when its
     * spinner's animation ends, which needs drawing that does not happen here: the test calls it.
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The move events go from y 10 down to 610 in steps of 20 px, ending with UP at 610, 700
        // ms after DOWN; the assert below checks that the layout took this as a pull.
        for (int y = 30; y <= 610; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is kept in the private field mListener, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private void awaitSnackbar(int text) {
        String expected = mMain.getString(text);
        // The snackbar is searched from the decor view, since it is attached to the window and not
        // to the fragment.
        await("snackbar " + expected, () -> hasText(mMain.getWindow().getDecorView(), expected));
    }

    private static boolean hasText(View view, String text) {
        // Only a view with the snackbar_text id is cast to TextView; all other views are walked as
        // groups.
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Fragment holder() {
        // Both the category list and the viewer are shown in the R.id.holder container, one at a
        // time.
        return mMain.getSupportFragmentManager().findFragmentById(R.id.holder);
    }

    private static RecyclerView page(HomeFragment home, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which lets
        // a page be found without its adapter.
        Fragment page = home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return page.getView().findViewById(R.id.searchItem_rv);
    }

    /** The titles of the rows laid out, in adapter order. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row that is not laid out has no holder, so it is skipped and titles holds only the
            // rows on screen.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView title = row == null ? null : row.itemView.findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static void awaitTitles(RecyclerView list, String... expected) {
        try {
            await("rows " + Arrays.toString(expected), () -> titles(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // On a timeout the titles actually shown are added to the message.
            throw new AssertionError(e.getMessage() + "; shown: " + titles(list), e);
        }
    }

    /** waitFor, letting the clock run so that layout passes and posted work happen. */
    private static void await(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            // 16 ms per round lets frame-timed layout and posted runnables fire, besides waitFor's
            // own 20 ms of real sleep per round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }

    private static void settle() {
        // One 500 ms step is enough for fragment transactions and short animations to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
