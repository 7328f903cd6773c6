/*
 * Shows a paged list of search results from a Parse query, sorted by view count and page number
 * and optionally filtered to one category, as a staggered grid or a linear list. onCreate reads
 * saved state and then the arguments. onCreateView builds the view and adapter once and wires
 * retry, swipe-refresh and load-more, all of which call fetchCategory. fetchCategory asks the
 * network or the local datastore for pages of 20 and fills the shared adapter list. Rows fetched
 * online are re-pinned under "allResultTag" so that later offline queries can read them.
 * toggleView picks the layout manager and swaps in a new adapter that keeps the current rows.
 */
package com.talreto.hundred_in_1.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talreto.hundred_in_1.Adapter.TrendingAdapter;
import com.talreto.hundred_in_1.CustomView.CustomRecycleView;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Crossfade_animate;
import com.talreto.hundred_in_1.Utils.Utility;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Use the {@link Trending#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Trending extends Basefragment {
    /**
     * Bundle keys shared by the factory arguments and the saved instance state;
     * onSaveInstanceState writes the same keys that onCreate reads.
     */
    private static final String ARG_LATEST_TAB = "latest_tab";
    private static final String ARG_CATEGORY_ = "category";
    private static final String ARG_FAV_RESULT = "fav-result";
    private static final String ARG_FROM_LOCAL_DB = "from_local_DB";
    private static final String ARG_LAST_ITEM_COUNT = "last_item_count";
    /**
     * -1 means no category: fetchCategory filters only when the id is above 0, and onResume turns
     * on the toolbar spinner when it is 0 or less.
     */
    private int mCategoryID = -1;
    private boolean mFavResult = false;
    private CustomRecycleView mRecyclerView = null;
    private SwipeRefreshLayout mSwipreRefreshLayout = null;
    private View mProgressBar = null;
    private LinearLayout mErrorView = null;
    private Button mErrorViewRetryButton = null;
    private ItemFragment.OnListFragmentInteractionListener mListener;
    private TrendingAdapter mAdapter = null;
    private int mAnimationDuration = 300;
    /**
     * When true, the next fetch reads the local datastore with a limit of mLastItemCount, or 30
     * when that is 0. onCreateView sets both back to defaults right after the first fetch, so only
     * that first fetch uses them.
     */
    private boolean mfromLocalDB = false;
    private CustomRecycleView.OnLastVisible mLoadMoreCallback;
    private boolean mIsTablet = false;
    private int mLastItemCount = 0;
    private boolean mIsLatestTab = false;
    private boolean mRefreshing, mStaggeredView;
    /**
     * Layout manager scroll state restored from the bundle. It is applied after the next
     * successful fetch and then cleared, so it is applied once.
     */
    private Parcelable mListState = null;
    Crossfade_animate animate = new Crossfade_animate();
    /**
     * Kept across onCreateView calls, so the view, callbacks and adapter are built only once per
     * fragment instance.
     */
    View view;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param latest     - set to true for the latest tab
     * @param categoryId - this id is added if the is a Category view else it is nil
     * @return A new instance of fragment Trending.
     */
    public static Trending newInstance(boolean latest, int categoryId) {
        Trending fragment = new Trending();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LATEST_TAB, latest);
        args.putInt(ARG_CATEGORY_, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public Trending() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Non-premium users always get the staggered grid, and premium users get their stored
        // choice, which defaults to grid. A saved state then overrides this.
        mStaggeredView = !Utility.isPremium()
                || Utility.getPreference(getContext()).getBoolean("staggeredViewTYpe", true);

        if (savedInstanceState != null) {

            mStaggeredView = savedInstanceState.getBoolean("staggeredViewTYpe", true);
            mCategoryID = savedInstanceState.getInt(ARG_CATEGORY_);
            mFavResult = savedInstanceState.getBoolean(ARG_FAV_RESULT);
            mfromLocalDB = savedInstanceState.getBoolean(ARG_FROM_LOCAL_DB);
            mLastItemCount = savedInstanceState.getInt(ARG_LAST_ITEM_COUNT);
            mListState = savedInstanceState.getParcelable("RECYCLE_VIEW_STATE");

        }
        // Arguments are read after saved state, so for every key they share, the argument value
        // wins. Keys that newInstance does not put (ARG_FAV_RESULT, ARG_FROM_LOCAL_DB,
        // ARG_LAST_ITEM_COUNT) keep the saved value, or false or 0.
        if (getArguments() != null) {

            mIsLatestTab = getArguments().getBoolean(ARG_LATEST_TAB);
            mFavResult = getArguments().getBoolean(ARG_FAV_RESULT, mFavResult);
            mfromLocalDB = getArguments().getBoolean(ARG_FROM_LOCAL_DB, mfromLocalDB);
            mLastItemCount = getArguments().getInt(ARG_LAST_ITEM_COUNT, mLastItemCount);
            mCategoryID = getArguments().getInt(ARG_CATEGORY_);

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.grid_view: {


                // Besides the preference, isMobile is set to true so that toggleView's automatic
                // branch does not force the list layout on premium users.
                mStaggeredView = true;
                Utility.setPreference(getActivity(), "staggeredViewTYpe", true);
                HundredIn1Application.isMobile = true;
                Utility.setPreference(getActivity(), "VIEW_MANUALLY_SET", true);

                toggleView();
                return true;
            }

            case R.id.list_view: {


                mStaggeredView = false;
                Utility.setPreference(getActivity(), "staggeredViewTYpe", false);
                HundredIn1Application.isMobile = false;
                Utility.setPreference(getActivity(), "VIEW_MANUALLY_SET", true);

                toggleView();
                return true;

            }


            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates and wires the view; later calls return the kept view.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_item_list, container, false);
            // The device counts as a tablet when the inflated layout contains R.id.test_tablet,
            // which gives the grid 4 columns instead of 2.
            mIsTablet = view.findViewById(R.id.test_tablet) != null;

            // Set the adapter
            Context context = view.getContext();
            mRecyclerView = (CustomRecycleView) view.findViewById(R.id.searchItem_rv);
            mSwipreRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            // Hidden until a fetch succeeds; the crossfade in fetchCategory swaps it in for the
            // progress bar.
            mSwipreRefreshLayout.setVisibility(View.GONE);
            mProgressBar = view.findViewById(R.id.loading);
            mErrorView = (LinearLayout) view.findViewById(R.id.error_view);
            mErrorViewRetryButton = (Button) view.findViewById(R.id.error_view_retry);
            mErrorViewRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mErrorView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Retry is a plain first-page fetch (not load-more, not refresh) that uses the
                    // network when connected and the local datastore otherwise.
                    fetchCategory(false, false, Utility.isConnectedToInternet(getActivity()), false);
                }
            });


            // Themes 1 to 4 each pick two refresh colours, and 2 is the default. Any other value
            // leaves the layout's default colours.
            int themeType = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);
            switch (themeType) {
                case 1: {

                    mSwipreRefreshLayout.setColorSchemeResources(R.color.colorAccent1, R.color.blue_grey_800);
                    break;
                }

                case 2: {

                    mSwipreRefreshLayout.setColorSchemeResources(R.color.red_A400, R.color.orange_300);

                    break;
                }

                case 3: {

                    mSwipreRefreshLayout.setColorSchemeResources(R.color.teal_A700, R.color.red_500);
                    break;
                }

                case 4: {

                    mSwipreRefreshLayout.setColorSchemeResources(R.color.amber_A700, R.color.teal_500);
                    break;

                }
            }
            mSwipreRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Clears the end-of-list mark, because the refresh replaces the list and
                    // paging must be able to start again.
                    mRecyclerView.setReachedEnd(false);
                    fetchCategory(false, true, Utility.isConnectedToInternet(getActivity()), false);
                }
            });
            mLoadMoreCallback = new CustomRecycleView.OnLastVisible() {
                @Override
                public void loadMore() {

                    // Queues the fetch as a later main-thread message instead of running it inside
                    // the recycler view's load-more callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            fetchCategory(true, false, Utility.isConnectedToInternet(getActivity()), false);

                        }
                    });

                }
            };
            mRecyclerView.setCallbacks(mLoadMoreCallback);


            // mListener is already set here, because onAttach runs before onCreateView.
            mAdapter = new TrendingAdapter(mListener, mStaggeredView, mCategoryID,
                    mIsLatestTab? Utility.searchResultType.LATEST : Utility.searchResultType.TRENDING, this);

            mRecyclerView.setAdapter(mAdapter);

            // toggleView replaces the adapter created above with a new one that has the same rows,
            // after choosing the layout manager.
            toggleView();
            // This first fetch may use the restored local-datastore settings. Resetting them
            // afterwards makes every later fetch depend only on connectivity; the asynchronous
            // callback sees the reset values.
            fetchCategory(false, false, Utility.isConnectedToInternet(getActivity()), true);

            mfromLocalDB = false;
            mLastItemCount = 0;
        }

        // A kept view is still in the pager of the previous screen when its parent fragment was
        // removed (the fragment library leaves child views in place then): take it out first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host activity implements the interface. fetchCategory's
        // callback returns early while it is null, so results that arrive after detach are
        // dropped.
        if (context instanceof ItemFragment.OnListFragmentInteractionListener) {
            mListener = (ItemFragment.OnListFragmentInteractionListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Builds and runs one result query. isLoadMore appends the next page after the rows already
     * held. isRefresh ends the swipe spinner when the query finishes. A false isConnected reads
     * the local datastore instead of the network.
     */
    public void fetchCategory(final boolean isLoadMore, final boolean isRefresh, final boolean isConnected, boolean isInitialLoad) {

        mErrorView.setVisibility(View.GONE);

        final ParseQuery<ParseSearchResult> searchParseQuery = Utility.getSearchResultParseQuery(true);
        // Latest tab: least-viewed first, then higher page number, then newest. Trending:
        // most-viewed first, then lower page number.
        if (mIsLatestTab) {

            searchParseQuery.addAscendingOrder("viewCounts");
            searchParseQuery.addDescendingOrder("pageNumber");
            searchParseQuery.addDescendingOrder("createdAt");


        } else {
            searchParseQuery.addDescendingOrder("viewCounts");
            searchParseQuery.addAscendingOrder("pageNumber");

        }

        if (mCategoryID > 0) {
            searchParseQuery.whereEqualTo("CategoryID", mCategoryID);
        }

        // Page size is 20, and the load-more end check below compares against the same 20.
        searchParseQuery.setLimit(20);
        ParseUser.getCurrentUser();

        boolean temp_fromLocalDB = false;
        if (!isConnected) {
            searchParseQuery.fromLocalDatastore();
            temp_fromLocalDB = true;
        }
        // After a restore, the whole stretch shown before is read back from the local datastore:
        // for example, 45 saved rows gives a limit of 45, and 0 gives 30.
        if (mfromLocalDB) {
            // we want to fetch the entire result since last update
            searchParseQuery.fromLocalDatastore();
            temp_fromLocalDB = true;
            searchParseQuery.setLimit(mLastItemCount > 0 ? mLastItemCount : 30);
        }
        if (isLoadMore) {
            // Skips the rows already in the adapter: with 40 held, this page returns rows 41 to
            // 60.
            searchParseQuery.setSkip(mAdapter.getSearchResuts().size());
        }
        // A final copy is needed so that the anonymous callback can read the local-or-network
        // choice made above.
        final boolean finalFromLocalDB = temp_fromLocalDB;
        searchParseQuery.findInBackground(new FindCallback<ParseSearchResult>() {
            @Override
            public void done(final List<ParseSearchResult> list, ParseException e) {

                // A null listener means the fragment has detached, so no views or context are
                // touched.
                if (mListener == null) {
                    return;
                } else if (e == null) {

                    // Only a full online fetch records the last-updated time; offline reads and
                    // extra pages leave it as it was.
                    if (!finalFromLocalDB && !isLoadMore) {

                        // Record the time of the last online fetch
                        Date date = new Date();
                        Utility.setLastUpdatedPreference(HundredIn1Application.getContext(), date.getTime(), "Image result");
                    }
                    if (isRefresh) {

                        mSwipreRefreshLayout.setRefreshing(false);
                        if (list.size() == 0) {

                            Utility.showSnackbarOnMainActivity(R.string.no_more_result, ((Context) mListener));
                        }

                    }

                    // A first page or refresh replaces the adapter's rows, and a load-more appends
                    // to them.
                    if (!isLoadMore) {

                        mAdapter.getSearchResuts().clear();
                    }
                    if (isLoadMore) {

                        // An online page with fewer than 20 rows is the last page, so paging
                        // stops: 13 rows returned means the end has been reached. A short offline
                        // page does not mark the end, so paging can resume once the device is
                        // online.
                        if (list.size() < 20 && list.size() >= 0 && isConnected) {

                            mRecyclerView.setReachedEnd(true);
                            mAdapter.setLoadMore(false);

                        } else {
                            mRecyclerView.setLastVisibleItem(0);
                        }
                        mRecyclerView.setLoadMore(false);

                    }
                    // Runs after every successful fetch, swapping the progress bar for the list
                    // over 400 ms.
                    animate.crossfade(mProgressBar, mSwipreRefreshLayout, 400);

                    mAdapter.getSearchResuts().addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // The restored scroll position is applied once the rows it refers to are in.
                    if (mListState != null) {
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(mListState);
                        mListState = null;
                    }

                    // we want to make sure that we put the new results in the Local database

                    if (isConnected && !finalFromLocalDB) {

                        // default value unpinAll() just unpins from the default pin label, which is unfortunate
                        ParseObject.unpinAllInBackground(list);
                        // Removes the rows from the "allResultTag" label and then pins them again,
                        // so the label holds their latest copies for offline queries. Pinning
                        // happens only if the unpin succeeds.
                        ParseObject.unpinAllInBackground("allResultTag", list, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {

                                if (e == null) {
                                    // Add this batch of entries to the local datastore
                                    // a label can be specified for pinning.
                                    ParseObject.pinAllInBackground("allResultTag", list);

                                }
                            }
                        });

                    }


                    if (mRefreshing) {
                        mRefreshing = false;
                        getActivity().invalidateOptionsMenu();
                        if (list.size() == 0) {

                            Utility.showSnackbarOnMainActivity(R.string.no_more_result, ((Context) mListener));
                        }

                    }
                    // With no rows, the error view is shown. If that empty result came from the
                    // local datastore while online, the fetch is repeated with isConnected true;
                    // mfromLocalDB has been cleared by then, so the repeat reads the network.
                    if (mAdapter.getSearchResuts().size() == 0) {
                        mErrorView.setVisibility(View.VISIBLE);
                        if (finalFromLocalDB) {

                            if (isConnected) {
                                fetchCategory(isLoadMore, false, true, false);
                            }
                        }
                    }

                } else {

                    e.printStackTrace();

                    // On a connection failure or timeout, the same request is repeated against the
                    // local datastore, keeping its load-more and refresh flags.
                    if (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {

                        fetchCategory(isLoadMore, isRefresh, false, false);
                        // Netwoks connectivity issues

                    } else {

                        // For other errors, paging stops and the spinner is hidden. The
                        // full-screen error view appears only when there is nothing to show;
                        // otherwise a snackbar appears.
                        mProgressBar.setVisibility(View.GONE);
                        mRecyclerView.setLoadMore(false);
                        // All Other Errors
                        if (mAdapter.getSearchResuts().size() == 0) {

                            mErrorView.setVisibility(View.VISIBLE);

                        } else {
                            Utility.showSnackbarOnMainActivity(R.string.error_occured, (Context) mListener);

                        }

                        if (isRefresh) {
                            mSwipreRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        });

        if (isLoadMore) {

            // Runs when each load-more request is made, not when its results arrive.
            Utility.showInterstitial(getActivity(), false);
        }
    }

    /**
     * Chooses the layout manager, then rebuilds the adapter, because the adapter takes the
     * grid/list choice at construction. The rows and the load-more flag carry over to the new
     * adapter.
     */
    private void toggleView() {

        // When the view type was chosen by hand, mStaggeredView decides directly: grid or list.
        if (HundredIn1Application.sManuallySet) {

            if (mStaggeredView) {

                StaggeredGridLayoutManager gridLayoutManager =
                        new StaggeredGridLayoutManager(mIsTablet ? 4 : 2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(gridLayoutManager);


            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(linearLayoutManager);
            }
        } else {

            // Devices flagged api17AndlLower always get the grid, whatever mStaggeredView holds.
            if (HundredIn1Application.api17AndlLower) {
                StaggeredGridLayoutManager gridLayoutManager =
                        new StaggeredGridLayoutManager(mIsTablet ? 4 : 2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(gridLayoutManager);

            } else {
                // Premium users not marked as mobile get the list. mStaggeredView is cleared so
                // that the new adapter and the saved state agree with that layout.
                if (!HundredIn1Application.isMobile && Utility.isPremium()) {

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(linearLayoutManager);

                    mStaggeredView = false;
                } else {

                    if (mStaggeredView) {

                        StaggeredGridLayoutManager gridLayoutManager =
                                new StaggeredGridLayoutManager(mIsTablet ? 4 : 2, StaggeredGridLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(gridLayoutManager);


                    } else {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        mRecyclerView.setLayoutManager(linearLayoutManager);
                    }

                }


            }


        }
        List<ParseSearchResult> results = mAdapter == null ? new ArrayList<ParseSearchResult>() : mAdapter.getSearchResuts();
        boolean loadMore = mAdapter.isLoadMore();
        mAdapter = new TrendingAdapter(mListener, mStaggeredView, mCategoryID, mIsLatestTab? Utility.searchResultType.LATEST : Utility.searchResultType.TRENDING, this);
        mAdapter.setmValues(results);
        mAdapter.setLoadMore(loadMore);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // Staggered grids get no gap handling and no item animator, which leaves gaps between
        // cells in place rather than reflowing them.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mRecyclerView.setItemAnimator(null);
        }
    }

    @Override
    public void onResume() {

        // The toolbar spinner is on only for the unfiltered list, and the flag is assigned before
        // super.onResume runs.
        showToolBarSpinner = mCategoryID <= 0;
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putInt(ARG_CATEGORY_, mCategoryID);
        outState.putInt(ARG_LAST_ITEM_COUNT, mLastItemCount);
        outState.putBoolean(ARG_FAV_RESULT, mFavResult);
        outState.putBoolean(ARG_FROM_LOCAL_DB, mfromLocalDB);
        outState.putBoolean("staggeredViewTYpe", mStaggeredView);
        // Takes a fresh scroll state from the live layout manager when the view exists. Otherwise
        // the state restored earlier, which may be null, is passed on unchanged.
        if (mRecyclerView != null) {

            mListState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }
        // Save list state
        outState.putParcelable("RECYCLE_VIEW_STATE", mListState);


    }

}
