package com.talreto.hundred_in_1.Fragment;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talreto.hundred_in_1.R;

/**
 * Base of the app's screens. Subclasses set showToolBarSpinner before super.onResume(): the
 * activity's toolbar spinner is shown while it is true and hidden otherwise.
 */
public class Basefragment extends Fragment {

    protected boolean showToolBarSpinner = false;

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // An activity without the spinner (or no activity) leaves nothing to show or hide.
        View spinner = activity != null ? activity.findViewById(R.id.toolbar_spinner) : null;
        if (spinner != null) {
            spinner.setVisibility(showToolBarSpinner ? View.VISIBLE : View.GONE);
        }
    }
}
