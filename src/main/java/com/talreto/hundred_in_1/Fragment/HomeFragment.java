/*
 * Shows either the home screen (four tabs: categories, trending, latest and the user's images) or
 * one category (three tabs: all results, trending and latest) as tabs over a ViewPager.
 * newInstance stores a category id and a FragmentType in the arguments. onCreate reads them back
 * and looks up the category name. onCreateView may ask the host activity to open the rate dialog,
 * builds the tabs for the type, and wires the add-image button. It then links the tabs and the
 * pager in both directions. MyPagerAdapter picks the child fragment for each page from the same
 * type and id.
 */
package com.talreto.hundred_in_1.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talreto.hundred_in_1.Activity.AddImage;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import java.util.Date;

public class HomeFragment extends Basefragment {

    /**
     * Bundle keys shared by the creation arguments and the saved instance state, so onCreate can
     * read either source with the same names.
     */
    private static final String ARG_CATEGORY_NAME="Category_name";
    private static final String ARG_FRAG_TYPE="frag_type";
    private static final String ARG_CATEGORY_ID="Category_id";
    /**
     * Stays -1 unless an id is read in onCreate; the adapter receives whatever value is here when
     * the view is built.
     */
    private int mCategory=-1;
    /**
     * Set only when the host context implements the interface; otherwise it stays null.
     */
    private ItemFragment.OnListFragmentInteractionListener mListener;
    private String mCategoryName ;
    private ViewPager pager;
    private FragmentType mFragmentType;
    private MyPagerAdapter adapter;
    private FloatingActionButton fab;

