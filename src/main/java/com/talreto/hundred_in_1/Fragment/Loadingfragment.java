package com.talreto.hundred_in_1.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talreto.hundred_in_1.R;

public class Loadingfragment extends Basefragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnLoadingFragmentListener mListener;


    public static Loadingfragment newInstance() {
        Loadingfragment fragment = new Loadingfragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public Loadingfragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_loadingfragment, container, false);
        startLoading();
        startPercentMockThread();
        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Loadingfragment.OnLoadingFragmentListener) {
            mListener = (Loadingfragment.OnLoadingFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnLoadingFragmentListener {

        void onLoadingFragmentInteraction(int mPercent);
    }

    private void startLoading() {
    }
    /**
     * Waits 1.5 s, then reports 0 to 100 in 65 ms steps: 101 steps take about 6.6 s, about 8.1 s
     * in total.
     */
    private void startPercentMockThread() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //wait a while before anything happens
                    Thread.sleep(1500);
                    // start our loop
                    //it starts from 0 and increments every 65 milliseconds until it reaches 100,
                    //which completes the loading.
                    for(int i=0;i<=100;i++){
                        Thread.sleep(65);
                        changePercent(i);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // No reference to the thread is kept; it runs to the end even after the fragment is
        // detached.
        new Thread(runnable).start();
    }

    //method which updates the UI according to the new percent
    public void changePercent(final int percent){
        // After onDetach the listener is null, so later percent updates are dropped, here and
        // again on the main thread.
        final Activity activity = getActivity();
        if(mListener!=null && activity!=null){
            //the listener updates the UI, so deliver the value on the main thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //send back the new percent
                    if (mListener != null)
                        mListener.onLoadingFragmentInteraction(percent);

                }
            });
        }
    }
}
