/*
 * A LinearLayout whose touch interception is switched by setInPorgress: while the flag is true,
 * the layout claims each touch stream itself, and otherwise LinearLayout decides as usual.
 */
package com.talreto.hundred_in_1.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that keeps every touch from its children while a request is in progress.
 */
public class CustomLinearLayout extends LinearLayout {

    private boolean mInProgress;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInPorgress(boolean inProgress) {
        mInProgress = inProgress;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is read on every event. Returning true on a down takes the whole gesture from
        // the children, and turning the flag on mid-gesture sends the touched child a cancel.
        return mInProgress || super.onInterceptTouchEvent(ev);
    }
}
