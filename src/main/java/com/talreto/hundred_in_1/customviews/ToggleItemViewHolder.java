package com.talreto.hundred_in_1.customviews;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.R;

/**
 * One comment row (item_comment): the level bar, the comment text, the time and user line, the
 * show/hide replies toggle and the link to the parent comment.
 */
public class ToggleItemViewHolder extends RecyclerView.ViewHolder {
    public final View mLevel;
    public final TextView mContentTextView;
    public final TextView mPostedTextView;
    public final TextView mToggle;
    public final View mParent;

    public ToggleItemViewHolder(View itemView) {
        super(itemView);
        mLevel = itemView.findViewById(R.id.level);
        mContentTextView = (TextView) itemView.findViewById(R.id.text);
        mPostedTextView = (TextView) itemView.findViewById(R.id.posted);
        mToggle = (TextView) itemView.findViewById(R.id.toggle);
        mParent = itemView.findViewById(R.id.parent_comment);
    }
}
