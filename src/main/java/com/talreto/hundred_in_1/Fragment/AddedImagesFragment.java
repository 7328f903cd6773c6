/*
 * Shows the signed-in user's own ImageToApprove records, newest first, twenty per page, in a
 * recycler list, and shows a login prompt instead when no user or only an anonymous user is signed
 * in. toggleContainers chooses which container is visible; for a real user it rebuilds the layout
 * and adapter through toggleView and starts fetchCategory. Swipe-to-refresh, the load-more
 * callback and the retry button also call fetchCategory, which fills the adapter's search result
 * list. Bus events for a user or a new image run toggleContainers again. The fragment registers on
 * the bus in onAttach and unregisters in onDetach, and mAttached makes late query callbacks return
 * without touching views.
 */
package com.talreto.hundred_in_1.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talreto.hundred_in_1.Activity.AddImage;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Adapter.AddedNewAdapter;
import com.talreto.hundred_in_1.CustomView.CustomRecycleView;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Crossfade_animate;
import com.talreto.hundred_in_1.Utils.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddedImagesFragment extends Fragment{


    /**
     * Kept for the fragment's lifetime, so the layout is inflated and its listeners are wired only
     * on the first onCreateView call.
     */
    View view;


    private FrameLayout dataContainer;
    private LinearLayout loginContainer;
    private Button bttnLogin;
    /**
     * Set true in onAttach and false in onDetach; the fetchCategory callback returns at once while
     * it is false.
     */
    private boolean mAttached = false;

    private static final String ARG_CATEGORY_ = "category";
    private static final String ARG_FAV_RESULT = "fav-result";

    private int mCategoryID = -1;
    private boolean mFavResult = false;

    private CustomRecycleView mRecyclerView = null;
    private SwipeRefreshLayout mSwipreRefreshLayout = null;
    private View mProgressBar = null;
    private LinearLayout mErrorView = null;
    private Button mErrorViewRetryButton = null;
    /**
     * True when the error view is showing because a successful load returned no images; the retry
     * button then opens the upload flow instead of querying again.
     */
    private boolean mNoImageErrorView = false;
    private AddedNewAdapter mAdapter = null;

    private int mAnimationDuration = 300;

    private boolean mIsTablet = false;

    private ItemFragment.OnListFragmentInteractionListener mListener;

    private static final String ARG_LAST_ITEM_COUNT = "last_item_count";
    private static final String ARG_LATEST_TAB = "latest_tab";
    private static final String ARG_FROM_LOCAL_DB = "from_local_DB";
    /**
     * True selects the staggered grid and false the linear list; it comes from the stored
     * preference, saved state or the menu, and toggleView may force it to false.
     */
    private boolean mStaggeredView;


    private CustomRecycleView.OnLastVisible mLoadMoreCallback;
    /**
     * When this is true at the end of a successful load, it is cleared and the activity's options
     * menu is rebuilt.
     */
    private boolean mRefreshing;
    Crossfade_animate animate = new Crossfade_animate();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no stored preference the grid layout is used.
        mStaggeredView = Utility.getPreference(getContext()).getBoolean("staggeredViewTYpe", true);
        // Saved state overrides the stored layout preference where it holds the layout.
        // mCategoryID stays -1 unless saved state holds "category".
        if (savedInstanceState != null) {
            mStaggeredView = savedInstanceState.getBoolean("staggeredViewTYpe", mStaggeredView);
            mCategoryID = savedInstanceState.getInt("category");
        }
        if (getArguments() != null) {
            // Read only from the arguments and handed to every adapter this fragment creates.
            mFavResult = getArguments().getBoolean(ARG_FAV_RESULT);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Grid choice: stores the layout, sets isMobile true so toggleView's automatic branch
            // honours mStaggeredView, marks the layout as chosen by hand, then rebuilds the
            // adapter.
            case R.id.grid_view:
                mStaggeredView = true;
                Utility.setPreference(getActivity(), "staggeredViewTYpe", mStaggeredView);
                HundredIn1Application.isMobile = true;
                Utility.setPreference(getActivity(), "VIEW_MANUALLY_SET", true);
                toggleView();

                return true;
            // List choice: same steps, and isMobile false makes toggleView's automatic branch pick
            // the linear layout.
            case R.id.list_view:
                mStaggeredView = false;
                Utility.setPreference(getActivity(), "staggeredViewTYpe", mStaggeredView);
                HundredIn1Application.isMobile = false;
                Utility.setPreference(getActivity(), "VIEW_MANUALLY_SET", true);
                toggleView();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_item_added, container, false);
            // A tablet is detected by whether the inflated layout contains R.id.test_tablet; this
            // picks 6 grid columns instead of 3.
            mIsTablet = view.findViewById(R.id.test_tablet) != null;
            // Set the adapter
            Context context = view.getContext();
            mRecyclerView = view.findViewById(R.id.searchItem_rv);
            mSwipreRefreshLayout = view.findViewById(R.id.swipeRefresh);

            // Hidden until the first successful load crossfades from the progress bar to it.
            mSwipreRefreshLayout.setVisibility(View.GONE);
            mProgressBar = view.findViewById(R.id.loading);

            dataContainer = (FrameLayout) view.findViewById(R.id.dataContainer);
            loginContainer = (LinearLayout) view.findViewById(R.id.loginLayout);
            bttnLogin = (Button) view.findViewById(R.id.loginbtn);
            bttnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginFragmentDialog newFragment = new LoginFragmentDialog();
                    newFragment.show(getActivity().getSupportFragmentManager(), "login");
                }
            });

            mErrorView = (LinearLayout) view.findViewById(R.id.error_view);
            mErrorViewRetryButton = (Button) view.findViewById(R.id.error_view_retry);
            mErrorViewRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For an empty result the button leads to the upload flow; for a failed load
                    // it shows the progress bar and queries again.
                    if (mNoImageErrorView) {
                        handleImageUploadAction(null);
                        mNoImageErrorView = false;
                    } else {
                        mErrorView.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        fetchCategory(false,
                                false, Utility.isConnectedToInternet(getActivity()), false);
                    }
                }
            });

            // The stored theme number defaults to 2; any value other than 1 to 4 leaves the
            // refresh spinner's default colours.
            int themeType = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);

            switch (themeType) {
                case 1:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color.colorAccent1, R.color.blue_grey_800);
                    break;
                case 3:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color.teal_A700, R.color.red_500);
                    break;
                case 4:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color.amber_A700, R.color.teal_500);
                    break;
                case 2:
                    mSwipreRefreshLayout.setColorSchemeResources(R.color.red_A400, R.color.orange_300);
                    break;

            }
            // set on refresh listener for refresh view
            mSwipreRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing the end flag lets paging resume after a refresh, since the fresh
                    // result may have more than one page.
                    mRecyclerView.setReachedEnd(false);
                    fetchCategory(false, true,
                            Utility.isConnectedToInternet(getActivity()), false);
                }
            });

            // set on load more call back for image loading
            mLoadMoreCallback = new CustomRecycleView.OnLastVisible() {

                @Override
                public void loadMore() {
                    // Posting to a Handler on the calling thread's looper runs the fetch after the
                    // recycler's callback has returned.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            fetchCategory(true, false, Utility.isConnectedToInternet(getActivity()), false);
                        }
                    });
                }
            };
            mRecyclerView.setCallbacks(mLoadMoreCallback);
            // The adapter must exist before toggleContainers, because toggleView reads its search
            // results and load-more flag.
            mAdapter = new AddedNewAdapter(mListener, mStaggeredView, mCategoryID, mFavResult);
            mRecyclerView.setAdapter(mAdapter);
            toggleContainers();
        }

        // A kept view is still in the pager of the previous screen when its parent fragment was
        // removed (the fragment library leaves child views in place then): take it out first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Subscribe
    public void getMessage(final ParseUser user) {
        Log.e("error", "here is me");
        toggleContainers();
    }

    @Subscribe
    public void getMessage(final ImageToApprove approve) {
        Log.e("error", "here is me");
        toggleContainers();
        if(mAdapter != null) {
            // The new image is put at position 0 to match the newest-first order; the fresh fetch
            // started by toggleContainers later clears and refills the list.
            mAdapter.getmValues().add(0, approve);
            mAdapter.notifyItemInserted(0);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The grid and list menu is shown only to premium users.
        if(Utility.isPremium()) {
            inflater.inflate(R.menu.fragment_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttached = true;
        // Registering here and unregistering in onDetach limits bus events to the time the
        // fragment is attached.
        HundredIn1Application.getBus().register(this);
        if (context instanceof ItemFragment.OnListFragmentInteractionListener) {
            mListener = (ItemFragment.OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAttached = false;
        HundredIn1Application.getBus().unregister(this);
        mListener = null;
    }


    /**
     * isLoadMore appends the next page after the loaded items instead of replacing them, isRefresh
     * stops the swipe spinner, and isConnected decides whether a short page marks the end, whether
     * results are pinned and whether a failure is retried.
     */
    public void fetchCategory(final boolean isLoadMore, final boolean isRefresh, final boolean isConnected, final boolean showProgress) {

        hideAllErrorView();
        ParseQuery<ImageToApprove> query = ParseQuery.getQuery(ImageToApprove.class);
        query.setLimit(20);
        ParseUser user = ParseUser.getCurrentUser();
        if (isLoadMore) {
            // With 40 images loaded, the skip is 40 and the query returns items 41 to 60.
            query.setSkip(mAdapter.getSearchResuts().size());
        }

        query.addDescendingOrder("createdAt");
        // Only rows whose UserUploaded pointer is the current user match.
        query.whereEqualTo("UserUploaded", user);


        // Query the images uploaded by the current user
        query.findInBackground(new FindCallback<ImageToApprove>() {
            @Override
            public void done(List<ImageToApprove> list, ParseException e) {
                // After detach the views may be gone, so the result is dropped.
                if (!mAttached) {
                    return; // EXIT
                }

                if (e == null) {
                    if (isRefresh) {
                        mSwipreRefreshLayout.setRefreshing(false);
                    }

                    // a fresh load replaces the current results
                    if (!isLoadMore) {
                        Date date = new Date();
                        Utility.setLastUpdatedPreference(HundredIn1Application.getContext(), date.getTime(), "Image result");
                        // A first-page or refresh load clears the list here, and the new page is
                        // added below.
                        mAdapter.getSearchResuts().clear();
                    }

                    // a short page means there is nothing more to load
                    if(list.size() < 20 && list.size() >= 0 && isConnected) {
                        mRecyclerView.setReachedEnd(true);
                        mAdapter.setLoadMore(false);
                    } else {
                        mRecyclerView.setLastVisibleItem(0);
                    }

                    // Clears the recycler's loading flag so the next scroll to the bottom can
                    // trigger loadMore again.
                    mRecyclerView.setLoadMore(false);
                    // Crossfades from the progress bar to the list over 400 ms.
                    animate.crossfade(mProgressBar, mSwipreRefreshLayout, 400);
                    mAdapter.getSearchResuts().addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // do not cache in local db if there is no internet
                    if (isConnected) {
                        // Release any objects previously pinned for this query.
                        ParseObject.unpinAllInBackground(list);

                        // Then replace the objects pinned under the tag
                        ParseObject.unpinAllInBackground( "allResultTag",
                                list, new DeleteCallback() {
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            // There was some error.
                                            return;
                                        }

                                        // Add the latest results for this query to the cache.
                                        ParseObject.pinAllInBackground("allResultTag",
                                                list);
                                    }
                                });
                    }
                    if (mRefreshing) {
                        mRefreshing = false;
                        getActivity().invalidateOptionsMenu();
                    }

                    // An empty list after a successful load shows the error view with
                    // mNoImageErrorView set, so retry opens the upload flow.
                    if (mAdapter.getSearchResuts().size() == 0) {
                        mErrorView.setVisibility(View.VISIBLE);
                        mNoImageErrorView = true;
                    }


                } else {
                    e.printStackTrace();
                    // On a first connection failure or timeout the same query is sent once more
                    // with isConnected false. Other errors, and a second failure, stop the
                    // progress bar and show the error view only if nothing is loaded yet.
                    if (isConnected && (e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT)){
                        fetchCategory(isLoadMore, isRefresh, false, false);
                    }else {

                        mProgressBar.setVisibility(View.GONE);

                        if (mAdapter.getSearchResuts().size() == 0) {
                            mErrorView.setVisibility(View.VISIBLE);
                            mNoImageErrorView = false;
                        }
                        if (isRefresh) {
                            mSwipreRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }
        });
    }

    private void toggleContainers() {
        // A real user is one who is signed in and not linked as anonymous.
        if(ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            loginContainer.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
            toggleView();
            // Each call starts a fresh first-page fetch, including calls made from bus events.
            fetchCategory(false, false, Utility.isConnectedToInternet(getActivity()), true);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            dataContainer.setVisibility(View.GONE);
        }
    }

    private void toggleView() {
        // Order of choice: a layout set by hand follows mStaggeredView; otherwise API 17 and lower
        // always get the grid; otherwise isMobile false forces the list and clears mStaggeredView;
        // otherwise mStaggeredView decides.
        if (HundredIn1Application.sManuallySet) {
            if (mStaggeredView) {
                // last int is for horizontal or vertical stack
                final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(!mIsTablet ? 3 : 6, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutManager);
            }
            else {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        } else {
            if (HundredIn1Application.api17AndlLower) {
                // last int is for horizontal or vertical stack
                final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(!mIsTablet ? 3 : 6, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutManager);
            } else {
                if (!HundredIn1Application.isMobile) {
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mStaggeredView = false;
                } else {
                    if (mStaggeredView) {
                        // last int is for horizontal or vertical stack
                        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(!mIsTablet ? 3 : 6, StaggeredGridLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(layoutManager);
                    }
                    else {
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                }
            }
        }
        // The loaded results and the load-more flag are carried into the new adapter, so switching
        // layout keeps the images already fetched.
        List<ImageToApprove> searchReuslt;
        if (mAdapter == null) {
            searchReuslt = new ArrayList<>();
        }
        else {
            searchReuslt = mAdapter.getSearchResuts();
        }
        boolean isLoadMore = mAdapter.isLoadMore();
        // A new adapter is built because the layout type is given to it only at construction.
        mAdapter  = new AddedNewAdapter(mListener, mStaggeredView, mCategoryID, mFavResult);
        mAdapter.setmValues(searchReuslt);
        mAdapter.setLoadMore(isLoadMore);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void hideAllErrorView() {
        // Called at the start of every fetch so an earlier error view does not stay over new
        // results.
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Opens AddImage for a real user; otherwise shows a snackbar with a LOGIN action. The snackbar
     * needs an anchor view, either the one passed in or, when null, main_parent_layout in
     * MainActivity; with neither, the method returns without doing anything.
     */
    public void handleImageUploadAction(View snack) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return; // EXIT.
        }

        // work around to handle nullable snack
        View snackBar = snack;
        if (snackBar == null) {
            if (activity instanceof MainActivity) {
                snackBar = activity.findViewById(R.id.main_parent_layout);
            }

            if (snackBar == null) {
                return; // Exit
            }
        }

        if (ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            // add an image
            Intent addImageIntent = new Intent(getActivity(), AddImage.class);
            getActivity().startActivity(addImageIntent);
        } else {
            Snackbar login_please = Snackbar.make(snackBar, "Please Login.", Snackbar.LENGTH_LONG)
                    .setAction("LOGIN", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // display a dialog fragment Login
                            LoginFragmentDialog newFragment = new LoginFragmentDialog();
                            newFragment.show(getActivity().getSupportFragmentManager(), "login");
                        }
                    });
            login_please.show();
        }
    }
}
