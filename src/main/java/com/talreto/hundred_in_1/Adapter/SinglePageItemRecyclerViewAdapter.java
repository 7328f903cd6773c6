/*
 * Shows comments in a RecyclerView as a flat list, indenting and colour-coding each row by its
 * nesting level, with an optional progress footer after the last comment. Rows are read from the
 * list held by SavedState, and that same object can be parcelled to keep the list across state
 * saves. Each comment's view type is its level minus one, which sets the indent when a row is
 * created and picks the level colour when it is bound. A toggle on rows that have children swaps
 * its label and calls expand or collapse. The toggle needs the adapter attached first, because
 * expand posts work through the RecyclerView captured on attach.
 */
package com.talreto.hundred_in_1.Adapter;

import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Models.Comment;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.ToggleItemViewHolder;

import java.util.List;

public class SinglePageItemRecyclerViewAdapter extends ItemRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private final boolean mAutoExpand;
    /**
     * Negative so it cannot clash with comment view types, which are level minus one and so start
     * at 0 for level 1.
     */
    private final int TYPE_FOOTER = -296;
    private RecyclerView mRecyclerView;
    private TypedArray mColors; // Used for level indication.
    private int mLevelIndicatorWidth = 0;
    private boolean mColorCoded = true;
    @NonNull
    private final SavedState mState;

    public SinglePageItemRecyclerViewAdapter(String className, List<Comment> list, @NonNull SavedState state, boolean autoExpand) {
        // The superclass and getItem both work on state.list, so this adapter and the SavedState
        // share one list.
        super(className, state.list);
        this.mState = state;
        this.mAutoExpand = autoExpand;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mLevelIndicatorWidth = Utility.getDimensionInDp(mContext, R.dimen.level_indicator_width);
        // Colours are loaded on attach and released on detach; while detached mColors is null and
        // the level bar stays hidden.
        mColors = mContext.getResources().obtainTypedArray(R.array.color_codes);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = null;
        mColors.recycle();
        mColors = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progresslayout, parent, false);
            return new ItemFooterHolder(v);
        } else {
            ToggleItemViewHolder holder = new ToggleItemViewHolder(mLayoutInflater.inflate(R.layout.item_comment, parent, false));
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // viewType is the depth (level minus one), so the indent grows by one indicator width
            // per level: level 3 with a width of 4 gives 2 * 4 = 8.
            layoutParams.leftMargin = viewType * mLevelIndicatorWidth;
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders fall through here and bind nothing.
        if (holder instanceof ToggleItemViewHolder) {

            final ToggleItemViewHolder mHolder = (ToggleItemViewHolder) holder;

            if (mColorCoded && mColors != null && mColors.length() > 0) {
                mHolder.mLevel.setVisibility(View.VISIBLE);
                // The modulo wraps deep levels back through the palette: with 5 colours, level 7
                // has type 6 and takes colour 6 % 5 = 1.
                mHolder.mLevel.setBackgroundColor(mColors.getColor(getItemViewType(position) % mColors.length(), 0));
            } else {
                mHolder.mLevel.setVisibility(View.GONE);
            }

            super.onBindViewHolder(holder, position);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The slot just past the last comment only exists when getItemCount added one for the
        // footer.
        if (position == mState.list.size())
            return TYPE_FOOTER;
        else
            return getItem(position).getLevel() - 1;
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty adapter rather than a NullPointerException.
        if (mState.list != null) {
            int count = mState.list.size();
            if (isFooterEnabled)
                count++;
            return count;
        }
        return 0;
    }

    public void toggleColorCode(boolean colorCode) {
        mColorCoded = colorCode;
        // A full refresh is needed because every bound row's level bar must be shown or hidden
        // again.
        notifyDataSetChanged();
    }

    @Override
    protected Comment getItem(int position) {
        return mState.list.get(position);
    }

    @Override
    protected void onItemLoaded(int position, Comment item) {
        // indexOf matches by equals and returns -1 when the item is no longer in the list; in that
        // case no change is notified.
        int index = mState.list.indexOf(item);
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    @Override
    protected void clear(RecyclerView.ViewHolder holder) {
        super.clear(holder);
        if (holder instanceof ToggleItemViewHolder) {
            ToggleItemViewHolder toggleHolder = (ToggleItemViewHolder) holder;
            toggleHolder.mToggle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Comment item) {
        super.bind(holder, item);
        // super.bind runs first even for a null item, so the base class can handle the unloaded
        // row before this returns.
        if (item == null) {
            return;
        }

        if (holder instanceof ToggleItemViewHolder) {
            ToggleItemViewHolder commentHolder = (ToggleItemViewHolder) holder;
            commentHolder.mToggle.setVisibility(View.GONE);
            commentHolder.mPostedTextView.setText(item.getDisplayedTime());
            bindNavigation(commentHolder, item);
            toggleKids(commentHolder, item);
        }
    }

    private void bindNavigation(ToggleItemViewHolder holder, Comment item) {
        holder.mParent.setVisibility(View.VISIBLE);
        holder.mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The link is left INVISIBLE rather than GONE, so it still takes up its space in the row.
        holder.mParent.setVisibility(View.INVISIBLE);
    }

    private void toggleKids(ToggleItemViewHolder holder, Comment item) {
        holder.mToggle.setVisibility(item.getKidCount() > 0 ? View.VISIBLE : View.GONE);
        // Rows without children get no listener and no label.
        if (item.getKidCount() == 0) {
            return;
        }
        // Auto-expand is skipped for items the user has collapsed, because that choice is stored
        // on the Comment itself.
        if (!item.isCollapsed() && mAutoExpand) {
            expand(item);
        }
        bindToggle(holder, item, isExpanded(item));
        holder.mToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before anything changes, so the label is set to the new state
                // and the collapsed flag and the expand or collapse call all follow from the same
                // reading.
                boolean isExpanded = isExpanded(item);
                bindToggle(holder, item, !isExpanded);
                item.setCollapsed(!item.isCollapsed());
                if (isExpanded) {
                    collapse(item);
                } else {
                    expand(item);
                }
            }
        });
    }

    private void bindToggle(ToggleItemViewHolder holder, Comment item, boolean isExpanded) {
        if (isExpanded) {
            holder.mToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_expand_less_white_24dp, 0);
            // The kid count is passed twice: once to pick the plural form and once as the number
            // in the text.
            holder.mToggle.setText(mContext.getResources().getQuantityString(R.plurals.hide_comments, item.getKidCount(), item.getKidCount()));

        } else {
            holder.mToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_expand_more_white_24dp, 0);
            holder.mToggle.setText(mContext.getResources().getQuantityString(R.plurals.show_comments, item.getKidCount(), item.getKidCount()));

        }
    }

    private void expand(Comment item) {
        // Returns at once if the item is already expanded, so a repeat call posts nothing.
        if (isExpanded(item)) {
            return;
        }
        // post defers the work to the UI thread's queue, after the current bind pass.
        // mRecyclerView must be non-null, which holds only between attach and detach.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int index = mState.list.indexOf(item);

                item.getRelation(Comment.CHILD_COMMENTS).getQuery().fromLocalDatastore();

            }
        });
    }

    private void collapse(Comment item) {
        int index = mState.list.indexOf(item);
        // Removal starts at the row just below the item. For example, an expanded item at index 4
        // with 3 children removes rows 5 to 7.
        notifyItemRangeRemoved(index + 1, recursiveRemove(item));
    }

    private int recursiveRemove(Comment item) {
        // A collapsed item has no child rows showing, so there is nothing to remove.
        if (!isExpanded(item)) {
            return 0;
        }

        return item.getKidCount();
    }

    private boolean isExpanded(Comment item) {
        return false;
    }

    /**
     * Carries the comment list through a Parcel so the same rows can be rebuilt after a state
     * restore.
     */
    public static class SavedState implements Parcelable {

        public List<Comment> list;

        public SavedState(List<Comment> list) {
            this.list = list;
        }

        private SavedState(Parcel in) {
            // The Comment class loader is needed to unparcel the list's elements, and the list
            // must be read in the same form writeList wrote it.
            this.list = in.readArrayList(Comment.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeList(list);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState instances from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Holder for the footer row built from progresslayout; it keeps the progress bar so the caller
     * can reach it directly.
     */
    public static class ItemFooterHolder extends RecyclerView.ViewHolder{
        public ProgressBar pbLoadMore;

        public ItemFooterHolder(View v) {
            super(v);
            pbLoadMore = v.findViewById(R.id.bar);
        }
    }
}
