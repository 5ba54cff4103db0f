/*
 * Tracks whether the user is active and animates the profile view's bottom margin within its
 * ConstraintLayout. When the user is inactive, play starts the raise animation and arms a 5-second
 * timer on a Handler. When the user is already active, play just restarts that timer. When the
 * timer fires, the lowering animation runs and the state returns to inactive. Both animations move
 * the margin by rewriting the view's layout params on every frame.
 */
package com.pelrano.chat.animations;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.facebook.drawee.view.SimpleDraweeView;

/*
 * Raises the profile picture while the user is active and lowers it again after 5 seconds without activity.
 */
public class ProfilePictureAnimation {
    private Runnable userBecameInactiveCallback;
    private Animation userBecameInactiveAnimation;
    private Handler noLongerActive;
    private boolean userIsActive;
    private static final int animationDeltaDP = 45;
    private int showProfileBottomMargin;
    private SimpleDraweeView profileView;


    public ProfilePictureAnimation(@NonNull SimpleDraweeView profileView){
        userIsActive = false;
        this.profileView = profileView;
        // Converts 45 dp to pixels for the raised margin; at density 2.0 this is 90 px.
        showProfileBottomMargin = (int)(animationDeltaDP * profileView.getResources().getDisplayMetrics().density);
        userBecameInactiveAnimation = new UserBecameInactiveAnimation();
        // The no-argument Handler posts to the looper of the thread that builds this object, so it
        // must be built on a thread with a Looper.
        noLongerActive = new Handler();
        userBecameInactiveCallback = () -> {
            profileView.startAnimation(userBecameInactiveAnimation);
            // The state is marked inactive as soon as lowering starts, so a play during the
            // lowering cancels it and raises the view again.
            userIsActive =  false;
        };
    }

    public void play(){
        if(!userIsActive){
            UserBecameActiveAnimation userBecameActiveAnimation = new UserBecameActiveAnimation();
            // Stops any lowering in progress. A fresh raise animation is built on each call, so it
            // starts from the current margin.
            userBecameInactiveAnimation.cancel();
            profileView.startAnimation(userBecameActiveAnimation);

            userIsActive = true;
            noLongerActive.postDelayed(userBecameInactiveCallback,5000);
        }else{
            // Removing the callback first keeps only one lowering pending, and pushes it to 5
            // seconds after the latest activity.
            noLongerActive.removeCallbacks(userBecameInactiveCallback);
            noLongerActive.postDelayed(userBecameInactiveCallback,5000);
        }
    }

    private class UserBecameActiveAnimation extends Animation{
        private int startingBottomMargin;
        private int bottomMarginDelta;
        private ConstraintLayout.LayoutParams params;
        /**
         * Captures the margin when the animation is created, which can be a partly lowered value.
         * For example, starting at 30 px with a 90 px target gives a delta of 60, so halfway
         * through the margin is 60 px.
         */
        UserBecameActiveAnimation(){
            setInterpolator(new DecelerateInterpolator());
            setDuration(1300);
            params = (ConstraintLayout.LayoutParams) profileView.getLayoutParams();
            startingBottomMargin = params.bottomMargin;
            bottomMarginDelta = showProfileBottomMargin - startingBottomMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            params.bottomMargin = startingBottomMargin + (int)(bottomMarginDelta * interpolatedTime);
            profileView.setLayoutParams(params);
        }
    }

    private class UserBecameInactiveAnimation extends Animation{
        UserBecameInactiveAnimation(){
            setInterpolator(new FastOutSlowInInterpolator());
            setDuration(500);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) profileView.getLayoutParams();
            // Always runs from the full raised margin down to 0, whatever the current margin is.
            // With 90 px at interpolated time 0.25, this gives 90 - 22 = 68 px.
            params.bottomMargin = showProfileBottomMargin - (int)(showProfileBottomMargin * interpolatedTime);
            profileView.setLayoutParams(params);
        }
    }
}
