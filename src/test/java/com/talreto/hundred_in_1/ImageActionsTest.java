/*
 * Drives the real MainActivity under Robolectric against the backend: each test seeds SearchResult
 * rows over REST, opens the category page, acts on rendered rows by tap, long press or the sheet's
 * grid, then polls the backend or the views until the expected state appears. The main looper is
 * advanced only by hand through settle, which returns true so it can head a polling condition and
 * run before every check. The random suffix and category id keep the rows, titles and user names
 * of one test apart from those left on the same backend by others.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cocosw.bottomsheet.BottomSheet;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Adapter.MyItemRecyclerViewAdapter;
import com.talreto.hundred_in_1.Fragment.HomeFragment;
import com.talreto.hundred_in_1.Fragment.ItemFragment;
import com.talreto.hundred_in_1.Fragment.fullImageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The image sheet (long press), favourites, likes, view counts and
 * reports, on rows of a category of their own.
 */
public class ImageActionsTest extends BackendTest {

    /**
     * Ten hex characters from a random UUID, appended to user names, the category title and the
     * PNG name so a text lookup on the sheet matches this test's rows.
     */
    private final String suffix = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    /**
     * Ranges from 1001 to about 1,000,001,000, below Integer.MAX_VALUE, so the cast never
     * overflows; a fresh category per test instance keeps other tests' rows out of the list.
     */
    private final int categoryId = 1001 + (int) (Math.random() * 1_000_000_000);
    private MainActivity main;

