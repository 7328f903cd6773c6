/*
 * Shows one URL in a WebView with JavaScript and zoom turned on, and a themed progress bar that
 * hides itself when loading reaches 100. Links open inside the same WebView. Back walks the page
 * history first and then hands off to the activity. The menu switches between desktop and mobile
 * by setting the static smobileView flag and replacing this fragment with a new instance on the
 * back stack. The new instance's onCreateView reads that flag, applies the desktop user agent once
 * and resets the flag, so later instances load as mobile. onResume sets the title and sends an
 * analytics event.
 */
package com.talreto.hundred_in_1.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Use the {@link WebViewfragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewfragment extends Basefragment {
    private static final String ARG_WEB_URL = "webURL";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so one value is shared by every instance. The menu sets it before creating a
     * replacement, and onCreateView reads it and resets it.
     */
    private static boolean smobileView = true;
    private String mWebUrl;
    private String mParam2;
    private WebView mWebView;
    /**
     * Set on attach and cleared on detach.
     */
    private Context mContext;

    public WebViewfragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param webURL Parameter 1.
     * @return A new instance of fragment WebViewfragment.
     */
    public static WebViewfragment newInstance(String webURL) {
        WebViewfragment fragment = new WebViewfragment();
        Bundle args = new Bundle();
        args.putString(ARG_WEB_URL, webURL);

        fragment.setArguments(args);
         return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mWebUrl = getArguments().getString(ARG_WEB_URL);
            // newInstance puts only ARG_WEB_URL, so for instances it creates mParam2 stays null.
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_viewfragment, container, false);

        mWebView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setProgress(0);
        setProgressTheme(progressBar);



        // Every link loads in this WebView rather than in another app, and the progress bar is
        // shown again for each new page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(urlNewString);
                return true;
            }
        });
        // Progress runs from 0 to 100, and the bar is hidden only when it reaches 100.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Desktop mode applies only to the instance that reads the flag, because the flag is set
        // back to true before the page loads.
        if (!smobileView) {

            smobileView = true;
            String desktopUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4)"
                    + " Gecko/20100101 Firefox/4.0";
            mWebView.getSettings().setUserAgentString(desktopUA);
            mWebView.loadUrl(mWebUrl);
        } else {

            mWebView.loadUrl(mWebUrl);
        }
        // Back reaches this callback whichever view has the focus, while the page is shown.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mWebView.canGoBack()) {

                    mWebView.goBack();
                    return;
                }
                // Disables itself before dispatching again, so the dispatcher passes the press to
                // the next callback or the activity's default instead of back to this one.
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Themes 1 to 4 each tint the bar with their own colour, and 2 is the default. Other values
     * leave the drawable as it is. When the fragment is not attached, it returns without tinting.
     */
    private void setProgressTheme(ProgressBar progressBar) {

        if (getActivity() == null) {
            return;
        }
        int themeType = Utility.getPreference(getActivity()).getInt("PREFERENCE_THEME", 2);
        switch (themeType) {
            case 1: {

                progressBar.getProgressDrawable()
                        .setColorFilter(Color.argb(255, 64, 196, 255), PorterDuff.Mode.SRC_IN);
                break;
            }

            case 2: {

                progressBar.getProgressDrawable().setColorFilter(Color.argb(255, 255, 23, 68), PorterDuff.Mode.SRC_IN);
                break;
            }

            case 3: {

                progressBar.getProgressDrawable()
                        .setColorFilter(Color.argb(255, 0, 191, 165), PorterDuff.Mode.SRC_IN);
                break;
            }

            case 4: {

                progressBar.getProgressDrawable()
                        .setColorFilter(Color.argb(255, 255, 171, 0), PorterDuff.Mode.SRC_IN);
                break;

            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.webview_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.desktop_site: {

                // The user agent is applied only in onCreateView, so switching needs a new
                // instance. It goes on the back stack, so Back returns to the previous mode.
                smobileView = false;
                WebViewfragment fragment = newInstance(mWebUrl);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.righttoleft, R.anim.lefttoout, R.anim.lefttoright, R.anim.righttoout);
                transaction.replace(R.id.holder, fragment, WebViewfragment.class.getName() + "1").addToBackStack("").commit();
                return true;
            }
            case R.id.mobile_site: {


                // Resets the flag so the new instance loads with the WebView's default user agent.
                smobileView = true;
                WebViewfragment fragment = newInstance(mWebUrl);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.righttoleft, R.anim.lefttoout, R.anim.lefttoright, R.anim.righttoout);
                transaction.replace(R.id.holder, fragment, WebViewfragment.class.getName() + "1").addToBackStack("").commit();
                return true;

            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }


    @Override
    public void onResume() {

        super.onResume();

        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null) {

            ActionBar actionbar = activity.getSupportActionBar();
            if (actionbar != null) {


                actionbar.setTitle("Web Content");

                // Get tracker.
                Tracker t = ((HundredIn1Application) HundredIn1Application.getContext()).getTracker();

                t.send(new HitBuilders.EventBuilder()
                                .setCategory(String.format("Open Fragment : %s", WebViewfragment.class.getName()))
                                .setAction("")
                                .build()
                );
            }

        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


}
