/*
 * Start-up screen that records launch statistics, stops the app behind a non-dismissable update
 * dialog once the current version's end date has passed, and otherwise starts background set-up
 * after a short delay. After a 300 ms timer it creates local categories, starts fetches, ads and
 * tracking, starts a query to preload thumbnails for the all-category feed, then opens
 * MainActivity and closes itself. The background work is only started here; MainActivity opens
 * without waiting for any of it to finish.
 */
package com.talreto.hundred_in_1.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;

import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class loadingActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        // The saved flag is copied into a static field on the application class, so other screens
        // read it from there instead of from preferences.
        HundredIn1Application.sManuallySet = Utility.getPreference(this).getBoolean("VIEW_MANUALLY_SET", false);
        int appStartsCount = Utility.getPreference(this).getInt("PREFERENCE_APP_STARTS_COUNT", 0);
        // The launch counter goes up by one on every start, e.g. 0 becomes 1 on the first launch.
        Utility.setPreference(this, "PREFERENCE_APP_STARTS_COUNT", appStartsCount + 1);
        Utility.setPreference(this, "PREFERENCE_JUST_STARTED", true);
        setContentView(R.layout.activity_loading);
        long currentVersionEndDate = Utility.getCurrentVersionEndDate(this);
        long currentDate = new Date().getTime();
        // An end date of 0 or less means no expiry, so the check only applies when a positive date
        // has already passed.
        if(currentVersionEndDate > 0 && currentVersionEndDate < currentDate){
            AlertDialog dialog = new AlertDialog.Builder(this, Utility.getDialogThemeRes(this)).setCancelable(false)
                    .setMessage(R.string.update_immediatly)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Utility.openAppsLink(Utility.getLatestVersionUpdateLink(loadingActivity.this), loadingActivity.this);
                        }
                    })
                    .setTitle(R.string.update_app).create();
            dialog.show();
            // Returning here means the timer below never starts, so the only way out of this
            // screen is the update button.
            return;
        }

        // The timer runs 300 ms with empty 100 ms ticks, so it serves only as a short delay before
        // onFinish.
        new CountDownTimer(300, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Utility.createLocalCategories(HundredIn1Application.getContext());

                HundredIn1Application.fetchIapItems();
                if (ParseUser.getCurrentUser() != null) {
                    ParseUser.getCurrentUser().fetchInBackground();
                }
                HundredIn1Application.initAdsPreference(true);
                Utility.downloadCategoryAsync(HundredIn1Application.getContext());
                HundredIn1Application.initializeTracker();
                HundredIn1Application.initAdManger();
                final ParseQuery<ParseSearchResult> query = Utility.getSearchResultParseQuery(true);

                // Results are sorted by pageNumber, and ties go newest first; only the first 20
                // are used, limited to the all-category ID.
                query.addAscendingOrder("pageNumber");
                query.addDescendingOrder("createdAt");
                query.setLimit(20);

                query.whereEqualTo("Category", loadingActivity.this.getString(R.string.allCategoryID));

                // Each result's thumbnail is loaded into the image loader with no listener, so the
                // images are only preloaded; on error nothing happens.
                query.findInBackground(new FindCallback<ParseSearchResult>() {
                    @Override
                    public void done(List<ParseSearchResult> objects, ParseException e) {
                        if (e == null) {
                            for (ParseSearchResult object : objects) {
                                ImageLoader.getInstance().loadImage(object.getThumbNailImageUrl(), null);
                            }
                        }
                    }
                });

                Utility.downloadOtherAppAsync(HundredIn1Application.getContext());
                Utility.setNetworkType(HundredIn1Application.getContext());
                // MainActivity starts right after the background calls begin, and finish() removes
                // this screen from the back stack.
                Intent intent = new Intent(loadingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }
}