    @Before
    public void grantNetworkState() {
        // Granted at install on a device (a normal permission of the manifest); saveEventually
        // checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    // ---- jobs ----

    @Test
    public void longPressOpensTheTintedSheetAndViewOpensTheViewerAtThatImage() {
        // Row i is saved with userName "user" + i + suffix, so position 1 carries "user1" +
        // suffix, which the sheet must show below.
        List<String> ids = seedRows(2);
        RecyclerView list = openCategory(2);

        // Position 1 rather than 0, so the viewer opening at page 1 shows the pressed position was
        // passed on.
        row(list, 1).performLongClick();
        settle();
        // Valid only after settle, which lets the long press show the sheet.
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Menu menu = sheet.getMenu();
        // The menu is checked position by position against this array, so its order is part of the
        // assertion.
        int[] items = {R.id.view, R.id.share, R.id.download, R.id.set_as_wallpaper, R.id.comment_image,
                R.id.report_image, R.id.delete};
        assertEquals(items.length, menu.size());
        int red = main.getResources().getColor(R.color.red_A400);
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getItemId());
            // Every icon must be tinted red_A400 with an SRC_IN filter.
            assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN),
                    menu.getItem(i).getIcon().getColorFilter());
        }
        assertNotNull(findText(sheet.getWindow().getDecorView(), "By: user1" + suffix));

        // The sheet renders its items in a GridView, so the click goes through that grid rather
        // than the Menu.
        clickSheetItem(sheet, R.id.view);
        waitFor("the viewer", () -> settle() && holder() instanceof fullImageFragment);
        ViewPager pager = holder().getView().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // sContextItems is the list the viewer pages through: two seeded rows give size 2, and
        // index 1 must be the second seeded row.
        assertEquals(2, MainActivity.sContextItems.size());
        assertEquals(ids.get(1), ((ParseObject) MainActivity.sContextItems.get(1)).getObjectId());
    }

    @Test
    public void signedOutTheHeartTogglesTheFavouriteOnTheBackendAndTheFavouritesListShowsExactlyThose() {
        // Three rows so the two toggled hearts, rows 0 and 2, sit apart with an untouched row
        // between them.
        List<String> ids = seedRows(3);
        RecyclerView list = openCategory(3);

        row(list, 0).findViewById(R.id.fav_icon_parent).performClick();
        // The first save creates the anonymous user on the backend.
        waitFor("the first favourite saved", () -> userIds("FavResultIDs").size() == 1);
        // Tapped only after the first save landed, so the anonymous user already exists when the
        // second favourite is written.
        row(list, 2).findViewById(R.id.fav_icon_parent).performClick();
        waitFor("both favourites saved", () -> userIds("FavResultIDs").size() == 2);
        // A second tap on the same heart removes it: the column goes from 2 ids back to 1, and the
        // one left must be row 0.
        row(list, 2).findViewById(R.id.fav_icon_parent).performClick();
        waitFor("the second favourite removed", () -> userIds("FavResultIDs").size() == 1);
        assertEquals(Collections.singletonList(ids.get(0)), userIds("FavResultIDs"));

        RecyclerView favourites = openFavourites();
        // The favourites list fills asynchronously, so settle runs on each poll until exactly one
        // row is there.
        waitFor("the favourite row", () -> settle() && favourites.getAdapter().getItemCount() == 1);
        assertEquals(ids.get(0), ((MyItemRecyclerViewAdapter) favourites.getAdapter())
                .getSearchResuts().get(0).getObjectId());
    }

    @Test
    public void signedOutTheFavouritesListShowsTheErrorView() {
        // No rows seeded and no heart tapped, so no favourites exist and the page must show its
        // error view with the loading view gone.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView favourites = openFavourites();
        settle();
        View fragmentView = holder().getView();
        assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, fragmentView.findViewById(R.id.loading).getVisibility());
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    @Test
    public void aLikeShowsAtOnceAndReachesTheBackend() {
        List<String> ids = seedRows(1);
        RecyclerView list = openCategory(1);

        View like = row(list, 0).findViewById(R.id.like_icon_parent);
        // Two taps without waiting: the count must read 2 at once, before either save reaches the
        // backend.
        like.performClick();
        like.performClick();
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.like_count)).getText().toString());
        // Polls the row over REST until both increments are stored.
        waitFor("likeCount 2 on the backend", () -> row(ids.get(0)).optInt("likeCount") == 2);
    }

    @Test
    public void aTapOnARowCountsAViewAndOpensTheViewer() {
        List<String> ids = seedRows(2);
        RecyclerView list = openCategory(2);

        // A plain tap both opens the viewer and counts a view on that row only.
        row(list, 0).performClick();
        waitFor("the viewer", () -> settle() && holder() instanceof fullImageFragment);
        waitFor("viewCounts 1 on the backend", () -> row(ids.get(0)).optInt("viewCounts") == 1);
        // optInt gives 0 when the column is absent, so an unviewed row passes whether or not it
        // has the column.
        assertEquals(0, row(ids.get(1)).optInt("viewCounts"));
    }

    @Test
    public void signedOutAReportCountsOncePerUserAndTheSecondSaysAlreadyReported() {
        List<String> ids = seedRows(1);
        RecyclerView list = openCategory(1);

        // The first report runs while signed out and must leave an anonymous user linked as
        // current user.
        report(list);
        assertEquals("Image Reported", ShadowToast.getTextOfLatestToast());
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        // Both sides of the single report must land: the row's count and the user's list of
        // reported ids.
        waitFor("reportCount 1 and the anonymous user's reportedResultIDs",
                () -> row(ids.get(0)).optInt("reportCount") == 1
                        && userIds("reportedResultIDs").equals(Collections.singletonList(ids.get(0))));

        // The same user reporting again is refused, seen only through the toast text.
        report(list);
        assertEquals("Already reported this image", ShadowToast.getTextOfLatestToast());
        // A later save of the row (a like) must not carry a second report with it.
        row(list, 0).findViewById(R.id.like_icon_parent).performClick();
        // Waiting for the like proves a later save of the row happened, after which reportCount
        // must still be 1.
        waitFor("the like saved", () -> row(ids.get(0)).optInt("likeCount") == 1);
        assertEquals(1, row(ids.get(0)).optInt("reportCount"));
    }

    // ---- helpers ----

    /** Saves n SearchResult rows in this test's category; returned in the list's order. */
    private List<String> seedRows(int n) {
        // One uploaded 40x60 image serves as both full image and thumbnail of every row, matching
        // the ThumbnailWidth and ThumbnailHeight written below.
        String png = uploadPng("actions-" + suffix + ".png", 0x3366cc, 40, 60);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The JSON is built by concatenation; suffix and i are plain alphanumerics, so no
            // escaping is needed.
            JSONObject row = rest("POST", "/classes/SearchResult", "{\"CategoryID\":" + categoryId
                    + ",\"ImageLink\":\"" + png + "\",\"ThumbnailLink\":\"" + png + "\",\"ThumbnailWidth\":40,"
                    + "\"ThumbnailHeight\":60,\"ImageTitle\":\"image" + i + "\",\"userName\":\"user" + i + suffix
                    + "\",\"pageNumber\":" + i + "}");
            // The objectId comes from the POST response and identifies the row in later REST
            // reads.
            ids.add(row.optString("objectId"));
        }
        return ids;
    }

    /** Starts MainActivity, opens this test's category and returns its All Results list once filled. */
    private RecyclerView openCategory(int rows) {
        // A fresh activity per call, kept in main so holder() and openFavourites act on it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showCategory(main, categoryId, "Actions " + suffix);
        // The category page is a HomeFragment in the holder with an ItemFragment among its
        // children; the wait lasts until that child has a view.
        waitFor("the category page", () -> settle() && holder() instanceof HomeFragment && itemFragment() != null);
        RecyclerView list = itemFragment().getView().findViewById(R.id.searchItem_rv);
        // Waits for the last position to have a bound view holder as well as for the count,
        // because row() dereferences the holder without a check.
        waitFor(rows + " rows", () -> settle() && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    private RecyclerView openFavourites() {
        // Passing true fires the drawer's selection listener, as a user tap would.
        main.mDrawerResult.setSelection(R.id.favourite, true);
        waitFor("the favourites list", () -> settle() && holder() instanceof ItemFragment);
        // Here the ItemFragment sits directly in the holder, unlike the category page where it is
        // a child of HomeFragment.
        return holder().getView().findViewById(R.id.searchItem_rv);
    }

    private void report(RecyclerView list) {
        row(list, 0).performLongClick();
        settle();
        clickSheetItem((BottomSheet) ShadowDialog.getLatestDialog(), R.id.report_image);
        settle();
    }

    private static void clickSheetItem(BottomSheet sheet, int itemId) {
        // Locates the sheet's grid inside its dialog window.
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                // GridView keeps children only for visible items, so the child index is the
                // adapter position minus the first visible position.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached when no grid entry is a MenuItem with that id.
        throw new AssertionError("no sheet item " + itemId);
    }

    private Fragment holder() {
        // The fragment currently in the R.id.holder container, or null while none is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.holder);
    }

    private ItemFragment itemFragment() {
        // Returns the first child ItemFragment whose view exists, null while none has been
        // created.
        for (Fragment f : holder().getChildFragmentManager().getFragments()) {
            if (f instanceof ItemFragment && f.getView() != null) {
                return (ItemFragment) f;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static JSONObject row(String objectId) {
        // A fresh backend read, so polling sees each save as soon as it lands.
        return rest("GET", "/classes/SearchResult/" + objectId, null);
    }

    /** The ids in the current user's column on the backend; none while the anonymous user is unsaved. */
    private static List<String> userIds(String column) {
        ParseUser user = ParseUser.getCurrentUser();
        List<String> ids = new ArrayList<>();
        // An anonymous user not yet saved has no objectId, so the list is empty and callers
        // polling for a size keep waiting.
        if (user.getObjectId() == null) {
            return ids;
        }
        JSONArray array = rest("GET", "/users/" + user.getObjectId(), null).optJSONArray(column);
        // A missing column gives a null array, treated as no ids.
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    /** Lets the UI run 50 ms of animations, layout passes and posted work. */
    private static boolean settle() {
        // Advances the paused main looper's clock by 50 ms and runs every message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Always true, so it can be chained with && in a waitFor condition.
        return true;
    }
}
