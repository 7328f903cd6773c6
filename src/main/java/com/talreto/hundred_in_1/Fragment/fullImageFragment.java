/*
 * Shows image results in a swipeable full-screen pager that opens at a given position, with a
 * tap-bar menu for sharing, downloading, setting a wallpaper and reporting the current image.
 * onCreateView seeds the adapter with a copy of the static MainActivity.sContextItems list.
 * Reaching the last page by dragging or by the right button calls fetchMoreImages, which runs a
 * Parse query in the background and passes the results to afterDone. afterDone then replaces or
 * extends the adapter's list and refreshes the local pin cache. The host activity is held as
 * mListener from onAttach to onDetach and is used as the Context for snackbars and permission
 * requests.
 */
package com.talreto.hundred_in_1.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Adapter.FullImageFragmentAdapter;
import com.talreto.hundred_in_1.CustomView.CustomViewPager;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.AdManager;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.michaldrabik.tapbarmenulib.TapBarMenu;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Create instances through newInstance so that onCreate can read the arguments; the empty
 * constructor alone leaves the field defaults in place.
 */
public class fullImageFragment extends Basefragment {

    // the fragment initialization parameters
    private static final String ARG_CURRENT_ITEM_POS = "currentItemPos";
    private static final String ARG_CATEGORY_ID = "currentCategoryID";
    /**
     * The result type is stored as a string and turned back into the enum by valueOf in onCreate.
     */
    private static final String ARG_RESULT_TYPE = "favResult";
    private static final String ARG_IS_MY_IMAGE = "ismyimage";


    /**
     * The default of 1 only survives when the fragment has no arguments bundle.
     */
    private int mCurrentItemPos = 1;
    /**
     * A value above 0 adds a CategoryID filter to search queries, and 0 or below leaves them
     * unfiltered. The same id is used to look up the action-bar title.
     */
    private int mCategoryID;
    private CustomViewPager mPagerView;
    private FullImageFragmentAdapter mFullImageFragmentAdapter;
    private ItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * This flag is true only while the user is dragging the pager. It lets onPageScrolled tell a
     * real drag past the last page from a page settling.
     */
    private boolean scrollStarted = false;
    /**
     * Stops onPageScrolled from starting a second fetch while one is running; afterDone resets it.
     */
    private boolean fetchingMoreImages = false;
    private Utility.searchResultType mRsultType;
    /**
     * The overlay is made visible when a fetch starts and hidden again in afterDone.
     */
    private View mOverlayLayout;
    /**
     * When true, fetches query the current user's ImageToApprove uploads instead of search
     * results.
     */
    private boolean mIsMyImage = false;

    /**
     * resultType must be non-null, because its toString is what gets stored.
     */
    public static fullImageFragment newInstance(int currentItemPos, int currentCategoryID, Utility.searchResultType resultType, boolean isMyImage) {
        fullImageFragment fragment = new fullImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CURRENT_ITEM_POS, currentItemPos);
        args.putInt(ARG_CATEGORY_ID, currentCategoryID);
        args.putString(ARG_RESULT_TYPE, resultType.toString());
        args.putBoolean(ARG_IS_MY_IMAGE, isMyImage);

