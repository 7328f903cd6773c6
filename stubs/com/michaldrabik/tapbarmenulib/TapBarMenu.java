// Stand-in for the TapBarMenu library's view (not the real library), written from the app's calls:
// a bar that opens to show its child items and closes to hide them. It starts closed; closed
// items stay in the layout, so the bar keeps its size, but are invisible and take no touches.
package com.michaldrabik.tapbarmenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TapBarMenu extends LinearLayout {

    private boolean mOpened;

    public TapBarMenu(Context context) {
        super(context);
    }

    public TapBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TapBarMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showItems(mOpened);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void toggle() {
        mOpened = !mOpened;
        showItems(mOpened);
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
