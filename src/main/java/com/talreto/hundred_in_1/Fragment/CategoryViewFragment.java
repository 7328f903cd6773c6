/*
 * Lists categories in a vertical recycler built from the values of Utility.filterCategoryMap, and
 * passes category taps to the activity through OnListFragmentInteractionListener when the activity
 * implements it. On creation it sets the shared layout flags api17AndlLower and sManuallySet that
 * AddedImagesFragment.toggleView reads, and on resume it may show an interstitial ad.
 */
package com.talreto.hundred_in_1.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Adapter.CategoryRecyclerViewAdapter;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;

import java.util.ArrayList;

/**
 * A fragment representing a list of categories.
 */
public class CategoryViewFragment extends Basefragment {

    private OnListFragmentInteractionListener mListener;

    /**
     * @return A new instance of fragment CategoryViewFragment.
     */
    public static CategoryViewFragment newInstance() {
        CategoryViewFragment fragment = new CategoryViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only ever set true here, so once set it stays set for the process.
        if (Build.VERSION.SDK_INT < 17) {
            HundredIn1Application.api17AndlLower = true;
        }
        // Reloaded from the preference on each creation; AddedImagesFragment's layout menu writes
        // it true.
        HundredIn1Application.sManuallySet = Utility.getPreference(getActivity()).getBoolean("VIEW_MANUALLY_SET", false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new CategoryRecyclerViewAdapter(
                new ArrayList<Category>(Utility.filterCategoryMap(getActivity(), null).values()), mListener));

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity does not implement the listener, mListener stays null and the adapter
        // receives null.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        showToolBarSpinner = true;
        super.onResume();
        boolean justStarted = Utility.getPreference(getActivity())
                .getBoolean("PREFERENCE_JUST_STARTED", true);
        // No interstitial is shown while PREFERENCE_JUST_STARTED is absent or true.
        if (!justStarted) {
            Utility.showInterstitial(getActivity(), false);
        }
    }

    /**
     * Lets the containing activity react to a category being selected in this fragment.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Category category);
    }
}
