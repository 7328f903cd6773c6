package com.talreto.hundred_in_1.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class Crossfade_animate {

    private int mAnimationDuration;

    View mfadingOut;

    View mfadingIn;



    public void crossfade(final View fadeOutView, View fadeInView,int duration) {

       // Kept in fields; the end listener hides its own view, so a second call before the first
       // fade ends does not change which view the earlier listener hides.
       mfadingOut = fadeOutView;
       mfadingIn = fadeInView;
       mAnimationDuration = duration;
        // Set the content view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        mfadingIn.setAlpha(0f);
        mfadingIn.setVisibility(View.VISIBLE);

        // Animate the content view to 100% opacity, and clear any animation
        // listener set on the view.
        mfadingIn.animate()
                .alpha(1f)
                .setDuration(mAnimationDuration)
                .setListener(null);

        // Animate the loading view to 0% opacity. After the animation ends,
        // set its visibility to GONE as an optimization step (it won't
        // participate in layout passes, etc.)
        mfadingOut.animate()
                .alpha(0f)
                .setDuration(mAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        fadeOutView.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Leaves the view at alpha 0 and GONE. Showing it again needs its alpha restored, which
     * crossfade does by setting the incoming view's alpha first.
     */
    public void justfadeout(final View view,int duration)
    {
        mfadingOut=view;
        mAnimationDuration = duration;


        mfadingOut.animate()
                .alpha(0f)
                .setDuration(mAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        view.setVisibility(View.GONE);
                    }
                });
    }

}
