package com.talreto.hundred_in_1.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView that asks its OnLastVisible for more items when the last item scrolls into view.
 * It asks once and then counts as loading until setLoadMore(false); after setReachedEnd(true) it
 * asks no more. Layout changes that move the last visible item count as scrolling.
 */
public class CustomRecycleView extends RecyclerView {

    public interface OnLastVisible {
        void loadMore();
    }

    private OnLastVisible mCallbacks;
    private boolean mReachedEnd;
    private boolean mLoadMore;
    // Adapter position of the last visible item when last checked. A request is made only when
    // the last item has just come into view, that is when this value changes to it.
    private int mLastVisibleItem;

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallbacks(OnLastVisible callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * True once the last page has arrived; false again (on a refresh) lets requests resume.
     */
    public void setReachedEnd(boolean reachedEnd) {
        mReachedEnd = reachedEnd;
    }

    /**
     * Sets the remembered last visible position. Setting it to 0 after a page makes the next
     * scroll that shows the last item ask again, even if that item did not change.
     */
    public void setLastVisibleItem(int lastVisibleItem) {
        mLastVisibleItem = lastVisibleItem;
    }

    /**
     * True while a requested page is loading. It is set here when loadMore is called; the caller
     * clears it when the page has arrived.
     */
    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int last = findLastVisibleItem();
        boolean changed = last != mLastVisibleItem;
        mLastVisibleItem = last;
        if (changed && last != NO_POSITION && last == getAdapter().getItemCount() - 1
                && !mLoadMore && !mReachedEnd && mCallbacks != null) {
            mLoadMore = true;
            mCallbacks.loadMore();
        }
    }

    private int findLastVisibleItem() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return NO_POSITION;
    }
}
