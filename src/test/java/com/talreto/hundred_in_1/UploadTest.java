/*
 * Tests the My Images list and AddImage's pick, crop and upload flow against the Parse test
 * backend under Robolectric. Helpers sign in a fresh user, seed ImageToApprove rows over REST and
 * read the server's rows back for comparison with the ids in the list adapter. pickAndCrop drives
 * AddImage through the picker result and a real CropImageActivity run, so the upload tests start
 * from an actually cropped file. The upload tests then check the stored record, the image and
 * thumbnail sizes, and the refusals for oversized or unsupported images. The shared helpers for
 * users, the main screen and idling come from AccountsTest.
 */
package com.talreto.hundred_in_1;

import static com.talreto.hundred_in_1.AccountsTest.click;
import static com.talreto.hundred_in_1.AccountsTest.createUser;
import static com.talreto.hundred_in_1.AccountsTest.openMyImages;
import static com.talreto.hundred_in_1.AccountsTest.startMain;
import static com.talreto.hundred_in_1.AccountsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.talreto.hundred_in_1.Activity.AddImage;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Adapter.AddedNewAdapter;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** My Images (the user's uploads) and AddImage (pick, crop, upload). */
public class UploadTest extends BackendTest {

    /**
     * Set by signInNewUser. It scopes addRow and serverRows to the signed-in user.
     */
    private String userId;

    /** Creates a user (kept in userId) and signs in as them. */
    private void signInNewUser(String id) {
        userId = createUser("up_" + id, "up_" + id + "@example.com", "pw" + id).optString("objectId");
        ParseUser.logInInBackground("up_" + id, "pw" + id);
        // The current user stays anonymous until the login completes, so the wait ends only when
        // the new user is signed in.
        waitFor("signed in", () -> !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    private static String addRow(String userId) {
        // Approved 0 marks a row as not yet approved, matching what an upload creates.
        return rest("POST", "/classes/ImageToApprove", "{\"UserUploaded\":{\"__type\":\"Pointer\",\"className\":\"_User\","
                + "\"objectId\":\"" + userId + "\"},\"Approved\":0}").optString("objectId");
    }

    /** The user's ImageToApprove rows on the server, newest first. */
    private JSONArray serverRows() throws Exception {
        // The pointer filter is URL-encoded because it goes into the query string. Sorting by
        // -createdAt puts the newest row first.
        String where = URLEncoder.encode("{\"UserUploaded\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + userId + "\"}}", "UTF-8");
        return rest("GET", "/classes/ImageToApprove?order=-createdAt&where=" + where, null).getJSONArray("results");
    }

    private static List<String> shownIds(View myImages) {
        RecyclerView list = myImages.findViewById(R.id.searchItem_rv);
        List<String> ids = new ArrayList<>();
        // The ids come from the adapter's data rather than from the views, so rows not yet laid
        // out are counted too.
        for (ImageToApprove row : ((AddedNewAdapter) list.getAdapter()).getmValues()) {
            ids.add(row.getObjectId());
        }
        return ids;
    }

    /** Writes a JPEG (or PNG) of random pixels. */
    private static File image(File file, int width, int height, String format) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes the pixels repeatable for a given size. Random pixels also
        // compress poorly, which keeps file sizes large.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, format, file);
        return file;
    }

    /** Opens AddImage from the FAB, picks the uri in the picker and runs the crop screen on it. */
    private static AddImage pickAndCrop(MainActivity main, Uri picked) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        click(home.getView().findViewById(R.id.fab));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AddImage.class.getName(), open.getComponent().getClassName());
        AddImage addImage = Robolectric.buildActivity(AddImage.class, open).setup().get();

        // Tapping the image area starts the picker for a result. The test answers that request
        // with the picked uri.
        click(addImage.findViewById(R.id.imgLayout));
        ShadowActivity.IntentForResult pick = shadowOf(addImage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(addImage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(addImage).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is created for real and sets its result during create, so it is read
        // without a user action.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(addImage).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Runs the work AddImage posts after the crop result, such as the size check and the
        // preview.
        AccountsTest.idle();
        return addImage;
    }

    @Test
    public void afterALoginOnTheBusMyImagesListsTheUsersUploadsNewestFirstTwentyAPage() throws Exception {
        String id = unique();
        String user = createUser("up_" + id, "up_" + id + "@example.com", "pw" + id).getString("objectId");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            // Each new row is put at the front, so the list ends up newest first, like the
            // server's order.
            rows.add(0, addRow(user));
        }
        // A row owned by another user must not appear in this user's list.
        addRow(createUser("other_" + id, "other_" + id + "@example.com", "pw" + id).getString("objectId"));

        MainActivity main = startMain();
        View mine = openMyImages(main).getView();
        // Before login, My Images shows its login layout.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.loginLayout).getVisibility());
        ParseUser.logInInBackground("up_" + id, "pw" + id);
        waitFor("signed in", () -> !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        // My Images reloads when a ParseUser is posted on the bus, not when the login itself
        // happens.
        HundredIn1Application.getBus().post(ParseUser.getCurrentUser());
        waitFor("first page", () -> shownIds(mine).size() > 0);

        assertEquals(View.GONE, mine.findViewById(R.id.loginLayout).getVisibility());
        // The first page holds 20 rows, the 20 newest, so the oldest of the 21 is left out.
        assertEquals(rows.subList(0, 20), shownIds(mine));

        RecyclerView list = mine.findViewById(R.id.searchItem_rv);
        // Scrolling to the last row triggers the next page, which brings the 21st row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("second page", () -> shownIds(mine).size() == 21);
        assertEquals(rows, shownIds(mine));
    }

    @Test
    public void emptyMyImagesOffersAnUploadThatOpensAddImage() {
        signInNewUser(unique());
        MainActivity main = startMain();
        View mine = openMyImages(main).getView();
        View empty = mine.findViewById(R.id.error_view);
        waitFor("no images view", () -> empty.getVisibility() == View.VISIBLE);

        // On an empty list, the error view's retry button starts AddImage instead of retrying the
        // load.
        click(mine.findViewById(R.id.error_view_retry));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AddImage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myImagesStopsLoadingAndShowsTheErrorViewWhenTheServerCannotBeReached() {
        signInNewUser(unique());
        connectParseTo("http://127.0.0.1:9/parse/"); // nothing listens there
        MainActivity main = startMain();
        View mine = openMyImages(main).getView();
        // Both conditions are required so that the spinner is shown to stop when the error
        // appears.
        waitFor("the error view", () -> mine.findViewById(R.id.error_view).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void uploadSavesImageThumbnailAndRecordThenShowsItFirstInMyImages() throws Exception {
        String id = unique();
        signInNewUser(id);
        // An earlier upload, so the test can check that the new one is placed above it.
        String older = addRow(userId);
        MainActivity main = startMain();
        View mine = openMyImages(main).getView();
        waitFor("existing upload listed", () -> shownIds(mine).size() == 1);

        File picked = image(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick.jpg"), 400, 300, "jpg");
        AddImage addImage = pickAndCrop(main, Uri.fromFile(picked));
        assertNotNull(((ImageView) addImage.findViewById(R.id.imgUpload)).getDrawable());
        click(addImage.findViewById(R.id.btnUpload));
        waitFor("upload finishes", addImage::isFinishing);

        JSONArray saved = serverRows();
        // The older row plus the new upload. Index 0 is the new one because of the newest-first
        // order.
        assertEquals(2, saved.length());
        JSONObject row = saved.getJSONObject(0);
        assertEquals(0, row.getInt("Approved"));
        assertEquals("up_" + id, row.getString("UserName"));
        assertEquals(400, row.getInt("ImageWidth"));
        assertEquals(300, row.getInt("ImageHeight"));
        // The thumbnail is one fifth of each side: 400 by 300 becomes 80 by 60.
        assertEquals(80, row.getInt("ThumbnailWidth"));
        assertEquals(60, row.getInt("ThumbnailHeight"));
        // Both files are downloaded from their stored URLs to check the stored pixels, not just
        // the recorded sizes.
        BufferedImage large = ImageIO.read(new URL(row.getJSONObject("LargeImage").getString("url")));
        BufferedImage thumb = ImageIO.read(new URL(row.getJSONObject("Thumbnail").getString("url")));
        assertEquals(400, large.getWidth());
        assertEquals(300, large.getHeight());
        assertEquals(80, thumb.getWidth());
        assertEquals(60, thumb.getHeight());

        // AddImage posts the record on the bus; My Images shows it on top
        String uploaded = row.getString("objectId");
        waitFor("upload on top of My Images", () -> shownIds(mine).size() == 2 && uploaded.equals(shownIds(mine).get(0)));
        assertEquals(older, shownIds(mine).get(1));
    }

    @Test
    public void aCroppedImageOver3MbIsRefusedAndNothingUploads() throws Exception {
        signInNewUser(unique());
        MainActivity main = startMain();
        // A 2200 by 2200 JPEG of random pixels is over the 3 MB limit named in the toast.
        File picked = image(new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.jpg"), 2200, 2200, "jpg");
        AddImage addImage = pickAndCrop(main, Uri.fromFile(picked));
        assertEquals("Please select image of size less than 3 MB", ShadowToast.getTextOfLatestToast());

        click(addImage.findViewById(R.id.btnUpload));
        // The refused image is not kept, so the upload button reports that nothing is selected.
        assertEquals("No image selected.", ShadowToast.getTextOfLatestToast());
        assertFalse(addImage.isFinishing());
        assertEquals(0, serverRows().length());
    }

    @Test
    public void anImageOtherThanJpegOrPngIsRefusedAtUpload() throws Exception {
        signInNewUser(unique());
        MainActivity main = startMain();
        // A WEBP picked through a content provider: the crop keeps the format and names the file
        // .webp. (Robolectric's legacy graphics read and write PNG bytes in place of WEBP.)
        File picked = image(new File(Environment.getExternalStorageDirectory(), "pick.webp"), 300, 200, "png");
        Uri uri = FileProvider.getUriForFile(main, "com.talreto.hundred_in_1.provider", picked);
        // The provider derives the type from the .webp extension, and that is the type AddImage
        // checks at upload.
        assertEquals("image/webp", main.getContentResolver().getType(uri));
        AddImage addImage = pickAndCrop(main, uri);

        click(addImage.findViewById(R.id.btnUpload));
        assertEquals("Only JPEG & PNG supported.", ShadowToast.getTextOfLatestToast());
        assertFalse(addImage.isFinishing());
        assertEquals(0, serverRows().length());
    }
}
