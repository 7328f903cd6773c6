/*
 * Robolectric tests of the comment screen, CommentFragment, covering the three ways to open it,
 * the list of an image's comments from the server and the local store, paging, pull-to-refresh,
 * the empty view and posting. Each test seeds a SearchResult row with a given commentCount and its
 * Comment rows over REST, may sign in a user created with the master key, starts MainActivity and
 * opens the screen through Utility.openCommentFragment or from an image list. The tests read the
 * rows by creating and binding new view holders through the adapter, so off-screen comments count
 * too. tall() pads a comment with 40 lines so that only a few rows fit the screen. The tag and
 * category id are drawn anew for each instance, keeping user names and rows apart from those of
 * other tests.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Fragment.CommentFragment;
import com.talreto.hundred_in_1.Fragment.ItemFragment;
import com.talreto.hundred_in_1.Fragment.LoginFragmentDialog;
import com.talreto.hundred_in_1.Fragment.fullImageFragment;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.ToggleItemViewHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Comments on an image (CommentFragment). */
public class CommentsTest extends BackendTest {

    /**
     * Base-36 nanoTime plus a random 0 to 999; it goes into the seeded user names, comment texts
     * and the signed-in user's name, so that each POST /users creates a new user.
     */
    private final String tag = Long.toString(System.nanoTime(), 36) + new Random().nextInt(1000);
    /**
     * Drawn from 1001 to 1,000,001,000, as in BrowseTest, so the category's image list holds only
     * this test's row.
     */
    private final int categoryId = 1001 + new Random().nextInt(1_000_000_000);

    // ---- opening the screen ----

