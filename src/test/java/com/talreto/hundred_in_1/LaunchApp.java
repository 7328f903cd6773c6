/*
 * Launches loadingActivity, runs one second of main-looper time, then starts MainActivity with the
 * intent loadingActivity started. It then alternates 100 ms of looper time with 100 ms of real
 * sleep for launch.seconds seconds, default 5, so work on other threads can finish and post its
 * results. Last it prints the visible texts depth first and draws the decor view into a bitmap
 * written as PNG to launch.screenshot, default target/screenshots/main.png.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Activity.loadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: the README's start command. Starts the launcher activity under Robolectric against
 * the local backend, follows it to MainActivity, prints the texts on the screen and writes a PNG
 * screenshot. Run with scripts/run-app.sh.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends BackendTest {

    @Test
    public void launch() throws Exception {
        Activity loading = Robolectric.buildActivity(loadingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The intent recorded by the activity's startActivity; null when it started none.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull("loadingActivity opened nothing (expired version?)", next);
        // Built from that intent so MainActivity gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The default of 5 seconds gives about 25 rounds, since each takes at least 200 ms of wall
        // time.
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives other threads time to run; idling the looper alone never waits
            // for them.
            Thread.sleep(100);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("Texts on the screen of " + main.getClass().getSimpleName() + ":");
        printTexts(root);
        // Throws IllegalArgumentException if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory.
        File png = new File(System.getProperty("launch.screenshot", "target/screenshots/main.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
