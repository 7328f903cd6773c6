package com.talreto.hundred_in_1.Utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

public class MenuColorizer {

    /**
     * Tints the icon of every item of menu, sub-menu items included, with color. When
     * colorOverflow is set, the overflow icon of the activity's toolbar is tinted with
     * overflowColor as well.
     */
    public static void colorMenu(Activity activity, Menu menu, int color, int overflowColor, boolean colorOverflow) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            colorDrawable(item.getIcon(), color);
            if (item.hasSubMenu()) {
                colorMenu(activity, item.getSubMenu(), color, overflowColor, false);
            }
        }
        if (colorOverflow) {
            colorOverflow(activity.getWindow().getDecorView(), overflowColor);
        }
    }

    private static void colorOverflow(View view, int color) {
        if (view instanceof Toolbar) {
            colorDrawable(((Toolbar) view).getOverflowIcon(), color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                colorOverflow(group.getChildAt(i), color);
            }
        }
    }

    private static void colorDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate, so other users of the same icon keep their colour
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
