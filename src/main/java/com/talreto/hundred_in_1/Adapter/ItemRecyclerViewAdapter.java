/*
 * Binds each position through the subclass's getItem: a loaded comment fills a
 * ToggleItemViewHolder and a null one clears it. Display settings, maximum lines and the
 * highlighted user name, are kept here, and changing either rebinds every row. Context and
 * inflater exist only after the adapter is attached to a RecyclerView.
 */
package com.talreto.hundred_in_1.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Models.Comment;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.ToggleItemViewHolder;

import java.util.List;

/**
 * Binds the comment rows of one article. Subclasses create the holders and supply the rows; the
 * footer row, when enabled, sits just past the last comment.
 */
public abstract class ItemRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Null until onAttachedToRecyclerView.
     */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected boolean isFooterEnabled = false;
    /**
     * Held by reference, not copied, so the footer notifications use the list's current size.
     */
    private final List<Comment> mList;
    private int mMaxLines = Integer.MAX_VALUE;
    private String mUsername;

    public ItemRecyclerViewAdapter(String itemId, List<Comment> list) {
        mList = list;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Comment item = getItem(position);
        // A null item, such as a row not loaded yet, gets empty text rather than a recycled row's
        // old text.
        if (item == null) {
            clear(holder);
        } else {
            bind(holder, item);
        }
    }

    public void setFooterEnabled(boolean enabled) {
        // An unchanged value returns early, so one insert or remove is never reported twice.
        if (isFooterEnabled == enabled) return;

        isFooterEnabled = enabled;
        if (enabled) {
            // The footer sits one past the last comment: with 5 comments it is inserted or removed
            // at position 5.
            notifyItemInserted(mList.size());
        } else {
            notifyItemRemoved(mList.size());
        }
    }

    /**
     * Integer.MAX_VALUE shows whole comments.
     */
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        notifyDataSetChanged();
    }

    /**
     * Comments posted under this name show their time and name line in bold.
     */
    public void setHighlightUsername(String username) {
        mUsername = username;
        notifyDataSetChanged();
    }

    protected abstract Comment getItem(int position);

    protected abstract void onItemLoaded(int position, Comment item);

    /**
     * Other holder types, such as a footer's, are left untouched.
     */
    protected void clear(VH holder) {
        if (holder instanceof ToggleItemViewHolder) {
            ToggleItemViewHolder itemHolder = (ToggleItemViewHolder) holder;
            itemHolder.mContentTextView.setText(null);
            itemHolder.mPostedTextView.setText(null);
        }
    }

    protected void bind(VH holder, Comment item) {
        if (holder instanceof ToggleItemViewHolder) {
            ToggleItemViewHolder itemHolder = (ToggleItemViewHolder) holder;
            Utility.setTextWithLinks(itemHolder.mContentTextView, item.getComment());
            itemHolder.mContentTextView.setMaxLines(mMaxLines);
            itemHolder.mPostedTextView.setText(item.getDisplayedTime());
            // A null highlight name matches nobody, and a comment with a null user name never
            // matches.
            boolean own = mUsername != null && mUsername.equals(item.getUserName());
            itemHolder.mPostedTextView.setTypeface(null, own ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
