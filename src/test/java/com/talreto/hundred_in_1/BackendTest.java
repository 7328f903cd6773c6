package com.talreto.hundred_in_1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Models.AdControl;
import com.talreto.hundred_in_1.Models.Apps;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.Comment;
import com.talreto.hundred_in_1.Models.Iap;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.Utils.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Base of the tests that run the app under Robolectric against the local parse-server
 * (backend/backend.sh start). Rows are seeded over REST with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static final String SERVER = "http://127.0.0.1:1337/parse";

    /** Each test is a new start of the app: its static state begins as in a new process. */
    @Before
    public void resetAppState() throws Exception {
        // Material keeps one SnackbarManager for the JVM: a snackbar an earlier test left current
        // would hold back this test's snackbars until it is dismissed.
        Field snackbars = Snackbar.class.getClassLoader()
                .loadClass("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // FileProvider keeps each authority's roots in a static map, but every Robolectric test has
        // its own external storage directory: no roots are remembered from an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MainActivity.sIDtoCategories.clear();
        MainActivity.sLastRequestedDownloadedItem = null;
        HundredIn1Application.sManuallySet = false;
        HundredIn1Application.api17AndlLower = false;
        HundredIn1Application.isMobile = false;
        HundredIn1Application.initAdmobBanner = false;
        HundredIn1Application.isAppodealBannerLoaded = false;
        HundredIn1Application.isAdmobBannerLoaded = false;
        HundredIn1Application.initappodeal = false;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The first view of the type in the tree under view, depth first. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown TextView (or Button) with exactly this text under root, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a test's own category as the Categories tab does, with the category in the app's map:
     * its name keys the list's cache age. An unknown category would share the home lists' age and
     * could be served from the rows they pinned.
     */
    protected static void showCategory(MainActivity main, int categoryId, String name) {
        Category category = new Category();
        category.setCategoryID(categoryId);
        category.setCategoryName(name);
        Utility.getCategoryMap(main).put(categoryId, category);
        main.onListFragmentInteraction(category);
    }

    /** Parse as the app sets it up, on another server address. */
    protected static void connectParseTo(String server) {
        ParseTestReset.reset();
        for (Class<? extends ParseObject> c : Arrays.asList(Apps.class, Category.class, Comment.class,
                Iap.class, AdControl.class, ParseSearchResult.class, ImageToApprove.class)) {
            ParseObject.registerSubclass(c);
        }
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("hundredin1").clientKey("hundredin1-client-key")
                .server(server).maxRetries(0).enableLocalDataStore().build());
    }

    /** A REST call with the master key; returns the parsed JSON answer. */
    protected static JSONObject rest(String method, String path, String jsonBody) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "hundredin1");
            c.setRequestProperty("X-Parse-Master-Key", "hundredin1-master-key");
            if (jsonBody != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new JSONObject(read(c));
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /** Deletes every row of the classes (a class that does not exist yet is fine). */
    protected static void purge(String... classNames) {
        for (String className : classNames) {
            try {
                rest("DELETE", "/purge/" + className, null);
            } catch (AssertionError ignored) {
            }
        }
    }

    /** Uploads a solid-colour PNG and returns its file URL. */
    protected static String uploadPng(String name, int rgb, int width, int height) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/files/" + name).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("X-Parse-Application-Id", "hundredin1");
            c.setRequestProperty("X-Parse-Master-Key", "hundredin1-master-key");
            c.setRequestProperty("Content-Type", "image/png");
            try (OutputStream out = c.getOutputStream()) {
                out.write(png.toByteArray());
            }
            return new JSONObject(read(c)).getString("url");
        } catch (Exception e) {
            throw new AssertionError("upload " + name, e);
        }
    }

    private static String read(HttpURLConnection c) throws Exception {
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            if (code >= 400) {
                throw new AssertionError("HTTP " + code + ": " + body);
            }
            return body;
        }
    }
}