    @Test
    public void aRowsCommentIconOpensTheCommentsWithTheDrawerLockedUntilBack() throws Exception {
        String image = seedImage(1);
        seedComment(image, "row comment " + tag, "ann");
        signIn(true); // a premium user gets the list rows, which carry the comment icon
        MainActivity main = start();
        RecyclerView rows = openCategory(main);
        // The icon sits in the first row of the premium user's list.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_icon_parent).performClick();

        CommentFragment comments = shownComments(main);
        waitFor("the comment", () -> texts(comments).equals(Collections.singletonList("row comment " + tag)));
        DrawerLayout drawer = main.mDrawerResult.getDrawerLayout();
        // While comments are shown, the navigation drawer is locked closed and the toggle shows no
        // drawer indicator.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(main.mDrawerResult.getActionBarDrawerToggle().isDrawerIndicatorEnabled());

        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.holder) instanceof CommentFragment);
        // Back must undo both the lock and the hidden indicator.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(main.mDrawerResult.getActionBarDrawerToggle().isDrawerIndicatorEnabled());
    }

    @Test
    public void theBottomSheetsCommentEntryOpensTheComments() throws Exception {
        String image = seedImage(1);
        seedComment(image, "sheet comment " + tag, "ann");
        MainActivity main = start();
        RecyclerView rows = openCategory(main);
        // A long click opens a bottom sheet dialog whose entries are laid out in a GridView.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = findView(sheet.getWindow().getDecorView(), GridView.class);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // The entries are MenuItems, and the comment entry is found by its item id, not by its
            // position.
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == R.id.comment_image) position = i;
        }
        assertTrue("a comment entry", position >= 0);
        // The click passes the view, the position and R.id.comment_image as the item id, as a real
        // tap on the grid does.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, R.id.comment_image);

        CommentFragment comments = shownComments(main);
        waitFor("the comment", () -> texts(comments).equals(Collections.singletonList("sheet comment " + tag)));
    }

    @Test
    public void theViewersCommentIconOpensTheComments() throws Exception {
        String image = seedImage(1);
        seedComment(image, "viewer comment " + tag, "ann");
        MainActivity main = start();
        RecyclerView rows = openCategory(main);
        // A tap on the row opens the full-screen viewer in the holder.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Fragment viewer = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        assertTrue(viewer instanceof fullImageFragment);
        viewer.getView().findViewById(R.id.comment_parent_full).performClick();

        CommentFragment comments = shownComments(main);
        waitFor("the comment", () -> texts(comments).equals(Collections.singletonList("viewer comment " + tag)));
    }

    // ---- the list ----

    @Test
    public void theListShowsOnlyTheImagesTopLevelCommentsNewestFirst() throws Exception {
        String image = seedImage(3);
        String first = seedComment(image, "first <i>one</i>", "ann");
        seedComment(image, "second", "bob");
        seedComment(image, "third", "cid");
        // A level-2 reply that points to the first comment must not be listed, and neither may the
        // other image's comment below.
        JSONObject reply = new JSONObject().put("articleId", image).put("comment", "a reply")
                .put("userName", "dan").put("level", 2).put("commentId", first);
        rest("POST", "/classes/Comment", reply.toString());
        seedComment(seedImage(1), "other image", "eve");

        MainActivity main = start();
        CommentFragment comments = open(main, image);
        waitFor("three comments", () -> texts(comments).size() == 3);
        // Newest first: the third comment on top. The <i> markup is rendered, so only its text
        // shows.
        assertEquals(Arrays.asList("third", "second", "first one"), texts(comments));
        // Position 2 is the oldest comment, and its posted line ends with " - ann", its author.
        assertTrue(posted(comments, 2).endsWith(" - ann"));
        assertEquals(View.GONE, comments.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void reopenedCommentsComeFromTheLocalStoreThenNewerOnesFromTheServer() throws Exception {
        String image = seedImage(2); // rows taller than the screen: no load-more at the list's end
        String older = seedComment(image, tall("older"), "ann");
        seedComment(image, tall("newer"), "bob");
        MainActivity main = start();
        // The row object is fetched once and reused, so the second open gets the count of 2 it
        // held at the first open.
        ParseSearchResult row = ParseQuery.getQuery(ParseSearchResult.class).get(image);
        CommentFragment comments = open(main, row);
        waitFor("two comments", () -> texts(comments).size() == 2);
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // The edit on the server must not show, because the stored comment is used on reopening.
        rest("PUT", "/classes/Comment/" + older, "{\"comment\":\"edited on the server\"}");
        seedComment(image, tall("newest"), "cid");
        // The server's count rises to 3 while the reused row object keeps 2.
        rest("PUT", "/classes/SearchResult/" + image, "{\"commentCount\":3}");
        CommentFragment again = open(main, row); // the row still holds the old count
        // the edited row keeps the stored text: it came from the local datastore
        waitFor("the newest on top", () -> texts(again).equals(Arrays.asList("newest", "newer", "older")));
    }

    @Test
    public void pullToRefreshBringsNewerComments() throws Exception {
        String image = seedImage(1);
        seedComment(image, "before", "ann");
        MainActivity main = start();
        CommentFragment comments = open(main, image);
        waitFor("the comment", () -> texts(comments).size() == 1);

        seedComment(image, "after", "bob");
        // The listener is called directly, and the newer comment must come from the server.
        SwipeRefreshLayout swipe = pullToRefresh(comments);
        waitFor("the newer comment on top", () -> texts(comments).equals(Arrays.asList("after", "before")));
        // The spinner must stop once the comments are in.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theCommentsOfAnImageDeletedOnTheServerStillLoadAndRefresh() throws Exception {
        String image = seedImage(1);
        seedComment(image, "kept", "ann");
        MainActivity main = start();
        ParseSearchResult row = ParseQuery.getQuery(ParseSearchResult.class).get(image);
        rest("DELETE", "/classes/SearchResult/" + image, null); // fetching the image now fails
        // The screen is given the row fetched before the delete, so it opens even though the image
        // is gone.
        CommentFragment comments = open(main, row);
        waitFor("the comment", () -> texts(comments).equals(Collections.singletonList("kept")));

        seedComment(image, "newer", "bob");
        pullToRefresh(comments);
        waitFor("the newer comment on top", () -> texts(comments).equals(Arrays.asList("newer", "kept")));
        // Two comments kept locally against the image's count of one: the image is fetched again.
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of real time pass with the looper running, so the failed refetch is handled
        // before the check below.
        waitFor("the image's fetch to fail", () -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList("newer", "kept"), texts(comments));
    }

    @Test
    public void loadMoreBringsTheNextFive() throws Exception {
        String image = seedImage(12);
        List<String> newestFirst = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            seedComment(image, tall("c" + i), "ann");
            // Inserting at the front gives the newest-first order c12, c11, ..., c1.
            newestFirst.add(0, "c" + i);
        }
        MainActivity main = start();
        ParseSearchResult row = ParseQuery.getQuery(ParseSearchResult.class).get(image);
        CommentFragment first = open(main, row); // the server's answer is kept locally
        waitFor("all comments", () -> texts(first).size() == 12);
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();

        CommentFragment comments = open(main, row);
        // Reopened, the screen shows only five comments from the local store as its first page.
        waitFor("the local first page", () -> texts(comments).size() == 5);
        RecyclerView list = comments.getView().findViewById(R.id.recycler_view);
        // Showing row 4, the last of the five, loads c7 to c3, so newestFirst.subList(0, 10) is
        // matched.
        list.scrollToPosition(4);
        waitFor("the next five", () -> texts(comments).size() == 10);
        assertEquals(newestFirst.subList(0, 10), texts(comments));
        list.scrollToPosition(9);
        // Only c2 and c1 are left. The item count of 12 shows that the load-more footer, an extra
        // item that texts skips, is gone.
        waitFor("the rest, footer gone", () -> texts(comments).size() == 12
                && list.getAdapter().getItemCount() == 12);
        assertEquals(newestFirst, texts(comments));
    }

    @Test
    public void anImageWithoutCommentsShowsTheEmptyView() throws Exception {
        String image = seedImage(0);
        MainActivity main = start();
        CommentFragment comments = open(main, image);
        View empty = comments.getView().findViewById(R.id.empty);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No comments yet", ((TextView) empty).getText().toString());
        // With no comments the list gets no adapter at all, which is why texts checks for a null
        // adapter.
        assertNull(((RecyclerView) comments.getView().findViewById(R.id.recycler_view)).getAdapter());
    }

    // ---- posting ----

    @Test
    public void postingSavesTheFormattedTextRaisesTheCountAndShowsItOnTop() throws Exception {
        String image = seedImage(1);
        seedComment(image, "earlier", "someone");
        ParseUser user = signIn(false);
        MainActivity main = start();
        CommentFragment comments = open(main, image);
        waitFor("the comment", () -> texts(comments).size() == 1);

        EditText box = comments.getView().findViewById(R.id.edit_comment);
        // The input covers emphasis with asterisks, an ampersand, a line break and a URL with an
        // upper-case host.
        box.setText("a *b* & c\nsee http://Example.com/x");
        comments.getView().findViewById(R.id.send_comment).performClick();
        waitFor("the new comment on top", () -> texts(comments).size() == 2);

        // The saved form: *b* becomes <i>b</i>, & becomes &amp;, the line break becomes <br>, and
        // the URL becomes a link with the host lower-cased in href while its text keeps the typed
        // form.
        String html = "a <i>b</i> &amp; c<br>see <a href='http://example.com/x'>http://Example.com/x</a>";
        // The saved comment is found on the server by this image and this user's id.
        JSONObject saved = rest("GET", "/classes/Comment?where=" + java.net.URLEncoder.encode(
                "{\"articleId\":\"" + image + "\",\"userId\":\"" + user.getObjectId() + "\"}", "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals(html, saved.getString("comment"));
        assertEquals(user.getUsername(), saved.getString("userName"));
        assertEquals(1, saved.getInt("level"));
        // The image's count goes from the seeded 1 to 2.
        assertEquals(2, rest("GET", "/classes/SearchResult/" + image, null).getInt("commentCount"));

        assertEquals(Arrays.asList("a b & c\nsee http://Example.com/x", "earlier"), texts(comments));
        TextView own = postedView(comments, 0), other = postedView(comments, 1);
        // Only the signed-in user's own comment is shown in bold.
        assertTrue(bold(own)); // the user's own comment
        assertFalse(bold(other));
        // After a successful send the box is emptied and enabled again.
        assertEquals("", box.getText().toString());
        assertTrue(box.isEnabled());
        assertTrue(ShadowToast.showedToast("Comment posted"));
    }

    @Test
    public void sendIsRefusedWhenSignedOutAnonymousOrEmpty() throws Exception {
        String image = seedImage(0);
        MainActivity main = start();
        CommentFragment comments = open(main, image);
        EditText box = comments.getView().findViewById(R.id.edit_comment);
        View send = comments.getView().findViewById(R.id.send_comment);
        box.setText("hello");

        send.performClick(); // signed out: the anonymous user
        idle();
        assertEquals("Please log in to continue", snackbarText(main));
        // The snackbar's LOGIN action opens the login dialog under the tag "login".
        main.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // Five seconds of clock let the snackbar finish leaving the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the snackbar goes
        assertNull(main.getWindow().getDecorView().findViewById(R.id.snackbar_text));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginFragmentDialog);
        ((LoginFragmentDialog) main.getSupportFragmentManager().findFragmentByTag("login")).dismiss();
        idle();

        // No toast at all means neither the posted nor the failed message was shown.
        assertNull(ShadowToast.getLatestToast()); // nothing was sent

        signIn(false);
        box.setText("");
        // Once signed in, an empty box is refused with a toast, and no Comment row reaches the
        // server.
        send.performClick();
        idle();
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rest("GET", "/classes/Comment?where=" + java.net.URLEncoder.encode(
                "{\"articleId\":\"" + image + "\"}", "UTF-8"), null).getJSONArray("results").length());
    }

    @Test
    public void aFailedSaveKeepsTheTextAndSaysSo() throws Exception {
        String image = seedImage(0);
        signIn(false);
        MainActivity main = start();
        CommentFragment comments = open(main, image);
        rest("DELETE", "/classes/SearchResult/" + image, null); // the count can no longer be saved

        EditText box = comments.getView().findViewById(R.id.edit_comment);
        box.setText("lost words");
        comments.getView().findViewById(R.id.send_comment).performClick();
        // The failure shows up as a toast, so the test polls the latest toast text.
        waitFor("the failure", () -> "Could not post your comment".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the text stays in the box and both the box and the send button are usable
        // again.
        assertEquals("lost words", box.getText().toString());
        assertTrue(box.isEnabled());
        assertEquals(View.VISIBLE, comments.getView().findViewById(R.id.send_comment).getVisibility());
    }

    // ---- helpers ----

    private String seedImage(int commentCount) throws Exception {
        // The row has no ThumbnailLink; only the fields that the comment screen reads are set.
        JSONObject row = new JSONObject().put("CategoryID", categoryId).put("userName", "u" + tag)
                .put("commentCount", commentCount).put("reportCount", 0);
        return rest("POST", "/classes/SearchResult", row.toString()).getString("objectId");
    }

    private String seedComment(String image, String text, String userName) throws Exception {
        // Level 1 marks a top-level comment; the screen lists only these.
        JSONObject row = new JSONObject().put("articleId", image).put("comment", text)
                .put("userName", userName).put("level", 1);
        return rest("POST", "/classes/Comment", row.toString()).getString("objectId");
    }

    /** A comment whose row is taller than the screen. */
    private static String tall(String text) {
        StringBuilder html = new StringBuilder(text);
        // Forty "<br>." lines make the rendered row taller than the screen; texts cuts each text
        // at its first "\n.".
        for (int i = 0; i < 40; i++) html.append("<br>.");
        return html.toString();
    }

    private ParseUser signIn(boolean premium) throws Exception {
        String name = "commenter" + tag;
        // The master key lets the user be created with its premium field set, and logIn makes it
        // the current user.
        rest("POST", "/users", new JSONObject().put("username", name).put("password", "pw")
                .put("premium", premium).toString());
        return ParseUser.logIn(name, "pw");
    }

    /** Calls the list's refresh listener, as a pull-down does. */
    private static SwipeRefreshLayout pullToRefresh(CommentFragment comments) throws Exception {
        // The listener is read by reflection from the private mListener and called directly, so no
        // spinner animation is needed.
        SwipeRefreshLayout swipe = comments.getView().findViewById(R.id.swipe_layout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // setup takes the activity through create, start and resume, and idle then runs the work
        // it posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static CommentFragment open(MainActivity main, String image) throws Exception {
        return open(main, ParseQuery.getQuery(ParseSearchResult.class).get(image));
    }

    private static CommentFragment open(MainActivity main, ParseSearchResult image) {
        // The fragment is shown in the holder, and shownComments idles and then checks which
        // fragment is there.
        Utility.openCommentFragment(main, image);
        return shownComments(main);
    }

    private static CommentFragment shownComments(MainActivity main) {
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        assertTrue("comments shown, not " + shown, shown instanceof CommentFragment);
        return (CommentFragment) shown;
    }

    /** Opens this test's category (as the toolbar spinner does) and waits for its image row. */
    private RecyclerView openCategory(MainActivity main) {
        // showCategory puts the category in the app's map before opening it, so its list keeps a
        // cache age of its own.
        showCategory(main, categoryId, "Comments " + categoryId);
        idle();
        ItemFragment images = findFragment(main.getSupportFragmentManager(), ItemFragment.class);
        assertNotNull(images);
        RecyclerView rows = images.getView().findViewById(R.id.searchItem_rv);
        // The row must be laid out as well as in the adapter, since the tests click its views.
        waitFor("the image row", () -> rows.getAdapter().getItemCount() > 0
                && rows.findViewHolderForAdapterPosition(0) != null);
        return rows;
    }

    private static <T extends Fragment> T findFragment(FragmentManager fm, Class<T> type) {
        // Depth first: each top-level fragment is checked before the fragments it holds.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = findFragment(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Binds every comment row through the screen's adapter and returns the first line of each. */
    private static List<String> texts(CommentFragment comments) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = comments.getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The null check covers the empty view, where the list gets no adapter.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ToggleItemViewHolder row = row(list, i);
            // Any other view type, such as the load-more footer, is skipped.
            if (row == null) continue;
            String text = row.mContentTextView.getText().toString();
            // A tall() comment renders as "text\n.\n.", so its first line ends at the first "\n.";
            // for a short text indexOf gives -1 and the whole text is kept.
            int filler = text.indexOf("\n."); // see tall()
            texts.add(filler > 0 ? text.substring(0, filler) : text);
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static ToggleItemViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound on every call, whatever is laid out, so any position
        // can be read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        if (!(holder instanceof ToggleItemViewHolder)) return null;
        adapter.bindViewHolder(holder, position);
        return (ToggleItemViewHolder) holder;
    }

    private static TextView postedView(CommentFragment comments, int position) {
        return row((RecyclerView) comments.getView().findViewById(R.id.recycler_view), position).mPostedTextView;
    }

    private static boolean bold(TextView view) {
        Typeface face = view.getTypeface();
        // Bold counts either as a bold typeface style or as fake-bold text on the paint.
        return (face != null && (face.getStyle() & Typeface.BOLD) != 0) || view.getPaint().isFakeBoldText();
    }

    private static String posted(CommentFragment comments, int position) {
        return postedView(comments, position).getText().toString();
    }

    private static String snackbarText(MainActivity main) {
        TextView text = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertNotNull("a snackbar", text);
        // The snackbar must carry the LOGIN action, which the sign-in test then clicks.
        assertEquals("LOGIN", ((TextView) main.getWindow().getDecorView().findViewById(R.id.snackbar_action))
                .getText().toString());
        return text.getText().toString();
    }
}
