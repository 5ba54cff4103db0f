/*
 * Plays a burst of floating emoji over a container. The setters configure the drawable, the scale
 * and the count, and return the same object for chaining. For each copy, play decodes and scales
 * the bitmap and places it in its own overlay from OverTheTopLayer. It then drives the overlay's
 * first child along a random path that rises from the bottom centre and curves toward the upper
 * left or upper right. Each copy gets its own random duration, fades and shrinks during its last
 * stretch, and has its overlay destroyed when its animations end.
 */
package com.pelrano.chat.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pelrano.Utility.OverTheTopLayer;
import com.pelrano.Utility.RandomUtil;

public class EmojiAnimations {
    /**
     * Defaults to one emoji. When this is zero or negative, play only logs.
     */
    private int mCount = 1;
    private int mImageResId;
    /**
     * Every copy in play overwrites this, so getDuration reports the duration of the last emoji
     * started, or 0 before the first play.
     */
    private int duration;
    private float mScalingFactor = 1f;

    public EmojiAnimations setEmoji(int emojiId) {
        this.mImageResId = emojiId;
        return this;
    }

    public EmojiAnimations setScalingFactor(float scalingFactor) {
        this.mScalingFactor = scalingFactor;
        return this;
    }

    public EmojiAnimations setCount(int amount) {
        this.mCount = amount;
        return this;
    }

    public int getDuration(){
        return duration;
    }

    public void play(Activity activity, ViewGroup container) {
        if (mCount > 0) {
            for (int i = 0; i < mCount; i++) {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), mImageResId);
                // The start point and the path offsets all use this scaled size. For example, a
                // 100 px image with factor 1.5 becomes 150 px.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mScalingFactor), (int) (bitmap.getHeight() * mScalingFactor), false);

                // Centred horizontally at the container's bottom edge. For example, a width of
                // 1000 and a 150 px bitmap give x = 500 - 75 = 425, with y equal to the container
                // height.
                int[] initialPoint = {container.getWidth() / 2 - bitmap.getWidth() / 2, container.getHeight()};
                OverTheTopLayer overTheTopLayer = new OverTheTopLayer();
                FrameLayout emojiGenerator = overTheTopLayer
                        .with(activity)
                        .scale(mScalingFactor)
                        .attachTo(container)
                        .setBitmap(bitmap, initialPoint)
                        .create();


                duration = RandomUtil.generateRandomBetween(4000, 6500);

                // The path first rises straight up by a third of the bitmap height before it
                // starts to curve.
                Path path = new Path();

                path.moveTo(initialPoint[0], initialPoint[1]);
                path.lineTo(initialPoint[0], initialPoint[1] - bitmap.getHeight() / 3);


                // Picks at random which side the curve swings toward first.
                if (RandomUtil.generateRandomBetween(0, 2) == 1) {
                    path = setPathFirstLeft(path, container, bitmap);
                } else {
                    path = setPathFirstRight(path, container, bitmap);
                }

                //create the first animation, the movement along a path
                ObjectAnimator animator = ObjectAnimator.ofFloat(emojiGenerator.getChildAt(0), View.X, View.Y, path);
                animator.setDuration(duration);

                //fade animation of the object created
                ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(emojiGenerator.getChildAt(0), "alpha", 1f, 0f);
                // The fade and both shrinks share this duration and a start delay of duration -
                // fadeDuration, so all three end exactly when the path does. For example, a
                // duration of 5000 and a fade of 900 start them at 4100 ms.
                int fadeDuration = RandomUtil.generateRandomBetween(800, 1000);
                fadeAnimation.setDuration(fadeDuration);
                //start the animation slightly before the end of the path animation, so it gets overlapped
                fadeAnimation.setStartDelay(duration - fadeDuration);

                //scale down the animation at the end
                ObjectAnimator downScaleX = ObjectAnimator.ofFloat(emojiGenerator.getChildAt(0),
                        "scaleX", 1f, 0.2f);
                downScaleX.setDuration(fadeDuration);
                downScaleX.setStartDelay(duration - fadeDuration);

                ObjectAnimator downScaleY = ObjectAnimator.ofFloat(emojiGenerator.getChildAt(0),
                        "scaleY", 1f, 0.2f);
                downScaleY.setDuration(fadeDuration);
                downScaleY.setStartDelay(duration - fadeDuration);

                AnimatorSet animatorSet = new AnimatorSet();

                //play animations simultaneously
                animatorSet.playTogether(animator, fadeAnimation, downScaleX, downScaleY);
                // Removes this copy's overlay once all four animations have finished.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overTheTopLayer.destroy();
                    }
                });

                animatorSet.start();
            }
        } else {
            Log.e(EmojiAnimations.class.getSimpleName(), "Count was not provided, animation was not started");
        }
    }

    /**
     * Adds one cubic curve from the current point. The first control point lies low on the left,
     * the second near the right edge at mid-height, and the end point in the left half at a third
     * of the height. Example with width 1000, height 1200 and bitmap 100: the first control x is
     * in -100..400 at y 1000, the second is at x 900..950 with y 600, and the end x is in 0..400
     * at y 400.
     */
    private Path setPathFirstLeft(@NonNull Path path, @NonNull ViewGroup container, Bitmap bitmap) {
        //go to the upper left side of the screen
        int xStart = RandomUtil.generateRandomBetween(0 - bitmap.getWidth(), container.getWidth() / 2 - bitmap.getWidth());
        int xFinalBias = RandomUtil.generateRandomBetween(0, 50);
        int xEnd = RandomUtil.generateRandomBetween(0, container.getWidth() / 2 - bitmap.getWidth());
        // Integer division happens before the multiplication, so a height of 1000 gives 166 * 5 =
        // 830, not 833.
        int[] firstControlPoint = {xStart, container.getHeight() / 6 * 5};
        int[] secondControlPoint = {container.getWidth() - bitmap.getWidth() + xFinalBias, container.getHeight() / 2};
        int[] endPoint = {xEnd, container.getHeight() / 3};
        path.cubicTo(firstControlPoint[0], firstControlPoint[1], secondControlPoint[0], secondControlPoint[1], endPoint[0], endPoint[1]);
        return path;
    }

    /**
     * Mirror of the left variant. The first control point is reflected to the right (width +
     * bitmap width - xStart, so 1100 down to 600 for width 1000 and bitmap 100), the second sits
     * just past the left edge, and the end point lands in the right half.
     */
    private Path setPathFirstRight(@NonNull Path path, @NonNull ViewGroup container, Bitmap bitmap) {
        //go to the upper right side of the screen
        int xStart = RandomUtil.generateRandomBetween(0, container.getWidth() / 2);
        int xFinalBias = RandomUtil.generateRandomBetween(0, 50);
        int xEnd = RandomUtil.generateRandomBetween(container.getWidth() / 2 - bitmap.getWidth(), container.getWidth() - bitmap.getWidth());
        int[] firstControlPoint = {container.getWidth() + bitmap.getWidth() - xStart, container.getHeight() / 6 * 5};
        int[] secondControlPoint = {0 - xFinalBias, container.getHeight() / 2};
        int[] endPoint = {xEnd, container.getHeight() / 3};
        path.cubicTo(firstControlPoint[0], firstControlPoint[1], secondControlPoint[0], secondControlPoint[1], endPoint[0], endPoint[1]);
        return path;
    }

}
