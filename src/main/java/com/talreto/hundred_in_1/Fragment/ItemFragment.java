/*
 * Shows a paged list of search results from a Parse query, either for one category or for the
 * current user's favourites, in a RecyclerView that switches between a staggered grid and a linear
 * list. onCreateView builds the view once, wires retry, pull-to-refresh and scroll-to-end to
 * fetchCategory, and starts the first fetch. fetchCategory builds the query and picks the network
 * or the local datastore; its callback fills the adapter's shared result list, updates the
 * progress, error and refresh views, and re-pins network results under a tag. toggleView picks the
 * layout manager and rebuilds the adapter around the existing list, so a layout switch keeps the
 * loaded items.
 */
package com.talreto.hundred_in_1.Fragment;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talreto.hundred_in_1.Adapter.MyItemRecyclerViewAdapter;
import com.talreto.hundred_in_1.CustomView.CustomRecycleView;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.Crossfade_animate;
import com.talreto.hundred_in_1.Utils.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * A fragment representing a list of Items.
 * <p/>
 * A host activity implementing {@link OnListFragmentInteractionListener} receives the list
 * interactions.
 */
public class ItemFragment extends Basefragment {

    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState, so one key reads a
     * value from either the arguments or the saved state.
     */
    private static final String ARG_CATEGORY_ = "category";
    private static final String ARG_FAV_RESULT = "fav-result";
    private static final String ARG_FROM_LOCAL_DB = "from_local_DB";
    private static final String ARG_LAST_ITEM_COUNT = "last_item_count";
    public static final String LIST_STATE_KEY = "RECYCLE_VIEW_STATE";
    /**
     * -1 means no category filter, because fetchCategory filters by CategoryID only when the ID is
     * above 0.
     */
    private int mCategoryID = -1;
    private boolean mFavResult = false;
    private OnListFragmentInteractionListener mListener;
    private CustomRecycleView mRecyclerView = null;
    private SwipeRefreshLayout mSwipreRefreshLayout = null;
    private View mProgressBar=null;
    private LinearLayout mErrorView=null;
    private Button mErrorViewRetryButton=null;
    private MyItemRecyclerViewAdapter mAdapter = null;
    private int mAnimationDuration = 300;
    /**
     * When true, the first fetch reads from the local datastore with a limit taken from
     * mLastItemCount; onCreateView resets it right after that fetch starts, so later fetches
     * follow the normal network-or-local rules.
     */
    private  boolean  mfromLocalDB= false;
    // Invoked when the list is scrolled to its last visible item.
    private CustomRecycleView.OnLastVisible mLoadMoreCallback;
    /**
     * True when the inflated layout contains the test_tablet view; the grid then uses 4 columns
     * instead of 2.
     */
    private boolean mIsTablet=false;
    /**
     * Item count for the first local-datastore read; 0 or less means a limit of 30 (20 + 10).
     */
    private int mLastItemCount=0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given category.
     */
    public static ItemFragment newInstance(int categoryID, boolean favImages,  boolean fromLocalDB, int lastItemCount) {
        ItemFragment fragment = new ItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CATEGORY_, categoryID);
        bundle.putInt(ARG_LAST_ITEM_COUNT,lastItemCount);
        bundle.putBoolean(ARG_FROM_LOCAL_DB,fromLocalDB);
        // Favourites force the category to -1, so no CategoryID filter is added to the query.
        if (favImages) {
            bundle.putInt(ARG_CATEGORY_, -1);
        }
        bundle.putBoolean(ARG_FAV_RESULT,favImages);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read after the saved state, so when both exist the argument values win for
        // category, favourite, local-DB flag and item count; only mListState comes from the saved
        // state alone.
        if (savedInstanceState != null) {
            // Non-premium users always get the staggered grid, since the expression is true
            // whenever isPremium is false.
            mStaggeredView = (!Utility.isPremium()) || savedInstanceState.getBoolean("staggeredViewTYpe", true);

            mCategoryID = savedInstanceState.getInt(ARG_CATEGORY_);
            mFavResult = savedInstanceState.getBoolean(ARG_FAV_RESULT);
            mfromLocalDB = savedInstanceState.getBoolean(ARG_FROM_LOCAL_DB);
            mLastItemCount = savedInstanceState.getInt(ARG_LAST_ITEM_COUNT);
            mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        }
        if (getArguments() != null) {
            mStaggeredView = (!Utility.isPremium()) || Utility
                    .getPreference(getContext()).getBoolean
                            ("staggeredViewTYpe", true);
            mCategoryID = getArguments().getInt(ARG_CATEGORY_);
            mFavResult = getArguments().getBoolean(ARG_FAV_RESULT);
            mfromLocalDB= getArguments().getBoolean(ARG_FROM_LOCAL_DB);
            mLastItemCount = getArguments().getInt(ARG_LAST_ITEM_COUNT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_CATEGORY_, mCategoryID);
        outState.putInt(ARG_LAST_ITEM_COUNT, mLastItemCount);
        outState.putBoolean(ARG_FAV_RESULT, mFavResult);
        outState.putBoolean(ARG_FROM_LOCAL_DB, mfromLocalDB);
        outState.putBoolean("staggeredViewTYpe", mStaggeredView);

        // Save list state
        if (mRecyclerView != null) {
            // Captures the current scroll position when a view exists; otherwise the last restored
            // mListState is saved again so the position survives a save without a view.
            mListState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }
        outState.putParcelable(LIST_STATE_KEY, mListState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Used by the fetch callback to fade from the progress bar to the list.
     */
    Crossfade_animate animate= new Crossfade_animate();
    /**
     * Kept across onCreateView calls so the setup block, listeners and first fetch run only once
     * per fragment instance.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_item_list, container, false);
            mIsTablet = view.findViewById(R.id.test_tablet) != null;
            Context context = view.getContext();
            mRecyclerView = view.findViewById(R.id.searchItem_rv);
            mSwipreRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
            // Hidden until the first successful fetch, when the crossfade reveals it.
            mSwipreRefreshLayout.setVisibility(View.GONE);
            mProgressBar = view.findViewById(R.id.loading);
            mErrorView = view.findViewById(R.id.error_view);
            mErrorViewRetryButton = view.findViewById(R.id.error_view_retry);
            // Retry hides the error view, shows progress and refetches the first page with neither
            // refresh nor the one-hour check.
            mErrorViewRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mErrorView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    fetchCategory(false, false, Utility.isConnectedToInternet(getActivity()), false);
                }
            });


            mRecyclerView.setHasFixedSize(true);

            // Must run before the first fetch: it sets the layout manager and creates mAdapter,
            // which fetchCategory and the load-more callback use.
            toggleView();

            int prefTheme = Utility.getPreference(context).getInt
                    ("PREFERENCE_THEME", 2);

            // Theme 2 is the default; a value outside 1 to 4 leaves the refresh colours unchanged.
            switch (prefTheme) {
                case 2:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color
                            .red_A400, R.color.orange_300);
                    break;
                case 1:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color
                            .colorAccent1, R.color.blue_grey_800);
                    break;
                case 3:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color
                            .teal_A700, R.color.red_500);
                    break;
                case 4:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color
                            .amber_A700, R.color.teal_500);
                    break;
            }
            mSwipreRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout
                    .OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing the reached-end flag lets scrolling to the end load more again
                    // after an earlier fetch hit the last page.
                    mRecyclerView.setReachedEnd(false);
                    fetchCategory(false, true, Utility.isConnectedToInternet(getActivity()), false);
                }
            });


            // Posting runs the footer change and fetch on a later pass of the current thread's
            // message loop instead of inside the scroll callback.
            mLoadMoreCallback = new CustomRecycleView.OnLastVisible() {
                @Override
                public void loadMore() {
                    //load more items
                    new Handler().post(new Runnable() {
                        public void run() {
                            mAdapter.setShowLoadMore(true);
                            fetchCategory(true, false, Utility.isConnectedToInternet
                                    (getActivity()), false);
                        }
                    });

                }
            };
            mRecyclerView.setCallbacks(mLoadMoreCallback);

            // forceCheck true makes this first fetch apply the one-hour check, so a recent network
            // fetch is served from the local datastore.
            fetchCategory(false, false, Utility.isConnectedToInternet(getActivity()), true);
            mfromLocalDB=false;
            mLastItemCount=0;
        }

        // A kept view is still in the pager of the previous screen when its parent fragment was
        // removed (the fragment library leaves child views in place then): take it out first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement the listener it stays null; fetchCategory then skips
        // the time check and its callback returns without touching the views.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener is what makes pending fetch callbacks drop their results after
        // detach.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items store the choice and VIEW_MANUALLY_SET, update the application-wide isMobile
        // flag, and call toggleView to rebuild the layout manager and adapter.
        switch (item.getItemId()) {
            case R.id.grid_view:



                mStaggeredView = true;
                Utility.setPreference(getActivity(),"staggeredViewTYpe", true);
                HundredIn1Application.isMobile = true;
                Utility.setPreference(getActivity(), "VIEW_MANUALLY_SET", true);
                toggleView();

                return true;
            case R.id.list_view:
                mStaggeredView = false;
                Utility.setPreference(getActivity(), "staggeredViewTYpe", false);

                HundredIn1Application.isMobile = false;
                Utility.setPreference(getActivity(), "VIEW_MANUALLY_SET", true);

                toggleView();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * True for the staggered grid; passed to the adapter each time toggleView rebuilds it.
     */
    private boolean mStaggeredView;
    /**
     * Layout manager state written in onSaveInstanceState and reapplied in onResume.
     */
    private Parcelable mListState = null;
    /**
     * When set, the next successful fetch clears it, rebuilds the options menu and reports an
     * empty result with a snackbar.
     */
    private boolean mRefreshing;

    @Override
    public void onResume() {

        super.onResume();
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            Category category = null;
            if (actionBar != null) {
                if (mFavResult) {
                    actionBar.setTitle(R.string.favourite);
                } else {
                   // A known category gives its name as the title and sends an analytics event; an
                   // unknown ID falls back to the generic results title.
                   category = Utility.getCategoryMap(activity).get(mCategoryID);
                    if (category != null) {
                        actionBar.setTitle(category.getCategoryName());
                        HundredIn1Application application = (HundredIn1Application) HundredIn1Application.getContext();
                        Tracker mTracker = application.getTracker();
                        mTracker.send(new HitBuilders.EventBuilder().setCategory(String.format("Open Fragment : %s",ItemFragment.class.getName())).setAction(String.format("category : %s",category.getCategoryName())).build());
                    } else {
                        actionBar.setTitle(R.string.imagesResult);
                    }
                }
            }


            // Reapplied on every resume while a saved state exists, after toggleView has already
            // set the layout manager.
            if (mListState != null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(mListState);
            }
        }
    }

    /**
     * isLoadMore appends the next page after the items already loaded; isRefresh comes from
     * pull-to-refresh; isConnected chooses network or local datastore; forceCheck applies the
     * one-hour check outside a refresh.
     */
    public void fetchCategory(final boolean isLoadMore, final boolean isRefresh, final boolean isConnected, boolean forceCheck) {


        //check time
        String categoryName="Image result";
        boolean finalFromLocalDB=false;
        // The check runs only for a refresh or forced check with a listener attached. Example:
        // last network fetch 20 minutes ago gives 1,200,000 ms, below the limit, so the spinner
        // stops and the local datastore is used.
        if( (isRefresh || forceCheck) && mListener !=null) {

            Date date=new Date();

            if(mFavResult){
                 categoryName=((Activity)mListener).getString(R.string.favourite);
            }else
            {
                Category category = Utility.getCategoryMap(getActivity()).get(mCategoryID);
                if(category !=null){
                    categoryName= category .getCategoryName();
                }
            }
            long lastUpDatedTime= Utility.getLastUpdatedPreference(HundredIn1Application.getContext(), categoryName);

            // lastRefreshDifference = 3,600,000 ms, one hour. A network fetch less than an hour ago
            // means the local datastore is used instead.
            if((date.getTime()-lastUpDatedTime) < Constants.lastRefreshDifference){
                mSwipreRefreshLayout.setRefreshing(false);
                finalFromLocalDB=true;
            }

        }


        // Any earlier error is hidden before each fetch.
        mErrorView.setVisibility(View.GONE);

        // Sorted by pageNumber, then newest first, 20 per page; the load-more branch of the
        // callback compares results against the same 20.
        final ParseQuery<ParseSearchResult> query = Utility.getSearchResultParseQuery(true);
        query.addAscendingOrder("pageNumber");
        query.addDescendingOrder("createdAt");
        query.setLimit(20);
        if (mCategoryID > 0) {
            query.whereEqualTo("CategoryID", mCategoryID);
        }
        ParseUser user=ParseUser.getCurrentUser();

        // Favourites restrict the query to the objectIds in the user's FavResultIDs; a missing or
        // empty array shows the error view and returns without querying. Without a current user no
        // ID restriction is added.
        if (mFavResult && user != null) {
            JSONArray array=user.getJSONArray("FavResultIDs");
            if(array!=null && array.length()>0) {
                query.whereContainedIn("objectId", Utility.jArrayToList(array, null));
            }
            else{
                mProgressBar.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                return;
            }

        }



        // Offline, or a recent network fetch, sends the query to the local datastore.
        if (!isConnected || finalFromLocalDB) {
            query.fromLocalDatastore();
            finalFromLocalDB=true;
        }
        // The initial restore always reads locally, even when online, and overrides the limit of
        // 20.
        if (mfromLocalDB){
            query.fromLocalDatastore();
            query.setLimit(mLastItemCount<=0?(20+10):mLastItemCount);
            finalFromLocalDB=true;
        }
        // Skips the items already shown; with 40 loaded, the query returns results 41 to 60.
        if (isLoadMore) {
            query.setSkip(mAdapter.getSearchResuts().size());
        }

        // Final copies let the anonymous callback read values chosen above.
        final boolean finalFromLocalDB1 = finalFromLocalDB;
        final String finalCategoryName = categoryName;
      query .findInBackground(new FindCallback<ParseSearchResult>() {
          @Override
          public void done(final List<ParseSearchResult> list, ParseException e) {
              if (mListener == null) {
                  return;
              }
              if (e == null) {

                  // Only network fetches that replace the list record the update time, so loading
                  // more never restarts the one-hour window.
                  if(!finalFromLocalDB1 && !isLoadMore){
                      Date date=new Date();
                      Utility.setLastUpdatedPreference(HundredIn1Application.getContext(),date.getTime(), finalCategoryName);
                  }
                  if (isRefresh) {
                      mSwipreRefreshLayout.setRefreshing(false);
                      if(list.size()==0)
                          Utility.showSnackbarOnMainActivity(R.string.no_more_result, (Context) mListener);

                  }

                  // A first page or refresh replaces the list contents; load-more appends to them.
                  if (!isLoadMore) {
                      mAdapter.getSearchResuts().clear();
                  }
                  if (isLoadMore) {
                      // Fewer than 20 results while connected marks the last page: 13 results set
                      // reached-end and hide the load-more footer. Offline, a short page does not
                      // mark the end.
                      if (list.size() <20 && list.size()>=0 && isConnected) {
                          mRecyclerView.setReachedEnd(true);
                          mAdapter.setShowLoadMore(false);
                      }
                      else {
                          mRecyclerView.setLastVisibleItem(0);

                      }
                      mRecyclerView.setLoadMore(false);
                  }

                  // Reveals the swipe layout, which starts hidden, in place of the progress bar.
                  animate.crossfade(mProgressBar, mSwipreRefreshLayout, 400);


                  mAdapter.getSearchResuts().addAll(list);

                  mAdapter.notifyDataSetChanged();

                  // Network results replace their pinned copies: they are unpinned, then pinned
                  // under allResultTag only after the tagged unpin succeeds, so later
                  // local-datastore queries find them; a failed unpin leaves them unpinned.
                  if (isConnected && !finalFromLocalDB1) {
                      //pin
                      ParseObject.unpinAllInBackground(list);

                      ParseObject.unpinAllInBackground("allResultTag", list, new DeleteCallback() {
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



                  if (mRefreshing) {
                      mRefreshing = false;
                      getActivity().invalidateOptionsMenu();
                      if (list.size() == 0) {
                          Utility.showSnackbarOnMainActivity(R.string.no_more_result, (Context) mListener);
                      }
                  }
                    // An empty list shows the error view; if the data came from the local
                    // datastore while online, it retries once with isConnected true and no time
                    // check. mfromLocalDB is already reset by then, so the retry goes to the
                    // network.
                    if(mAdapter.getSearchResuts().size()==0) {
                        mErrorView.setVisibility(View.VISIBLE);
                        if (finalFromLocalDB1  && isConnected) {
                            fetchCategory(isLoadMore,false,true,false);
                        }
                    }
              } else {

                    e.printStackTrace();

                          // A connection failure or timeout retries the same request with
                          // isConnected false, which sends it to the local datastore; other errors
                          // hide the progress bar and show the error view, or a snackbar when
                          // items are already shown.
                          if(e.getCode()==ParseException.CONNECTION_FAILED || e.getCode()==ParseException.TIMEOUT) {
                              fetchCategory(isLoadMore,isRefresh,false,false);

                          }
                          else{
                              mProgressBar.setVisibility(View.GONE);
                              mRecyclerView.setLoadMore(false);
                              if (mAdapter.getSearchResuts().size() == 0)
                                  mErrorView.setVisibility(View.VISIBLE);
                              else
                                  Utility.showSnackbarOnMainActivity(R.string.error_occured, (Context) mListener);

                              if (isRefresh) {
                                  mSwipreRefreshLayout.setRefreshing(false);
                              }
                          }

              }

          }
      });
        // Each load-more request also requests an interstitial, right after the query starts.
        if (isLoadMore) {

            Utility.showInterstitial(getActivity(), false);
        }
    }

    /**
     * With sManuallySet the stored choice decides; otherwise api17AndlLower always gets the grid,
     * and a premium user with isMobile false gets the list with mStaggeredView forced false.
     */
    private void toggleView() {
        if (HundredIn1Application.sManuallySet) {

            if (mStaggeredView) {
               StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(mIsTablet ? 4 : 2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutmanager);


            } else {
                mRecyclerView.setLayoutManager(new LinearLayoutManager
                        (getActivity()));
            }
        } else {
            if (HundredIn1Application.api17AndlLower) {

                StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(mIsTablet ? 4 : 2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutmanager);

            } else {
                if (!HundredIn1Application.isMobile && Utility.isPremium()) {
                    mRecyclerView.setLayoutManager(new LinearLayoutManager
                            (getActivity()));
                    mStaggeredView = false;
                } else {

                    if (mStaggeredView) {

                       StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(mIsTablet ? 4 : 2, StaggeredGridLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(layoutmanager);
                    } else {
                        mRecyclerView.setLayoutManager(new LinearLayoutManager
                                (getActivity()));
                    }
                }
            }
        }
        List<ParseSearchResult> list;
        // The first call starts an empty list; later calls reuse the current adapter's list so a
        // layout switch keeps loaded results.
        if (mAdapter == null) {
            list = new ArrayList<ParseSearchResult>();

        } else {
            list = mAdapter.getSearchResuts();
        }
        mAdapter = new MyItemRecyclerViewAdapter(
                list, mListener, mStaggeredView, mCategoryID,mFavResult,this);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.LayoutManager mgr = mRecyclerView.getLayoutManager();
        // Staggered grids get GAP_HANDLING_NONE and no item animator.
        if (mgr instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sm = (StaggeredGridLayoutManager) mgr;
            sm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mRecyclerView.setItemAnimator(null);
        }
    }

    /**
     * Implemented by the host activity to receive interactions from this
     * fragment's list.
     */
    public interface OnListFragmentInteractionListener {
         /**
          * Receives the tapped result with its list position, category ID, result type and whether
          * it is an image in the list.
          */
         void onListFragmentInteraction(List<ImageResult> imageResult,int position,int categoryID, Utility.searchResultType resultType, boolean imageInList);
         void onOpenRateDialog();
    }

}
