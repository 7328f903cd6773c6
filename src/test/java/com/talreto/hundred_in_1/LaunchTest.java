/*
 * Starts the app the way the launcher would and checks both outcomes of the launch screen. In a
 * normal start, the stored start counter is bumped. Main-looper time is then advanced so the
 * screen's posted hand-off runs. The captured intent is replayed into MainActivity, whose home
 * fragment must show four tabs and one list row per category. In the second test, a version end
 * date stored in the past leaves a non-cancelable alert on screen. The launch screen then neither
 * starts another activity nor finishes.
 */
package com.talreto.hundred_in_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Activity.loadingActivity;
import com.talreto.hundred_in_1.Fragment.HomeFragment;
import com.talreto.hundred_in_1.Utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LaunchTest extends BackendTest {

    @Test
    public void launchCountsTheStartAndOpensTheHomeScreen() {
        Activity loading = Robolectric.buildActivity(loadingActivity.class).setup().get();
        // setup() runs create, start and resume, so the counter is already 1 on the fresh
        // preferences of this test; 0 is only the read default.
        assertEquals(1, Utility.getPreference(loading).getInt("PREFERENCE_APP_STARTS_COUNT", 0));
        // Advancing one second of paused looper time runs work the launch screen posted for later,
        // which is what starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        // Replaying the captured intent starts MainActivity with exactly what the launch screen
        // sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.holder);
        assertTrue(home instanceof HomeFragment);
        TabLayout tabs = home.getView().findViewById(R.id.tab_layout);
        String[] titles = {"Categories", "Trending", "Latest", "My Images"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // Posted work must finish before the category adapter is filled and can be compared with
        // the string array.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = home.getView().findViewById(R.id.list);
        String[] names = main.getResources().getStringArray(R.array.category);
        assertEquals(names.length, categories.getAdapter().getItemCount());
    }

    @Test
    public void aPassedVersionEndDateBlocksTheStartWithTheUpdateDialog() {
        Activity app = Robolectric.setupActivity(Activity.class);
        // The key is the end-date preference name plus "_11", and the value lies one second in the
        // past.
        Utility.setPreference(app, app.getString(R.string.pref_current_ver_end_date) + "_11",
                System.currentTimeMillis() - 1000);

        Activity loading = Robolectric.buildActivity(loadingActivity.class).setup().get();
        // Two seconds is more than the normal start needed, so a null next intent shows the start
        // was held back, not just late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertFalse(loading.isFinishing());
    }
}
