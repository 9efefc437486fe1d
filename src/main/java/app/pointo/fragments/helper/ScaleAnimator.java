/*
 * Animates an ImageView's scale from a percentage value with a 100 ms linear animation. It tracks
 * whether an animation is running, so growth updates that arrive mid-animation are dropped.
 */
package app.pointo.fragments.helper;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class ScaleAnimator {

    private ImageView imageView;
    private TimeInterpolator interpolator;
    private boolean animating;
    private AnimationStateListener listener = new AnimationStateListener();

    public ScaleAnimator(ImageView view) {
        this.imageView = view;
        this.interpolator = new LinearInterpolator();
        this.animating = false;
    }

    /**
     * A value of 0 or more maps to 1 + value/100, so 50 gives 1.5 and 0 gives 1.0. A value of -1
     * or below shrinks the view to scale 0 and is applied even while an animation runs.
     */
    public void setScale(int value) {
        if (animating && value > -1) {
            return;
        }
        float newScale = 0F;
        if (value > -1) {
            newScale = (float) value * 1F / 100F + 1F;
        }

        imageView.animate().scaleX(newScale).scaleY(newScale).setListener(listener).setDuration(100).setInterpolator(interpolator).start();
    }

    class AnimationStateListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

    }
}
