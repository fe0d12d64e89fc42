package at.privatra.sdk.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class BCUtilAnimations {

    public static final long ANIMATION_DURATION_FADE_COLOR = 350;

    /**
     * This is used when a animation has ended.
     */
    public interface BCAnimationListener {

        void onAnimationEnd();

    }

    /**
     * Fade in animation.
     *
     * @param target The view where the animation is going to be played on
     * @param startAlpha Alpha to start the fading animation with
     * @param listener The listener implementation which executes
     * @param offset Offset for the animation
     * @param duration Duration of the animation
     */
    public static void fadeIn(final View target, final float startAlpha, int offset,
                              final BCAnimationListener listener, long duration) {

        // The fill keeps the end state until onAnimationEnd clears the animation and sets alpha
        // directly.
        AlphaAnimation fadeIn = new AlphaAnimation(startAlpha, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(offset);
        fadeIn.setDuration(duration);
        fadeIn.setFillAfter(true); // no way back
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Alpha and visibility are set at start, not at call time, so a view hidden during
                // the offset stays hidden until the fade begins.
                target.setAlpha(startAlpha);
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // NoOp
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation drops the fill-after transform; setting alpha 1 keeps the
                // view opaque afterwards.
                target.clearAnimation();
                target.setAlpha(1.0f);

                if (listener != null) {
                    listener.onAnimationEnd();
                }

            }
        });

        target.startAnimation(fadeIn);
    }

    public static void fadeIn(final View target, BCAnimationListener listener, long duration) {

        fadeIn(target, 0.0f, 0, listener, duration);

    }

    public static void fadeIn(final View target, BCAnimationListener listener) {

        fadeIn(target, 0.0f, 0, listener, 500);

    }

    public static void fadeIn(final View target, float startAlpha, BCAnimationListener listener) {

        fadeIn(target, startAlpha, 0, listener, 500);

    }

    public static void fadeInColor(final View target, int endColor) {

        // The background fades from opaque white to endColor.
        animateColor(target, Color.WHITE, endColor, new AccelerateInterpolator());

    }

    private static void animateColor(final View target, int startColor, int endColor, Interpolator interpolator) {
        // ArgbEvaluator interpolates each channel separately, giving a smooth colour blend over
        // 350 ms.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(ANIMATION_DURATION_FADE_COLOR);
        colorAnimation.setInterpolator(interpolator);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                target.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    public static void fadeOutColor(final View target, int startColor) {
        // Fades from startColor back to opaque white, decelerating towards the end.
        animateColor(target, startColor, Color.WHITE, new DecelerateInterpolator());
    }

    public static void fadeOut(final View target, BCAnimationListener listener) {

        // Fade outs default to 250 ms, half the 500 ms fade-in default.
        fadeOut(target, 0.0f, listener, 250);

    }

    public static void fadeOut(final View target, final float endAlpha, BCAnimationListener listener) {

        fadeOut(target, endAlpha, listener, 250);

    }

    /**
     * Fade out animation.
     *
     * @param target The view where the animation is going to be played on
     * @param endAlpha Alpha to end the fading animation with. If the value is 0, the view vanishes
     * @param listener The listener implementation which executes
     * @param duration Duration of the animation
     */
    public static void fadeOut(final View target, final float endAlpha,
                               final BCAnimationListener listener, long duration) {

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, endAlpha);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setStartOffset(0);
        fadeOut.setDuration(duration);
        fadeOut.setFillAfter(true); // no way back
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // NoOp
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // NoOp
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.clearAnimation();
                // At end alpha 0 or below the view becomes INVISIBLE, keeping its layout space;
                // otherwise the partial alpha is kept.
                if (endAlpha <= 0.0f) {
                    target.setVisibility(View.INVISIBLE);
                } else {
                    target.setAlpha(endAlpha);
                }

                if (listener != null) {
                    listener.onAnimationEnd();
                }

            }
        });

        target.startAnimation(fadeOut);
    }

}