        fragment.setArguments(args);
        return fragment;
    }

    public fullImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCurrentItemPos = getArguments().getInt(ARG_CURRENT_ITEM_POS);
            mCategoryID = getArguments().getInt(ARG_CATEGORY_ID);
            // valueOf throws IllegalArgumentException if the stored string is not the name of an
            // enum constant.
            mRsultType = Utility.searchResultType.valueOf(getArguments().getString(ARG_RESULT_TYPE));
            mIsMyImage = getArguments().getBoolean(ARG_IS_MY_IMAGE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.full_image_fragment_banner, container, false);
        final Context context = rootView.getContext();

        mPagerView = (CustomViewPager) rootView.findViewById(R.id.pager);
        // The adapter gets its own copy of the static list, so onDetach nulling
        // MainActivity.sContextItems does not empty the pager. A null static list gives an empty
        // pager.
        ArrayList<ImageResult> currentResultList = MainActivity.sContextItems == null ? new ArrayList<ImageResult>() :
                new ArrayList<>(MainActivity.sContextItems);
        mFullImageFragmentAdapter = new FullImageFragmentAdapter(context, currentResultList, mCurrentItemPos, mIsMyImage);
        // A WeakReference lets the adapter reach the pager without keeping the pager alive.
        mFullImageFragmentAdapter.mViewPager = new WeakReference<>(mPagerView);
        mOverlayLayout = rootView.findViewById(R.id.overlay);

        mPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A fetch starts only when the user is dragging, no fetch is running, the offset
                // is exactly 0 and the current page is the last one. The offset is 0 because
                // nothing lies beyond the last page. For example, with 20 items, dragging further
                // while on position 19 starts a load.
                if (scrollStarted && !fetchingMoreImages && positionOffset == 0 && mPagerView.getCurrentItem() == (mFullImageFragmentAdapter.getmResources().size() - 1)) {
                    if (mListener != null) {
                        fetchingMoreImages = true;
                        // The host activity is cast to Context to check connectivity. With no
                        // listener attached, no fetch is started.
                        fetchMoreImages(true, false, Utility.isConnectedToInternet((Context) mListener));
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change counts toward the swipe-based interstitial ad.
                swipeAds();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle and settling both clear the flag, so only an active drag can start a fetch.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollStarted = true;
                } else {
                    scrollStarted = false;
                }
            }
        });
        mPagerView.setAdapter(mFullImageFragmentAdapter);
        mPagerView.setCurrentItem(mCurrentItemPos, true);


        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.move_left:
                        // On the first page the left button shows a snackbar instead of moving.
                        int curentItem = mPagerView.getCurrentItem();
                        if (curentItem > 0) {
                            mPagerView.setCurrentItem(curentItem - 1, true);
                        } else {
                            Utility.showSnackbarOnMainActivity(R.string.you_already_on_first_item, (Context) mListener);
                        }

                        break;
                    case R.id.move_right:
                        curentItem = mPagerView.getCurrentItem();
                        // On the last page the right button loads more instead of moving.
                        // afterDone then advances one page once the results arrive.
                        if (curentItem == (mFullImageFragmentAdapter.getCount() - 1)) {
                            fetchMoreImages(true, false, Utility.isConnectedToInternet((Context) mListener));
                        } else {
                            mPagerView.setCurrentItem(curentItem + 1, true);
                        }


                        break;
                }
            }
        };
        final View leftView = rootView.findViewById(R.id.move_left);
        leftView.setOnClickListener(clickListener);

        final View rightView = rootView.findViewById(R.id.move_right);
        rightView.setOnClickListener(clickListener);

        final TapBarMenu tapBarMenu = (TapBarMenu) rootView.findViewById(R.id.tapBarMenu);

        tapBarMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While the menu is open, touches are left to the menu itself.
                if (tapBarMenu.isOpened()) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    float xCord = event.getX();
                    float yCord = event.getY();

                    // Converts 56dp to pixels; at a density of 2.0 this gives 112px.
                    float touchsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                            getResources().getDisplayMetrics());

                    float touchableRange = 10;

                    // The width comes from the layout params in pixels and is halved as an int
                    // before becoming a float.
                    float tapBarMidPoint = tapBarMenu.getLayoutParams().width / 2;

                    float topLimitLeft = tapBarMidPoint - (touchableRange + touchsize / 2f);

                    float topLimitRight = tapBarMidPoint + (touchableRange + touchsize / 2f);

                    // Worked example: width 600 gives a midpoint of 300. The left limit is
                    // 300-(10+56)=234 and the right limit is 366. Taps at x≤234 act as the left
                    // button, taps at x≥366 act as the right button, and taps in between fall
                    // through to the menu's click listener.
                    if (xCord <= topLimitLeft) {
                        // was click in left portion of tap bar menu
                        clickListener.onClick(leftView);
                        return true;
                    } else if (xCord >= topLimitRight) {
                        clickListener.onClick(rightView);
                        return true;
                    }
                }

                // A touch on the left or right part is consumed above; any other touch is not, so
                // the tapBarMenu click listener below still runs and can toggle the menu.
                return false;
            }
        });

        // Handles the menu's own click, which toggles it, and the four menu actions, each applied
        // to the page currently shown.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_share:
                        int itemPositionshare = mPagerView.getCurrentItem();
                        try {
                            // Each storage action passes the current page's object with a request
                            // code that tells doStorageActionWithPermission which action to
                            // perform. Any exception, such as an index out of range on an empty
                            // list, is reported as a generic error snackbar.
                            ParseObject parseObjectImage = mFullImageFragmentAdapter.getmResources().get(itemPositionshare);
                            Utility.doStorageActionWithPermission((Context) mListener, Constants.SHARE_IMAGE_REQUEST_CODE, parseObjectImage);
                        } catch (Exception e){
                            Utility.showSnackbarOnMainActivity(R.string.error_occured, (Context) mListener);
                        }

                        break;
                    case R.id.item_download:
                        int itemPositionDownload = mPagerView.getCurrentItem();
                        try {
                            ParseObject parseObjectImageDownload = mFullImageFragmentAdapter.getmResources().get(itemPositionDownload);
                            Utility.doStorageActionWithPermission((Context) mListener, Constants.DOWNLOAD_IMAGE_REQUEST_CODE, parseObjectImageDownload);
                        } catch (Exception e){
                            Utility.showSnackbarOnMainActivity(R.string.error_occured, (Context) mListener);
                        }

                        break;
                    case R.id.item_set_wallpaper:
                        int itemPositionWallPaper = mPagerView.getCurrentItem();
                        try {
                            ParseObject parseObjectImageSetWall = mFullImageFragmentAdapter.getmResources().get(itemPositionWallPaper);
                            Utility.doStorageActionWithPermission((Context) mListener, Constants.DOWNLOAD_WALLPAPER_REQUEST_CODE, parseObjectImageSetWall);
                        } catch (Exception e){
                            Utility.showSnackbarOnMainActivity(R.string.error_occured, (Context) mListener);
                        }


                        break;

                    case R.id.item_open_website:
                        int itemPositionWebsite = mPagerView.getCurrentItem();
                        try {
                            // Despite the view id, this action reports the current image rather
                            // than opening a website.
                            ImageResult imageResult = mFullImageFragmentAdapter.getmResources().get(itemPositionWebsite);

                            ParseUser currentUser = ParseUser.getCurrentUser();

                            // An image is reported only if its id is not already in the user's
                            // reportedResultIDs array, so each user raises an image's report count
                            // at most once. A missing current user or any other failure lands in
                            // the catch below and is only logged.
                            if (!Utility.contain(imageResult.getObjectId(), currentUser.getJSONArray("reportedResultIDs"))) {

                                imageResult.incrementReportCount();
                                imageResult.saveEventually();
                                // addUnique keeps the id array free of duplicates even if the
                                // check above were bypassed.
                                currentUser.addUnique("reportedResultIDs", imageResult.getObjectId());
                                currentUser.saveEventually();

                                Toast.makeText(context, "Image Reported", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Already reported this image", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ee){
                            Log.e("errerous", "here i am");
                        }

                        break;
                    case R.id.tapBarMenu:
                        tapBarMenu.toggle();
                        break;

                }


            }
        };

        tapBarMenu.setOnClickListener(onClick);
        rootView.findViewById(R.id.item_share).setOnClickListener(onClick);
        rootView.findViewById(R.id.item_download).setOnClickListener(onClick);
        rootView.findViewById(R.id.item_set_wallpaper).setOnClickListener(onClick);
        rootView.findViewById(R.id.item_open_website).setOnClickListener(onClick);

        return rootView;
    }

    /**
     * When timer-based interstitials are enabled, swipes are not counted. Otherwise the static
     * AdManager.swipeCount, which is shared across fragment instances, is incremented. An ad is
     * shown and the count reset once the count exceeds slideAdGap; with a gap of 3, the ad appears
     * on the fourth swipe.
     */
    private void swipeAds() {

        if (HundredIn1Application.getAdControl().isTimerBasedInterstialAdsEnabled()) {
            // no action needed
            return;
        } else {
            AdManager.swipeCount++;
            if (AdManager.swipeCount > HundredIn1Application.getAdControl().slideAdGap) {
                AdManager.swipeCount = 0;
                Utility.showInterstitial(this.getActivity(), false);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity does not implement the listener, mListener stays null. In that case
        // onPageScrolled never starts a fetch and afterDone drops every result.
        if (context instanceof ItemFragment.OnListFragmentInteractionListener) {
            mListener = (ItemFragment.OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the static source list and the listener; after this point any pending afterDone
        // returns without touching the adapter.
        MainActivity.sContextItems = null;

        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        if (appCompatActivity != null) {
            final ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                // The title is Favourites for favourite results, otherwise the category's name,
                // otherwise a generic results title. The analytics event is sent only when the
                // category is found.
                if (mRsultType == Utility.searchResultType.FAVOURITE_RESULT) {
                    supportActionBar.setTitle(R.string.favourite);
                } else {
                    HashMap<Integer, Category> categoryMap = Utility.getCategoryMap(appCompatActivity);
                    Category cat = categoryMap.get(mCategoryID);
                    if (cat != null) {

                        supportActionBar.setTitle(cat.getCategoryName());

                        Tracker t = ((HundredIn1Application) HundredIn1Application.getContext()).getTracker();
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory(String.format("Open Fragment : %s", fullImageFragment.class.getName()))
                                .setAction(String.format("category : %s", cat.getCategoryName()))
                                .build());
                    } else {
                        supportActionBar.setTitle(R.string.imagesResult);
                    }
                }

            }
        }

        boolean enabledAdMobInterstitialAd = HundredIn1Application.getAdControl().enabledAdMobInterstitialAD;

    }

    /**
     * Loads up to 20 images in the background and hands them to afterDone. With isLoadMore it
     * skips as many rows as the adapter already holds: with 20 loaded, skip 20 fetches rows 21–40.
     * When isConnected is false, the query reads from the local datastore instead of the server.
     */
    public void fetchMoreImages(final boolean isLoadMore, final boolean isRefresh, final boolean isConnected) {

        mOverlayLayout.setVisibility(View.VISIBLE);
        if (mIsMyImage){

            ParseUser currentUser = ParseUser.getCurrentUser();
            ParseQuery<ImageToApprove> imageToApproveParseQuery = ParseQuery.getQuery(ImageToApprove.class);
            // The user's uploads are listed newest first.
            imageToApproveParseQuery.addDescendingOrder("createdAt");
            imageToApproveParseQuery.whereEqualTo("UserUploaded", currentUser);
            imageToApproveParseQuery.setLimit(20);

            if (!isConnected) {
                imageToApproveParseQuery.fromLocalDatastore();
            }

            if (isLoadMore) {
                int skips = mFullImageFragmentAdapter.getCount();
                imageToApproveParseQuery.setSkip(skips);
            }

            imageToApproveParseQuery.findInBackground(new FindCallback<ImageToApprove>() {
                @Override
                public void done(List<ImageToApprove> list, ParseException e) {

                    ArrayList<ImageResult> results = new ArrayList<>();
                    if (list != null) {
                        results.addAll(list);
                    }
                    afterDone(e, results, isLoadMore, isConnected, isRefresh);
                }
            });


        } else {

            // pageNumber and createdAt are the base sort keys. The LATEST and TRENDING branches
            // below add further ordering keys to the same query.
            ParseQuery<ParseSearchResult> parseImageQuery = Utility.getSearchResultParseQuery(true);
            parseImageQuery.addAscendingOrder("pageNumber");
            parseImageQuery.addDescendingOrder("createdAt");
            parseImageQuery.setLimit(20);

            if (mRsultType == Utility.searchResultType.LATEST || mRsultType == Utility.searchResultType.TRENDING) {
                if (mRsultType == Utility.searchResultType.LATEST) {
                    parseImageQuery.addAscendingOrder("viewCounts");
                    parseImageQuery.addDescendingOrder("pageNumber");
                    parseImageQuery.addDescendingOrder("createdAt");

                } else {
                    parseImageQuery.addDescendingOrder("viewCounts");
                    parseImageQuery.addAscendingOrder("pageNumber");
                }
            }

            if (this.mCategoryID > 0) {
                parseImageQuery.whereEqualTo("CategoryID", mCategoryID);
            }


            ParseUser currentUser = ParseUser.getCurrentUser();
            // Favourites are limited to the ids in the user's FavResultIDs. If that array is
            // missing, no id filter is applied.
            if (mRsultType == Utility.searchResultType.FAVOURITE_RESULT && currentUser != null) {

                JSONArray favResultIDs = currentUser.getJSONArray("FavResultIDs");
                if (favResultIDs != null) {
                    parseImageQuery.whereContainedIn("objectId", Utility.jArrayToList(favResultIDs, null));
                }
            }

            if (!isConnected) {
                parseImageQuery.fromLocalDatastore();
            }

            if (isLoadMore) {
                int skips = mFullImageFragmentAdapter.getCount();
                parseImageQuery.setSkip(skips);
            }


            parseImageQuery.findInBackground(new FindCallback<ParseSearchResult>() {
                @Override
                public void done(final List<ParseSearchResult> list, ParseException e) {
                    // On error the list may be null, so an empty list is passed on and afterDone
                    // decides what to do from e.
                    ArrayList<ImageResult> results = new ArrayList<>();
                    if (list != null) {
                        results.addAll(list);
                    }
                    afterDone(e, results, isLoadMore, isConnected, isRefresh);
                }

            });
        }
    }


    /**
     * Clears the fetch flag and hides the overlay first, so a later fetch is possible even if the
     * fragment has since been detached.
     */
    public void afterDone(final ParseException e, final List<ImageResult> list, final boolean isLoadMore, final boolean isConnected, final boolean isRefresh) {
        fetchingMoreImages = false;
        mOverlayLayout.setVisibility(View.GONE);

        if (mListener == null) {
            return;
        }
        if (e == null) {


            // A plain (non-load-more) fetch replaces the whole list.
            if (!isLoadMore) {
                mFullImageFragmentAdapter.getmResources().clear();
                mFullImageFragmentAdapter.getmResources().addAll(list);
                mFullImageFragmentAdapter.notifyDataSetChanged();
            }
            if (isLoadMore) {
                int curentItem = mPagerView.getCurrentItem();
                mFullImageFragmentAdapter.getmResources().addAll(list);
                mFullImageFragmentAdapter.notifyDataSetChanged();
                // Moves one page past the previous position. When nothing new was added, ViewPager
                // clamps the position to the last page, and the snackbar below says there are no
                // more results.
                mPagerView.setCurrentItem(curentItem + 1);

                if (list.size() == 0) {
                    Utility.showSnackbarOnMainActivity(R.string.no_more_result, (Context) mListener);
                }

            }

            // When online, the fetched objects are unpinned, both untagged and under allResultTag,
            // and then re-pinned under the tag. This keeps the copies used by offline queries up
            // to date.
            if (isConnected) {
                ParseObject.unpinAllInBackground(list);
                ParseObject.unpinAllInBackground("allResultTag", list, new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            // There was some error.
                            return;
                        }

                        // Add the latest results for this query to the cache.
                        ParseObject.pinAllInBackground("allResultTag", list);
                    }
                });
            }
        } else {
            e.printStackTrace();
            // On a connection failure or timeout, the same request is repeated against the local
            // datastore by passing isConnected as false.
            if (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                // network problem, retry from the local datastore
                fetchMoreImages(isLoadMore, isRefresh, false);
                return;
            }
            // Other errors are only shown for load-more requests; a failed plain load stays silent
            // apart from the stack trace.
            if (isLoadMore) {
                Utility.showSnackbarOnMainActivity(R.string.error_occured, (Context) mListener);
            }
        }
    }
}
