package com.talreto.hundred_in_1.Fragment;

/**
 * A screen that loads its data in load() once its views exist, instead of when it is created.
 * Callbacks that finish later check isAttached() before touching the activity.
 */
public abstract class LazyLoadFragment extends Basefragment {

    protected abstract void load();

    protected boolean isAttached() {
        return isAdded() && getActivity() != null;
    }
}
