/*
 * Shows the top-level comments of one article and posts new comments or replies, using Parse
 * objects cached in the local datastore. onCreate finds the article from saved state, from
 * Utility.sCurrentClikedResult or from the local datastore. onCreateView wires up sending,
 * swipe-to-refresh and paging at the end of the list, then load() reads comments from the local
 * datastore first and falls back to the network through refresh(). Loaded comments live in the
 * SavedState held by mAdapterItems, which the adapter, paging and refresh all change in place. A
 * sent comment is saved, pinned and posted as a CommentPostData on the application bus, and
 * getMessage() puts it at the top of the list.
 */
package com.talreto.hundred_in_1.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Adapter.ItemRecyclerViewAdapter;
import com.talreto.hundred_in_1.Adapter.SinglePageItemRecyclerViewAdapter;
import com.talreto.hundred_in_1.CustomView.CustomRecycleView;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.Comment;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.CommentItemDecoration;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentFragment extends LazyLoadFragment {

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back after the fragment is
     * recreated.
     */
    private static final String STATE_ITEM_ID = "state:itemId";
    private static final String STATE_COLOR_CODED = "state:colorCoded";
    private static final String STATE_DISPLAY_OPTION = "state:displayOption";
    private static final String STATE_MAX_LINES = "state:maxLines";
    private static final String STATE_USERNAME = "state:username";
    private static final String STATE_ITEM = "state:item";
    private static final String STATE_CACHE_MODE = "state:cacheMode";
    private static final String STATE_ADAPTER_ITEMS = "state:adapterItems";
    public static final String EXTRA_ITEM = CommentFragment.class.getName() + ".EXTRA_ITEM";
    public static final String EXTRA_CACHE_MODE = CommentFragment.class.getName() + ".EXTRA_CACHE_MODE";

    /**
     * Bus event for a posted comment and its article. A null mComment marks an update to the
     * article alone, and getMessage ignores such events.
     */
    public static class CommentPostData {
        public ParseSearchResult mArticle;
        public Comment mComment;
        public CommentPostData(ParseSearchResult article, Comment comment) {
            mArticle = article;
            mComment = comment;
        }
    }

    /**
     * Object id of the article. When it is empty, load() and swipe-to-refresh do nothing.
     */
    private String mArticleID;
    private AppCompatEditText mEditText;
    private ParseSearchResult mSearchArticle;
    /**
     * Built only in bindKidData, and only when the display option is single-page.
     */
    private ItemRecyclerViewAdapter mAdapter;
    private CustomRecycleView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mSendCommentParent;
    private ImageView mSendCommentButton;
    private boolean mSending;
    private View mEmptyView;
    private View mSendProgress;
    /**
     * Loaded top-level comments, newest at index 0 because every query sorts by descending
     * createdAt. The adapter and later loads share this one list. It is null until the first
     * onItemLoaded and becomes non-null again after a state restore.
     */
    private SinglePageItemRecyclerViewAdapter.SavedState mAdapterItems;
    /**
     * Stops refresh() from starting a second query while one is still running. The query callback
     * clears it.
     */
    private boolean mIsRefreshing = false;
    private boolean mColorCoded = true;
    private String mDisplayOption;
    private String[] mDisplayOptionValues;
    private int mMaxLines;
    private String[] mMaxLinesOptionValues;
    private String mUsername;
    /**
     * When this is non-empty, send() posts a reply to this comment instead of a top-level comment.
     */
    private String mParentCommentID = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering lets getMessage receive CommentPostData events. onDetach unregisters, so
        // events reach the fragment only while it is attached.
        HundredIn1Application.getBus().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onOptionsItemSelected receives the home (up) button.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            mSearchArticle = savedInstanceState.getParcelable(STATE_ITEM);
            mArticleID = savedInstanceState.getString(STATE_ITEM_ID);

            mAdapterItems = savedInstanceState.getParcelable(STATE_ADAPTER_ITEMS);
            mColorCoded = savedInstanceState.getBoolean(STATE_COLOR_CODED);
            mDisplayOption = savedInstanceState.getString(STATE_DISPLAY_OPTION);
            // If the key is missing the default is Integer.MAX_VALUE, which allows any number of
            // lines.
            mMaxLines = savedInstanceState.getInt(STATE_MAX_LINES, Integer.MAX_VALUE);
            mUsername = savedInstanceState.getString(STATE_USERNAME);
        } else {
            // On a fresh start the article comes from the static result that the opening screen
            // left in Utility. The article id is null if there is none.
            mSearchArticle = (ParseSearchResult) Utility.sCurrentClikedResult;
            mArticleID = (mSearchArticle != null) ? mSearchArticle.getObjectId() : null;

            mColorCoded = Utility.colorCodeEnabled(getActivity());
            mDisplayOption = Utility.getCommentDisplayOption(getActivity());
            mMaxLines = Utility.getCommentMaxLines(getActivity());
            mUsername = Utility.getUsername(getActivity());
        }

        // Fallback to the copy of the article pinned in the local datastore. query.get runs
        // synchronously on this thread. If it fails, the stack trace is printed and mSearchArticle
        // stays null.
        if (null == mSearchArticle) {
            ParseQuery<ParseSearchResult> query = ParseQuery.getQuery(ParseSearchResult.class);
            query.fromLocalDatastore();
            try {
                mSearchArticle = query.get(mArticleID);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_comment, container, false);

        mEmptyView = view.findViewById(R.id.empty);
        mRecyclerView = (CustomRecycleView) view.findViewById(R.id.recycler_view);
        mSendCommentButton = (ImageView) view.findViewById(R.id.send_comment);
        mSendCommentParent = view.findViewById(R.id.send_comment_parent);
        mSendProgress = view.findViewById(R.id.progressbar);

        mSendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set by toggleControls(true) in send(). It ignores taps until onSent re-enables
                // the controls.
                if (mSending) return;

                ParseUser user = ParseUser.getCurrentUser();
                // With no user or only an anonymous user, a snackbar offers a LOGIN action that
                // opens LoginFragmentDialog. Only a real signed-in user reaches send(), which
                // relies on ParseUser.getCurrentUser() being non-null.
                if (user == null || ParseAnonymousUtils.isLinked(user)) {
                    MainActivity activity = (MainActivity)getActivity();

                    if (activity != null) {
                        Utility.getSnackBarForMainAcivity(R.string.login_to_continue, activity)
                                .setAction("LOGIN", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoginFragmentDialog login = new LoginFragmentDialog();
                                        login.show(getActivity().getSupportFragmentManager(), "login");
                                    }
                                }).show();
                    }
                } else {
                    send();
                }

            }
        });

        mEditText = (AppCompatEditText) view.findViewById(R.id.edit_comment);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new CommentItemDecoration(getActivity()));
        // Reaching the last visible item loads the next page. It asks the local datastore first
        // (loadLocal true), and loadKidData moves on to the network when the local page is short.
        mRecyclerView.setCallbacks(new CustomRecycleView.OnLastVisible() {
            @Override
            public void loadMore() {
                Log.e("error", "loadMore");
                CommentFragment.this.loadKidData(true, false, true);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.white);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.red_A200);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No article id means there is nothing to query.
                if (TextUtils.isEmpty(mArticleID)) return;

                // The refresh flag makes loadKidData call refresh(false, false). That fetches only
                // comments newer than the top one when a list already exists.
                CommentFragment.this.loadKidData(false, true, false);
            }
        });

        // Runs after every view field is assigned, because the load callbacks use
        // mSwipeRefreshLayout, mEmptyView and mRecyclerView.
        load();
        return view;
    }

    /**
     * Turns the typed text into the HTML that is stored as the comment. The text is HTML-escaped
     * first, so tags the user types show up as text, and only the <i>, <br> and <a> tags added
     * here become markup. For example, "see *this*" becomes "see <i>this</i>".
     */
    private String applyFormatting() {
        String input = TextUtils.htmlEncode(mEditText.getText().toString());

        // Italics
        Pattern pTalic = Pattern.compile("\\*(.+?)\\*");
        // The non-greedy .+? makes "*a* and *b*" give two italic runs instead of a single run from
        // the first asterisk to the last. Because . does not match a newline, a run cannot span
        // lines.
        Matcher mTalic = pTalic.matcher(input);
        String data = input;
        // The matcher keeps scanning the original input while each replace builds a new string.
        // data.replace changes every copy of the same "*x*" at once, so later matches of that text
        // find nothing left to replace.
        while (mTalic.find()) {
            MatchResult result = mTalic.toMatchResult();
            String italic = result.group(1);
            data = data.replace("*" + italic + "*", "<i>" + italic + "</i>");
        }

        // Line breaks
        Pattern pLineBreak = Pattern.compile("\\r\\n|\\n|\\r");
        Matcher mLineBreak = pLineBreak.matcher(data);
        // In the alternation, \r\n comes before \n and \r, so a CRLF pair becomes a single <br>
        // rather than two.
        while (mLineBreak.find()) {
            MatchResult result = mLineBreak.toMatchResult();
            data = data.replace(result.group(0), "<br>");
        }

        // URLS
        Pattern pUrl = Patterns.WEB_URL;
        // This scans the text after the italic and line-break tags have been added.
        Matcher mUrl = pUrl.matcher(data);
        Set<String> linked = new HashSet<>();
        while (mUrl.find()) {
            MatchResult result = mUrl.toMatchResult();
            String url = result.group(0);
            // String.replace rewrites every occurrence of the matched URL, so a URL is replaced
            // only at its first match. The href uses the lower-cased URL, while the link text
            // keeps the case the user typed.
            if (linked.add(url))
                data = data.replace(url, "<a href='" + url.toLowerCase() +"'>" + url + "</a>");
        }

        return data;
    }

    private void send() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        // The check is on the raw text. applyFormatting reads the field again to build the stored
        // HTML.
        String input = mEditText.getText().toString();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(activity, R.string.please_enter_comment, Toast.LENGTH_SHORT).show();

            return;
        }

        // Disables the edit box and sets mSending before any background work starts. Every path
        // through onSent turns them back on.
        toggleControls(true);
        Toast.makeText(activity, R.string.sending, Toast.LENGTH_SHORT).show();

        // Builds a new instance of the registered Comment subclass. It has no object id until
        // saveAllInBackground finishes.
        final Comment comment = ParseObject.create(Comment.class);
        comment.setArtciceID(mArticleID);
        comment.setComment(applyFormatting());
        comment.setUserName(Utility.getUsername(activity));
        comment.setUserId(ParseUser.getCurrentUser().getObjectId());

        final ParseQuery<Comment> parentCommentQuery = ParseQuery.getQuery(Comment.class);


        // Swaps the send button for the progress bar until onSent swaps them back.
        if (mSendProgress != null) {
            mSendProgress.setVisibility(View.VISIBLE);
            mSendCommentButton.setVisibility(View.GONE);
        }

        // Reply path. It fetches the parent from the server, raises its kid count, gives the reply
        // the parent's level plus one and adds the reply to the parent's relation. Then it saves
        // parent and reply in one call. If the fetch fails, onSent(false) runs and nothing is
        // saved.
        if (!TextUtils.isEmpty(mParentCommentID)) {// it's a kid comment change the parent comment kid count before post it.
            parentCommentQuery.getInBackground(mParentCommentID, new GetCallback<Comment>() {
                @Override
                public void done(final Comment parentComment, ParseException e) {
                    if (e == null) {
                        parentComment.incrementKidCount();
                        // kid comment's level is parent's comment level + 1
                        comment.setLevel(parentComment.getLevel() + 1);
                        comment.setParentCommentID(parentComment.getObjectId());
                        ParseRelation relation = parentComment.getRelation(Comment.CHILD_COUNT);
                        relation.add(comment);

                        // Parent and new comment are saved in a single call, so the relation entry
                        // and the new comment go out together.
                        ParseObject.saveAllInBackground(Arrays.asList(parentComment, comment), new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // Pinning under "ALL_COMMENTS" lets the local-datastore
                                    // queries in loadKidData and getMessage find the comment
                                    // offline. The article is pinned under "allResultTag", where
                                    // the onCreate fallback looks for it.
                                    comment.pinInBackground("ALL_COMMENTS");

                                    CommentFragment.this.mSearchArticle.pinInBackground("allResultTag");
                                    CommentFragment.this.onSent(true);
                                    // This fragment is registered too, so its own getMessage puts
                                    // the new comment at the top of the list.
                                    HundredIn1Application.getBus().post(new CommentPostData(CommentFragment.this.mSearchArticle, comment));
                                } else {
                                    CommentFragment.this.onSent(false);
                                }
                            }
                        });
                    } else {
                        CommentFragment.this.onSent(false);
                    }
                }
            });
        } else {
            // Top-level path. The article's comment count goes up by one and the comment gets
            // level 1. Then article and comment are saved together.
            mSearchArticle.incrementCommentCount();
            comment.setLevel(1);

            ParseObject.saveAllInBackground(Arrays.asList(mSearchArticle, comment), new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        comment.pinInBackground("ALL_COMMENTS");

                        CommentFragment.this.mSearchArticle.pinInBackground("allResultTag");
                        CommentFragment.this.onSent(true);
                        HundredIn1Application.getBus().post(new CommentPostData(CommentFragment.this.mSearchArticle, comment));
                    } else {
                        CommentFragment.this.onSent(false);
                    }
                }
            });
        }
    }

    /**
     * Restores the send button before the detach check, so the progress bar does not stay visible.
     * Only Boolean.TRUE counts as success, which clears the text. A null result or false shows the
     * failure toast, and either way the controls are re-enabled.
     */
    private void onSent(Boolean result) {
        if (mSendProgress != null) {
            mSendProgress.setVisibility(View.GONE);
            mSendCommentButton.setVisibility(View.VISIBLE);
        }
        if (isDetached()) {
            return;
        }

        if (result != null && result) {
            if (result) {
                Toast.makeText(getActivity(), R.string.comment_successful, Toast.LENGTH_SHORT).show();

                mEditText.setText("");
                toggleControls(false);
            } else {
                if (isDetached()) {
                    return;
                }

                toggleControls(false);
            }
        } else {
            Toast.makeText(getActivity(), R.string.comment_failed, Toast.LENGTH_SHORT).show();

            toggleControls(false);
        }
    }

    /**
     * Only this method changes mSending. While sending is true the edit box is disabled, and the
     * send button's click handler returns early.
     */
    private void toggleControls(boolean sending) {
        if (isDetached()) {
            return;
        }
        mSending = sending;
        mEditText.setEnabled(!sending);
    }

    /**
     * Saves the article and the loaded list as parcelables, and onCreate restores them from these
     * keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ITEM_ID, mArticleID);
        outState.putBoolean(STATE_COLOR_CODED, mColorCoded);
        outState.putString(STATE_DISPLAY_OPTION, mDisplayOption);
        outState.putInt(STATE_MAX_LINES, mMaxLines);
        outState.putString(STATE_USERNAME, mUsername);
        outState.putParcelable(STATE_ITEM, mSearchArticle);
        outState.putParcelable(STATE_ADAPTER_ITEMS, mAdapterItems);
    }

    /**
     * Undoes what onResume does: the up arrow is turned off, the drawer indicator comes back and
     * the drawer is unlocked. Then the fragment leaves the bus.
     */
    @Override
    public void onDetach () {
        super.onDetach();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                activity.mDrawerResult.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                activity.mDrawerResult.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

        HundredIn1Application.getBus().unregister(this);
    }

    /**
     * Handles CommentPostData events from the bus. When a list and adapter exist, the comment goes
     * in at position 0. The comments pinned locally for that article are then counted, and if the
     * count differs from the article's comment count, a forced refresh with a message follows. The
     * local count includes every pinned comment with that article id, replies as well as top-level
     * ones. With no list yet, a plain refresh loads one.
     */
    @Subscribe
    public void getMessage(final CommentPostData data) {
        if (data.mComment == null) return;

        mEmptyView.setVisibility(View.GONE);

        if (mAdapterItems !=null && mAdapter != null) {
            mAdapterItems.list.add(0, data.mComment);
            mAdapter.notifyItemRangeInserted(0, 1);

            ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
            query.whereEqualTo(Comment.ARTICLE_ID, data.mComment.getArtciceID());
            query.fromLocalDatastore();
            query.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    if (count != data.mArticle.getCommentCount()) {
                        CommentFragment.this.refresh(true, true);
                    }
                }
            });
        } else {
            this.refresh(false, false);
        }
    }

    /**
     * First load. It asks the local datastore and falls back to the network inside loadKidData.
     */
    @Override
    protected void load() {
        if (TextUtils.isEmpty(mArticleID)) return;
        this.loadKidData(false, false, true);
    }

    /**
     * While the fragment is showing, the action bar title is set to comments, the up arrow
     * replaces the drawer indicator and the drawer is locked closed. onDetach reverses all of
     * this.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(R.string.comments);
                // Hide the drawer indicator and keep the drawer locked closed
                activity.mDrawerResult.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                activity.mDrawerResult.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Removes the fragment found under the tag equal to this class's name, so the fragment
            // must have been added with that tag.
            case android.R.id.home:
                {
                    // THIS MIMICS AN ACTUAL ONBACKPRESSED()
                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    fm.beginTransaction().remove(fm.findFragmentByTag(CommentFragment.class.getName())).commit();
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads top-level comments of the article, which are the ones without a COMMENT_ID field,
     * newest first, in pages of five. With refresh set, it hands off to refresh(false, false).
     * With loadMore set, it appends the next page. With neither set, it does the first load: from
     * the network through refresh(true, false) when loadLocal is false, or from the local
     * datastore when it is true.
     */
    private void loadKidData(boolean loadMore, boolean refresh, final boolean loadLocal) {
        ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
        query.setLimit(5);

        // used to get the comment parent.
        query.whereEqualTo(Comment.ARTICLE_ID, mArticleID);
        query.whereDoesNotExist(Comment.COMMENT_ID);
        query.addDescendingOrder("createdAt");

        if (loadMore || refresh) {
            if (refresh) {
                this.refresh(false, false);
            } else if (loadMore){
                // Skips the comments already shown. With 10 loaded, the query returns items 11 to
                // 15. This needs mAdapterItems and mAdapter, which exist once a first page has
                // been bound.
                query.setSkip(mAdapterItems.list.size());
                mAdapter.setFooterEnabled(true);

                // Network page. It clears the load-more flag and the footer, appends the results
                // and pins them under "ALL_COMMENTS", so a later local page can serve them.
                if (!loadLocal) {
                    query.findInBackground(new FindCallback<Comment>() {
                        @Override
                        public void done(List<Comment> list, ParseException e) {
                            CommentFragment.this.mRecyclerView.setLoadMore(false);
                            CommentFragment.this.mAdapter.setFooterEnabled(false);
                            if (e == null) {
                                CommentFragment.this.mAdapterItems.list.addAll(list);
                                CommentFragment.this.mAdapter.notifyDataSetChanged();

                                ParseObject.pinAllInBackground("ALL_COMMENTS", list);
                            }
                        }
                    });
                } else {
                    // Local page. Fewer than five local results means the local cache has run out.
                    // The results found are appended, and the same page is then requested from the
                    // network with the larger skip. For example, 3 local hits at skip 10 make the
                    // list 13 long, and the network query skips 13. The network callback then
                    // clears the footer and the load-more flag.
                    query.fromLocalDatastore();
                    query.findInBackground(new FindCallback<Comment>() {
                        @Override
                        public void done(List<Comment> list, ParseException e) {
                            if (list.size() < 5) {
                                if (e == null) {
                                    CommentFragment.this.mAdapterItems.list.addAll(list);
                                    CommentFragment.this.mAdapter.notifyDataSetChanged();
                                }

                                CommentFragment.this.loadKidData(true, false, false);
                                return;
                            }

                            CommentFragment.this.mRecyclerView.setLoadMore(false);
                            CommentFragment.this.mAdapter.setFooterEnabled(false);
                            if (e == null) {
                                CommentFragment.this.mAdapterItems.list.addAll(list);
                                CommentFragment.this.mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        } else {
            // post() queues the change on the view's message queue, so the spinner is set after
            // the current work on the UI thread finishes.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

            if (!loadLocal) {
                this.refresh(true, false);
            } else {
                query.fromLocalDatastore();
                query.findInBackground(new FindCallback<Comment>() {
                    @Override
                    public void done(List<Comment> list, ParseException e) {
                        if (isDetached()) {
                            return;
                        }
                        // Try to fetch the network if there is no result at all locally
                        if (list.size() == 0) {
                            CommentFragment.this.loadKidData(false, false, false);
                        } else {
                            mSwipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            });
                            // The cached comments are shown first. When online, the article is
                            // then fetched from the server. If its comment count differs from the
                            // cached one, refresh(true, false) pulls the newer comments. The
                            // article-only event posted afterwards carries a null comment, so
                            // getMessage here ignores it.
                            CommentFragment.this.onItemLoaded(list);
                            if (getActivity() != null && Utility.isConnectedToInternet(getActivity())) {
                                // Get the comment count and reload the current articile
                                final int localArticleCommentCount = mSearchArticle.getCommentCount();

                                ParseQuery<ParseSearchResult> query = ParseQuery.getQuery(ParseSearchResult.class);
                                query.getInBackground(mSearchArticle.getObjectId(), new GetCallback<ParseSearchResult>() {
                                    @Override
                                    public void done(ParseSearchResult parseSearchResult, ParseException e) {
                                        if (e == null && parseSearchResult != null) {
                                            mSearchArticle = parseSearchResult;

                                            parseSearchResult.pinInBackground("allResultTag");
                                            if (parseSearchResult.getCommentCount() != localArticleCommentCount) {
                                                CommentFragment.this.refresh(true, false);
                                            }

                                            HundredIn1Application.getBus().post(new CommentPostData(CommentFragment.this.mSearchArticle, null));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Queries up to 40 top-level comments, newest first. When a list exists and forceRefresh is
     * false, only comments created after the top one (index 0) are asked for, and they are added
     * at the top. Otherwise the article is fetched again and the whole list is replaced through
     * onItemLoaded.
     */
    public void refresh(final boolean showRefreshMessage, final boolean forceRefresh) {
        if (mIsRefreshing) return;

        mIsRefreshing = true;
        final ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
        query.setLimit(40);

        // used to get the comment parent.
        query.whereEqualTo(Comment.ARTICLE_ID, mArticleID);
        query.whereDoesNotExist(Comment.COMMENT_ID);
        query.addDescendingOrder("createdAt");

        if (mAdapterItems != null && mAdapterItems.list.size() > 0 && !forceRefresh) {
            query.whereGreaterThan("createdAt", mAdapterItems.list.get(0).getCreatedAt());
        }

        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> objects, ParseException e) {
                // If the fragment is detached, the results are only pinned for later local loads,
                // and no view is touched.
                if (CommentFragment.this.isDetached()) {
                    ParseObject.pinAllInBackground("ALL_COMMENTS", objects);
                    return;
                }

                mSwipeRefreshLayout.setRefreshing(false);
                mIsRefreshing = false;

                if (e == null && objects.size() > 0) {
                    // Incremental result. For example, 3 new comments are inserted at positions 0
                    // to 2. After they are pinned, the local count for the article is compared
                    // with its comment count. If they differ, the article is fetched again and
                    // posted as an article-only event.
                    if (mAdapterItems != null && !forceRefresh) {
                        mAdapterItems.list.addAll(0, objects);
                        mAdapter.notifyItemRangeInserted(0, objects.size());

                        if (showRefreshMessage && getActivity() != null) {
                            Toast.makeText(CommentFragment.this.getActivity(), "New comments available ", Toast.LENGTH_SHORT).show();
                        }

                        ParseObject.pinAllInBackground("ALL_COMMENTS", objects, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (CommentFragment.this.isAttached()) {
                                    ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
                                    query.whereEqualTo(Comment.ARTICLE_ID, mSearchArticle.getObjectId());
                                    query.fromLocalDatastore();
                                    query.countInBackground(new CountCallback() {
                                        @Override
                                        public void done(int count, ParseException e) {
                                            if (e == null && CommentFragment.this.isAttached() &&
                                                    count != mSearchArticle.getCommentCount()) {
                                                mSearchArticle.fetchInBackground(new GetCallback<ParseSearchResult>() {
                                                    // refresh with server with our article and save it to local data store.
                                                    @Override
                                                    public void done(final ParseSearchResult parseSearchResult, ParseException e) {
                                                        if (e != null) return;
                                                        if (CommentFragment.this.isAttached()) {
                                                            HundredIn1Application.getBus().post(new CommentPostData(parseSearchResult, null));
                                                        }
                                                        parseSearchResult.pinInBackground("allResultTag");
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Full reload, used for a forced refresh or when there is no list yet. The
                        // article is fetched first so that bindKidData checks the latest comment
                        // count.
                        ParseQuery<ParseSearchResult> articleQuery = ParseQuery.getQuery(ParseSearchResult.class);
                        articleQuery.getInBackground(mSearchArticle.getObjectId(), new GetCallback<ParseSearchResult>() {
                            @Override
                            public void done(final ParseSearchResult parseSearchResult, ParseException e) {
                                // Cache the latest article even comment fragment is detached.
                                if (isDetached()) {
                                    if (e == null) parseSearchResult.pinInBackground("allResultTag");
                                    return;
                                }

                                if (e == null) {
                                    // Updates the shared static as well, so a CommentFragment
                                    // created fresh later starts from this copy of the article.
                                    Utility.sCurrentClikedResult = mSearchArticle = parseSearchResult;
                                    if (showRefreshMessage && getActivity() != null) {
                                        Toast.makeText(CommentFragment.this.getActivity(), "New comments available ", Toast.LENGTH_SHORT).show();
                                        HundredIn1Application.getBus().post(new CommentPostData(parseSearchResult, null));
                                    }
                                }

                                // Runs even if the article fetch failed. bindKidData then checks
                                // the comment count of the article already held.
                                CommentFragment.this.onItemLoaded(objects);
                                if (e == null) parseSearchResult.pinInBackground("allResultTag");
                                ParseObject.pinAllInBackground("ALL_COMMENTS", objects);
                            }
                        });
                    }

                } else if (mAdapterItems == null) {
                    CommentFragment.this.onItemLoaded(null);
                }
            }
        });
    }

    /**
     * Stops the spinner before the detach check. A non-empty result replaces mAdapterItems with a
     * new SavedState and binds it. An empty or null result shows the empty view.
     */
    private void onItemLoaded(List<Comment> list) {
        mSwipeRefreshLayout.setRefreshing(false);

        if (isDetached()) {
            return;
        }

        if (list != null && list.size() > 0) {
            mAdapterItems = new SinglePageItemRecyclerViewAdapter.SavedState(list);
            bindKidData();
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the empty view when there is no article or its comment count is zero, even if comments
     * were loaded. Only the single-page display option builds an adapter here. When auto-expand is
     * off, the loaded list is dropped and the adapter starts from an empty SavedState. Max lines,
     * the highlighted user name and the menu are then applied.
     */
    private void bindKidData() {
        if (mSearchArticle == null || mSearchArticle.getCommentCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        if (getActivity() == null) return;

        if (Utility.isSinglePage(getActivity(), mDisplayOption)) {
            boolean expand = Utility.isAutoExpand(getActivity(), mDisplayOption);
            if (!expand || mAdapterItems == null)
                mAdapterItems = new SinglePageItemRecyclerViewAdapter.SavedState(new ArrayList<Comment>()); // use default
            mAdapter = new SinglePageItemRecyclerViewAdapter(mArticleID, new ArrayList<Comment>(), mAdapterItems, expand);
            ((SinglePageItemRecyclerViewAdapter)mAdapter).toggleColorCode(mColorCoded);
        }

        mAdapter.setMaxLines(mMaxLines);
        mAdapter.setHighlightUsername(mUsername);

        invalidateOptionsMenu();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Color coding is available only on the single-page adapter, which gets the current
     * mColorCoded value.
     */
    private void toggleColorCode() {
        if (mAdapter != null && (mAdapter instanceof SinglePageItemRecyclerViewAdapter)) {
            invalidateOptionsMenu();
            ((SinglePageItemRecyclerViewAdapter)mAdapter).toggleColorCode(mColorCoded);
        }
    }

    /**
     * Does nothing until bindKidData has created an adapter. Otherwise it refreshes the menu and
     * passes mMaxLines to the adapter.
     */
    private void setMaxLines() {
        if (mAdapter == null) return;

        invalidateOptionsMenu();
        mAdapter.setMaxLines(mMaxLines);
    }

    private void setHighlightUsername() {
        if (mAdapter == null) return;

        mAdapter.setHighlightUsername(mUsername);
    }


    /**
     * Checks isAttached() before getActivity() is used to refresh the options menu.
     */
    private void invalidateOptionsMenu() {
        if (!isAttached()) return;

        getActivity().supportInvalidateOptionsMenu();
    }
}
