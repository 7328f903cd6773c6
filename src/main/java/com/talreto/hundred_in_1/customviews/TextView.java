/*
 * An AppCompatTextView subclass with no behaviour of its own; its two constructors are the ones
 * layout inflation calls, with or without a default style attribute.
 */
package com.talreto.hundred_in_1.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, for layouts that name it.
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
