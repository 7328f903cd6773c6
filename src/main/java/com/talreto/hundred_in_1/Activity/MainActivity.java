/*
 * Builds the main screen in onCreate: it reads the launching intent, builds the drawer and the
 * toolbar spinner, puts the home screen in the holder on a fresh start, checks the update feed and
 * starts the notification alarm. Fragments call back through the two listener interfaces. Those
 * callbacks and the drawer open screens through openFragment, which adds each one to the back
 * stack. The static fields are shared with other code: the tapped image list goes into
 * sContextItems before the full image screen opens, and a pending storage item waits in
 * sLastRequestedDownloadedItem until a permission result arrives. Each resume shows the server's
 * info dialog once per version and the bottom banner.
 */
package com.talreto.hundred_in_1.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.talreto.hundred_in_1.Adapter.AboutFragmentViewAdapter;
import com.talreto.hundred_in_1.Adapter.ToolBarSpinnerAdapter;
import com.talreto.hundred_in_1.Fragment.CategoryViewFragment;
import com.talreto.hundred_in_1.Fragment.HomeFragment;
import com.talreto.hundred_in_1.Fragment.ItemFragment;
import com.talreto.hundred_in_1.Fragment.fullImageFragment;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.AdControl;
import com.talreto.hundred_in_1.Models.Apps;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.Iap;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.UpdateAvailableAsyncTask;
import com.talreto.hundred_in_1.Utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen: toolbar with the category spinner, the drawer, the fragment holder and the bottom
 * banner. Also answers image pick requests from other apps (sIsOpenAsGallery).
 */
