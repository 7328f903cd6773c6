/*
 * Checks what happens to a seeded search result when it is downloaded, shared or set as wallpaper.
 * These actions are reached from the long-press bottom sheet or from the full-image viewer's
 * tap-bar menu. A pick mode, in which a tap returns the image to the caller, is covered too. Each
 * test posts one SearchResult row under a random category, opens that category with showCategory
 * and acts on its single row. Outcomes are read from the file expected at <objectId>.png in the
 * app data folder, the snackbar text and action, recorded intents, and a wallpaper shadow. Storage
 * permission is granted first, except where the request-and-wait path is tested.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Fragment.ItemFragment;
import com.talreto.hundred_in_1.Fragment.fullImageFragment;
import com.talreto.hundred_in_1.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Random;

/** Download, share and set as wallpaper; the gallery-picker mode. */
public class StorageActionsTest extends BackendTest {

    /**
     * nextInt(1_000_000_000) gives 0 to 999,999,999, so the id lies between 1001 and
     * 1,000,001,000. That is well inside int range and makes it unlikely another run's rows share
     * the category.
     */
    private final int categoryId = 1001 + new Random().nextInt(1_000_000_000);
    /**
     * Set by seed and used by savedFile and the share checks to derive the file name.
     */
    private String objectId;

    // ---- the jobs ----