    /**
     * The type is stored as its enum name, since FragmentType does not override toString, so
     * FragmentType.valueOf in onCreate turns it back into the same constant.
     */
    public static HomeFragment newInstance(int id,FragmentType fragType)
    {
        final HomeFragment homefragment = new HomeFragment();
        Bundle args=new Bundle();
        args.putInt(ARG_CATEGORY_ID, id);
        args.putString(ARG_FRAG_TYPE, fragType.toString());
        homefragment.setArguments(args);
        return homefragment;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // Saved state is read first and the arguments second, so when both exist the arguments
        // win; they carry the same keys and values.
        if(savedInstance!=null){
            mCategory=savedInstance.getInt(ARG_CATEGORY_ID);
            mFragmentType= FragmentType.valueOf(savedInstance.getString(ARG_FRAG_TYPE));
        }
        if(getArguments()!=null) {
            mCategory = getArguments().getInt(ARG_CATEGORY_ID);
            mFragmentType = FragmentType.valueOf(getArguments().getString(ARG_FRAG_TYPE));
        }
        // Resolves the name from the id through Utility's category map; with an id that is not in
        // the map, such as -1, the name stays null.
        Category category=Utility.getCategoryMap(getContext()).get(mCategory);

        if(category!=null)
            mCategoryName=category.getCategoryName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_CATEGORY_NAME,mCategoryName);
        outState.putInt(ARG_CATEGORY_ID,mCategory);
        outState.putString(ARG_FRAG_TYPE,mFragmentType.toString());
    }

    public HomeFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener can receive onOpenRateDialog calls from
        // onCreateView.
        if (context instanceof ItemFragment.OnListFragmentInteractionListener) {
            mListener = (ItemFragment.OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Chooses both the tab labels in onCreateView and the page count and page fragments in
     * MyPagerAdapter, so the two must stay in step.
     */
    public enum FragmentType{
        homeFragment,categoryFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Show the rate dialog every third start, at most once every four hours
        try {
            // Four hours is 4 * 60 * 60 * 1000 = 14,400,000 ms. The stored time defaults to 0, so
            // on the first check dialogOpenedAgo equals the current epoch time and the time test
            // passes. The new timestamp is saved before the listener is called. Any exception
            // here, including one from the listener, is swallowed so the layout is still inflated.
            int appStartsCount = Utility.getPreference(getActivity()).getInt("PREFERENCE_APP_STARTS_COUNT", 9);
            long lastOpenedRatedDialog = Utility.getPreference(getActivity()).getLong("LAST_OPENED_APP_RATED_DIALOG", 0);
            boolean appRated= Utility.getPreference(getActivity()).getBoolean("PREFERENCE_APP_RATED",false);
            long systemMillis = new Date().getTime();
            long dialogOpenedAgo = (systemMillis - lastOpenedRatedDialog);
            if (appStartsCount % Constants.APP_OPEN_COUNT_FOR_RATE_DIALOG == 0 && dialogOpenedAgo > 4 * 60 * 60 * 1000 && !appRated) {
                Utility.setPreference(getActivity(), "LAST_OPENED_APP_RATED_DIALOG",new Date().getTime());
                mListener.onOpenRateDialog();
            }
        }catch (Exception e){}
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_blank, container, false);
        TabLayout tabLayout=(TabLayout)view.findViewById(R.id.tab_layout);
        // Tab order must match the positions handled in MyPagerAdapter.getItem, because tab index
        // and page index are used interchangeably.
        if(mFragmentType==FragmentType.homeFragment) {
            tabLayout.addTab(tabLayout.newTab().setText("Categories"));
            tabLayout.addTab(tabLayout.newTab().setText("Trending"));
            tabLayout.addTab(tabLayout.newTab().setText("Latest"));
            tabLayout.addTab(tabLayout.newTab().setText("My Images"));
            // Four labels may not fit the width, so the tabs scroll; the three category tabs use
            // fixed, centred tabs instead.
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        else{
            tabLayout.addTab(tabLayout.newTab().setText("All Results"));
            tabLayout.addTab(tabLayout.newTab().setText("Trending"));
            tabLayout.addTab(tabLayout.newTab().setText("Latest"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        CoordinatorLayout parent = (CoordinatorLayout) view.findViewById(R.id.parentCoord);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a signed-in Parse user who is not anonymous may add an image; a null user
                // or an anonymous one gets the login prompt instead.
                if (ParseUser.getCurrentUser() != null && !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    Intent launch = new Intent(getActivity(), AddImage.class);
                    getActivity().startActivity(launch);
                } else {
                    // The snackbar is anchored to the CoordinatorLayout found above. Its LOGIN
                    // action opens LoginFragmentDialog on the activity's fragment manager.
                    Snackbar snackbar = Snackbar.make(parent, R.string.login_to_continue, Snackbar.LENGTH_LONG);
                    snackbar.setAction("LOGIN", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginFragmentDialog loginDialog = new LoginFragmentDialog();
                            loginDialog.show(getActivity().getSupportFragmentManager(), "login");
                        }
                    });
                    ViewGroup group = (ViewGroup) snackbar.getView();
                    Utility.checkTheme(getContext(), group);
                    snackbar.show();
                }
            }
        });
        pager=(ViewPager)view.findViewById(R.id.pager);
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        adapter=new MyPagerAdapter(getChildFragmentManager(),mFragmentType,mCategory);
        pager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive. For example, on the home screen
        // at page 0, pages 0 to 2 are kept and page 3 is created when it comes in range.
        pager.setOffscreenPageLimit(2);
        // Swiping the pager moves the tab indicator; the tab listener below does the reverse,
        // moving the pager when a tab is tapped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so the value is already updated when the superclass's onResume
        // runs.
        showToolBarSpinner=(mFragmentType==FragmentType.homeFragment);
        super.onResume();
        AppCompatActivity activity=(AppCompatActivity)getActivity();
        if(activity!=null) {
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle("");
            }
        }
    }

    /**
     * An inner class because getItem calls the enclosing fragment's getActivity.
     */
    class MyPagerAdapter extends FragmentPagerAdapter{
        FragmentType type= FragmentType.homeFragment;
        int mCategoryID =-1;
        public MyPagerAdapter(FragmentManager fm, FragmentType type, int categoryID){
            super(fm);
            this.type=type;
            this.mCategoryID =categoryID;
        }
        @Override
        public int getCount() {
            // The counts, 4 and 3, equal the number of tabs added for each type in onCreateView.
            switch (type)
            {
                case homeFragment:
                    return 4;
                case categoryFragment:
                    return 3;
                default:
                    return 4;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Trending.newInstance gets true for each page under a Latest tab and false under a
            // Trending tab. The home Trending page is created through Fragment.instantiate with no
            // arguments.
            if(type==FragmentType.homeFragment) {
                if (position == 0)
                    return Fragment.instantiate(getActivity(), CategoryViewFragment.class.getName());
                else if (position == 1)
                    return Fragment.instantiate(getActivity(), Trending.class.getName());
                else if (position == 2)
                    return Trending.newInstance(true, mCategoryID);
                else if (position == 3) {
                    return Fragment.instantiate(getActivity(), AddedImagesFragment.class.getName());
                }
            }
            else if(type==FragmentType.categoryFragment)
            {
                if(position==0)
                    return ItemFragment.newInstance(mCategoryID,false,false,-1);
                else if(position==1)
                    return Trending.newInstance(false,mCategoryID);
                else if(position==2)
                    return Trending.newInstance(true, mCategoryID);
            }
            // Reached only for a position outside the ranges above; getCount keeps the pager from
            // asking for one.
            return null;
        }
    }
}