public class MainActivity extends ThemeActivity implements ItemFragment.OnListFragmentInteractionListener,
        CategoryViewFragment.OnListFragmentInteractionListener {

    /**
     * Shared map from category id to Category, kept in insertion order; nothing in this class
     * fills it.
     */
    public static LinkedHashMap<Integer, Category> sIDtoCategories = new LinkedHashMap<>();
    /**
     * Item whose storage action waits on a runtime permission; onRequestPermissionsResult retries
     * it after a grant and does nothing while it is null.
     */
    public static ParseObject sLastRequestedDownloadedItem;
    public static List<ImageResult> sContextItems;
    /**
     * True between this activity's onResume and onPause.
     */
    public static boolean sAppinFocus;

    /**
     * Set only in onCreate, from the action of the launching intent.
     */
    public boolean sIsOpenAsGallery;
    public Iap iapItem;
    public Drawer mDrawerResult;
    /**
     * Holds the AdMob banner view; showBottomAd fills it and removeAd empties and hides it.
     */
    private ViewGroup mAdContainer;
    /**
     * Holds the spinner rows after the title row, in the category map's value order, so spinner
     * row i maps to index i - 1.
     */
    private List<Category> mSpinnerCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource boolean, so it can differ per device configuration; when true, orientation is
        // locked before the layout is inflated.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mAdContainer = (ViewGroup) findViewById(R.id.adContainer);

        String action = getIntent().getAction();
        // Either action counts as a pick request; any other action gives false, and so does a null
        // action, because equals is called on the constants.
        sIsOpenAsGallery = Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);

        mDrawerResult = buildDrawer(toolbar);
        initToolBarSpinner();

        // Stays registered for the activity's life and writes the preference on every push or pop,
        // not only the first.
        getSupportFragmentManager().addOnBackStackChangedListener(new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The first screen has been left: interstitials may show from now on.
                Utility.setPreference(MainActivity.this, Constants.PREFERENCE_JUST_STARTED, false);
            }
        });
        // On recreation the fragment manager restores the shown screens, so the home screen is put
        // in only on a fresh start; replacing it again would drop the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.holder, HomeFragment.newInstance(-1, HomeFragment.FragmentType.homeFragment))
                    .commit();
        }

        // The feed check runs in the background and answers later, when the activity may be
        // finishing; that is why isFinishing is checked before the snackbar is built.
        new UpdateAvailableAsyncTask(new UpdateAvailableAsyncTask.AsyncResult() {
            @Override
            public void onResult(Boolean result, final UpdateAvailableAsyncTask.CallBackData callBackData) {
                if (result && !isFinishing()) {
                    Utility.getSnackBarForMainAcivity(callBackData.updateMessage, MainActivity.this)
                            .setAction(R.string.update, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utility.openAppsLink(callBackData.updateLink, MainActivity.this);
                                }
                            }).show();
                }
            }
        }, this).execute(getString(R.string.update_feed_url));
        // Called on every onCreate, including recreation after a rotation.
        Utility.startNotificationAlarm(this);
    }

    /**
     * The divider key becomes a section header named by its value; any other key becomes a row
     * whose identifier is that resource id, so onDrawerItemClick can match clicks back to ids.
     */
    private Drawer buildDrawer(Toolbar toolbar) {
        List<IDrawerItem> items = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : Utility.getBelowCategoryMap(this).entrySet()) {
            if (entry.getKey() == R.id.divider) {
                items.add(new SectionDrawerItem().withName(entry.getValue()));
            } else {
                items.add(new PrimaryDrawerItem().withIdentifier(entry.getKey()).withName(entry.getValue())
                        .withIcon(Utility.getBelowCategoryIcon(entry.getKey())));
            }
        }
        // Always appended after every map entry, so remove ads is the last row.
        items.add(new PrimaryDrawerItem().withIdentifier(R.id.iap).withName(R.string.remove_ads)
                .withIcon(Utility.getBelowCategoryIcon(R.id.iap)));

        return new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withDrawerItems(items)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        onDrawerItemClick((int) drawerItem.getIdentifier());
                        // Returning false lets the drawer library finish the click itself, which
                        // closes the drawer.
                        return false;
                    }
                })
                .build();
    }

    /**
     * Ids not listed here are ignored.
     */
    private void onDrawerItemClick(int id) {
        if (id == R.id.favourite) {
            openFragment(ItemFragment.newInstance(-1, true, false, -1), ItemFragment.class.getName());
        } else if (id == R.id.shareApp) {
            // Shares the store link as plain text through a chooser, so the user picks the target
            // app each time.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getStoreLink());
            startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
        } else if (id == R.id.rateFeedbackSuggestions) {
            onOpenRateDialog();
        } else if (id == R.id.AboutDeveloper) {
            List<Apps> apps = Utility.getOtherApps(this);
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            // A null app list is swapped for an empty one, so the dialog then shows an empty list.
            list.setAdapter(new AboutFragmentViewAdapter(apps == null ? new ArrayList<Apps>() : apps, this));
            new AlertDialog.Builder(this, Utility.getDialogThemeRes(this))
                    .setTitle(R.string.about_developer).setView(list).show();
        } else if (id == R.id.iap) {
            Utility.removeAds(this);
        }
    }

    private void initToolBarSpinner() {
        // The first row is the screen's title; the others open their category when picked.
        mSpinnerCategories = new ArrayList<>(Utility.getCategoryMap(this).values());
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.app_name));
        for (Category category : mSpinnerCategories) {
            names.add(category.getCategoryName());
        }
        final Spinner spinner = (Spinner) findViewById(R.id.toolbar_spinner);
        spinner.setAdapter(new ToolBarSpinnerAdapter(this, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the title and does nothing, including the selection reported when the
                // adapter is first set. Example: picking row 3 resets the spinner to 0 and opens
                // mSpinnerCategories.get(2).
                if (position > 0) {
                    // Resetting first keeps the title shown and lets the same category be picked
                    // again, since a spinner reports only changes of selection.
                    spinner.setSelection(0);
                    onListFragmentInteraction(mSpinnerCategories.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private String getStoreLink() {
        return "http://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /**
     * Each screen opened here replaces the holder's content and goes on the back stack, so Back
     * returns to the previous one; the four animations are enter, exit, pop enter and pop exit.
     */
    private void openFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.righttoleft, R.anim.lefttoout, R.anim.lefttoright, R.anim.righttoout)
                .replace(R.id.holder, fragment, tag).addToBackStack("").commit();
    }

    @Override
    public void onListFragmentInteraction(List<ImageResult> imageResult, int position, int categoryID,
                                          Utility.searchResultType resultType, boolean imageInList) {
        // Copied, so the full image screen sees the list as it was when tapped even if the
        // caller's list changes later.
        sContextItems = new ArrayList<>(imageResult);
        openFragment(fullImageFragment.newInstance(position, categoryID, resultType, imageInList),
                fullImageFragment.class.getName());
    }

    @Override
    public void onListFragmentInteraction(Category category) {
        // A category opens a HomeFragment in category mode, keyed by the category's id.
        openFragment(HomeFragment.newInstance(category.getCategoryID(), HomeFragment.FragmentType.categoryFragment),
                HomeFragment.class.getName());
    }

    @Override
    public void onOpenRateDialog() {
        new AlertDialog.Builder(this, Utility.getDialogThemeRes(this))
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the rate button marks the app as rated; suggestions and later leave
                        // the preference as it was.
                        Utility.setPreference(MainActivity.this, Constants.PREFERENCE_APP_RATED, true);
                        Utility.openAppsLink(getStoreLink(), MainActivity.this);
                    }
                })
                .setNeutralButton(R.string.suggestions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.contactUS(MainActivity.this);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Shows the server's info message once per info version.
     */
    private void showInfoDialog() {
        AdControl adControl = HundredIn1Application.getAdControl();
        // A server version equal to or below the stored one shows nothing. Example: stored 3,
        // server 4 shows the dialog and stores 4, so the next resume shows nothing.
        if (adControl.infoVersion > Utility.getInfoDialogVersionPref(this)) {
            // Stored before the dialog shows, so the message counts as seen even if it is never
            // dismissed with OK.
            Utility.setPreference(this, getString(R.string.pref_current_info_version), adControl.infoVersion);
            new AlertDialog.Builder(this, Utility.getDialogThemeRes(this))
                    .setTitle(adControl.infoHeading)
                    .setMessage(adControl.infoContent)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * The AdMob banner takes priority, and the Appodeal banner shows only when AdMob's is off.
     * With ads disabled nothing changes, so an earlier removeAd stays in effect.
     */
    public void showBottomAd() {
        AdControl adControl = HundredIn1Application.getAdControl();
        if (!adControl.enabled) {
            return;
        }
        if (adControl.enabledAdMobBannerAd) {
            AdView adView = HundredIn1Application.getGlobalAdmanager().getBottomAdView();
            // The banner view comes from the app-wide manager; it is added only while it has no
            // parent, since a view cannot sit in two containers.
            if (adView.getParent() == null) {
                mAdContainer.addView(adView);
            }
            mAdContainer.setVisibility(View.VISIBLE);
            // Copies the manager's loaded state into the app-wide flag.
            HundredIn1Application.isAdmobBannerLoaded = HundredIn1Application.getGlobalAdmanager().mBannerAdLoaded;
        } else if (adControl.enabledAppodealBannerAd) {
            findViewById(R.id.appodealBannerView).setVisibility(View.VISIBLE);
            Appodeal.show(this, Appodeal.BANNER);
        }
    }

    /**
     * Clears both banner kinds and their flags; the next onResume runs showBottomAd again.
     */
    public void removeAd() {
        mAdContainer.removeAllViews();
        mAdContainer.setVisibility(View.GONE);
        findViewById(R.id.appodealBannerView).setVisibility(View.GONE);
        HundredIn1Application.isAdmobBannerLoaded = false;
        HundredIn1Application.isAppodealBannerLoaded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sAppinFocus = true;
        // Runs on every resume, so a newer info version read in the background shows at the next
        // resume.
        showInfoDialog();
        showBottomAd();
    }

    @Override
    protected void onPause() {
        sAppinFocus = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login dialog starts the Facebook login from this activity.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, so a request for several permissions is judged by its
        // first. An empty result array, as from a cancelled request, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && sLastRequestedDownloadedItem != null) {
            Utility.doStorageActionWithPermission(this, requestCode, sLastRequestedDownloadedItem);
        }
    }
}