    @Test
    public void downloadFromTheBottomSheetSavesThePngAndOffersOpen() {
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        seed(null);

        // openSheet long-presses the row and taps the sheet entry whose text is exactly
        // "Download".
        openSheet(main, "Download");

        // The snackbar must name this same path.
        File saved = savedFile(main);
        waitFor("download snackbar", () -> snackbarText(main) != null);
        assertTrue(saved.isFile() && saved.length() > 0);
        assertEquals("Downloaded at " + saved, snackbarText(main));
        snackbarAction(main, "Open").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The open intent must grant read access to the file's URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareFromTheViewerSendsTheFileThroughTheFileProvider() throws Exception {
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        seed(null);
        // A receiver for ACTION_SEND with image/png gives the share a target.
        addReceiver(main, Intent.ACTION_SEND, "image/png");

        tapBarItem(main, R.id.item_share);

        // peek leaves the intent queued, so getNextStartedActivity still returns it.
        waitFor("share chooser", () -> peekStarted(main) != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(main.getPackageName() + ".provider", stream.getAuthority());
        // Querying the content URI returns one row whose display name is <objectId>.png and whose
        // size equals the saved file's length, so the shared URI refers to the downloaded file.
        try (Cursor file = main.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(objectId + ".png", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(savedFile(main).length(), file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    /**
     * WallpaperStandIn takes the place of the framework wallpaper shadow and records the decoded
     * bitmap.
     */
    @Test
    @Config(shadows = WallpaperStandIn.class)
    public void setAsWallpaperWithNoSetAsAppWritesTheWallpaper() {
        // The bitmap is static and outlives a test, so it is cleared first.
        WallpaperStandIn.wallpaper = null;
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        seed(null);

        openSheet(main, "Set as wallpaper");

        waitFor("wallpaper snackbar", () -> snackbarText(main) != null);
        assertEquals(main.getString(R.string.success_to_set_wallPaper), snackbarText(main));
        // seed passes 40 to uploadPng, so a width of 40 shows this same image was written.
        assertEquals(40, WallpaperStandIn.wallpaper.getWidth());
        // With no app taking ACTION_ATTACH_DATA, no chooser is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @Config(shadows = WallpaperStandIn.class)
    public void setAsWallpaperHandsTheImageToASetAsAppWhenOneTakesIt() throws Exception {
        WallpaperStandIn.wallpaper = null;
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        seed(null);
        addReceiver(main, Intent.ACTION_ATTACH_DATA, "image/*");

        tapBarItem(main, R.id.item_set_wallpaper);

        waitFor("set-as chooser", () -> peekStarted(main) != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull(WallpaperStandIn.wallpaper);
    }

    @Test
    public void galleryPickerTapDownloadsTheImageAndReturnsIt() {
        grantStorage();
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        // An ACTION_PICK intent for images starts the activity in gallery mode, flagged by
        // sIsOpenAsGallery.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, pick).setup().get();
        assertTrue(main.sIsOpenAsGallery);
        seed(null);

        // In this mode a plain tap downloads the image and returns it, not opening the viewer.
        openCategoryRow(main).performClick();

        // The activity finishing marks the end. Its result must be OK with a data URI that grants
        // read access, the file must be saved, and the viewer must not be in the holder.
        waitFor("the picker to finish", main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertNotNull(shadowOf(main).getResultIntent().getData());
        assertTrue((shadowOf(main).getResultIntent().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(savedFile(main).isFile());
        assertNull(fragmentIn(main, fullImageFragment.class));
    }

    // ---- rules and error paths ----

    @Test
    public void withoutPermissionTheItemWaitsAndRunsOnlyOnceGranted() {
        // No permission is granted here, so the sheet action must wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        seed(null);

        openSheet(main, "Download");

        // The request uses code 98 for WRITE_EXTERNAL_STORAGE only.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(98, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The waiting item is kept in the static sLastRequestedDownloadedItem, and no progress
        // dialog starts yet.
        assertEquals(objectId, MainActivity.sLastRequestedDownloadedItem.getObjectId());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // A denied result leaves no progress dialog and no saved file.
        main.onRequestPermissionsResult(98, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(savedFile(main).exists());

        // Storage is granted before the granted result is delivered. The waiting item then
        // downloads, and the static slot ends null.
        grantStorage();
        main.onRequestPermissionsResult(98, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("download snackbar", () -> snackbarText(main) != null);
        assertEquals("Downloaded at " + savedFile(main), snackbarText(main));
        assertTrue(savedFile(main).isFile());
        assertNull(MainActivity.sLastRequestedDownloadedItem);
    }

    @Test
    public void aFailedDownloadFromTheViewerOffersRetry() {
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The full-image link points at a name no upload in this test creates, while the thumbnail
        // is the real PNG. So the row still lists, but the download from the viewer fails.
        seed(SERVER + "/files/hundredin1/missing-" + categoryId + ".png");

        tapBarItem(main, R.id.item_download);

        waitFor("failure snackbar", () -> snackbarText(main) != null);
        assertEquals("Download Failed", snackbarText(main));
        assertFalse(savedFile(main).exists());
        // The dialog showing before Retry is kept so the retry can be shown to open a new progress
        // dialog.
        Dialog first = ShadowDialog.getLatestDialog();
        snackbarAction(main, "Retry").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    // ---- helpers ----

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow cannot load on SDK 35 (it names the SDK 36
     * class android.app.wallpaper.WallpaperDescription): this one keeps the image set.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperStandIn {
        /**
         * Static so the test can read it after the activity's call; null until setStream decodes a
         * stream.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    /** A SearchResult row in this test's own category; imageLink null: a PNG uploaded now. */
    private void seed(String imageLink) {
        // One PNG is uploaded per seed. It serves as the thumbnail and, when imageLink is null, as
        // the full image too; CategoryID and userName carry the random id.
        String png = uploadPng("img" + categoryId + ".png", 0x3366CC, 40, 30);
        objectId = rest("POST", "/classes/SearchResult", "{\"CategoryID\":" + categoryId
                + ",\"ImageLink\":\"" + (imageLink == null ? png : imageLink)
                + "\",\"ThumbnailLink\":\"" + png + "\",\"reportCount\":0,\"userName\":\"u"
                + categoryId + "\"}").optString("objectId");
    }

    private File savedFile(MainActivity main) {
        // The expected download: <objectId>.png in the folder that getAppDataFolder gives for the
        // app name.
        return new File(Utility.getAppDataFolder(main.getString(R.string.app_name)), objectId + ".png");
    }

    private static void grantStorage() {
        // Granting on the application makes activities built afterwards see the permission; the
        // permission test calls this mid-test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Another app with an activity that takes the action for the MIME type. */
    private static void addReceiver(MainActivity main, String action, String type) throws Exception {
        // A component in another package, with a filter for the action, the DEFAULT category and
        // the MIME type, lets an implicit intent resolve to it.
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Receiver");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    private static Intent peekStarted(MainActivity main) {
        // Reads without removing, so waitFor can poll it.
        return shadowOf(main).peekNextStartedActivity();
    }

    /** Opens the test's category the way the category list does and returns its first row. */
    private View openCategoryRow(MainActivity main) {
        // After the category opens, the HomeFragment's child fragments are scanned and the last
        // ItemFragment found is used.
        showCategory(main, categoryId, "Test " + categoryId);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        ItemFragment items = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof ItemFragment) {
                items = (ItemFragment) f;
            }
        }
        assertNotNull(items);
        RecyclerView list = items.getView().findViewById(R.id.searchItem_rv);
        // The row loads asynchronously; the category must then hold exactly the one seeded row.
        waitFor("the seeded row", () -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        return list.getChildAt(0);
    }

    /** Long-presses the row and taps the bottom sheet's item with that title. */
    private void openSheet(MainActivity main, String title) {
        openCategoryRow(main).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // find locates the sheet's AdapterView in the dialog's view tree.
        AdapterView<?> grid = find(sheet.getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; i < grid.getCount(); i++) {
            // Each entry's view is built from the adapter, not taken from laid-out children.
            // performItemClick then fires the grid's listener with that view, its position and its
            // id.
            View item = grid.getAdapter().getView(i, null, grid);
            TextView text = find(item, TextView.class);
            if (text != null && title.contentEquals(text.getText())) {
                grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry's text matches the title.
        throw new AssertionError("no sheet item " + title);
    }

    /** Taps the row to open the viewer, opens its tap-bar menu and taps the item. */
    private void tapBarItem(MainActivity main, int itemId) {
        openCategoryRow(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment viewer = fragmentIn(main, fullImageFragment.class);
        assertNotNull(viewer);
        View item = viewer.getView().findViewById(itemId);
        // The item is hidden until the tap-bar menu opens, which also checks that the menu reveals
        // it.
        assertFalse(item.isShown());
        viewer.getView().findViewById(R.id.tapBarMenu).performClick();
        assertTrue(item.isShown());
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment fragmentIn(MainActivity main, Class<?> type) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        // Null when the holder is empty or holds another type.
        return type.isInstance(f) ? f : null;
    }

    private static String snackbarText(MainActivity main) {
        // Material's snackbar text view is looked up in the whole window. It is null while no
        // snackbar is attached, which the waits use as "not yet".
        TextView t = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static TextView snackbarAction(MainActivity main, String label) {
        TextView t = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        // Checks the action's label before returning it for a click.
        assertEquals(label, t.getText().toString());
        return t;
    }
}
