/*
 * Runs short view animations on demand: scale, width growth, alpha fades, and colour transitions
 * of backgrounds, text and drawable tints. The class holds no state, and each call builds and
 * starts its own animation. The scale variants share createScaleAnimation, and each colour variant
 * interpolates between two ARGB ints with ArgbEvaluator over a fixed 250 ms.
 */
package ads;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimationHelper {
    public void animateScale(final View view, float from, float to, int duration, final Animation.AnimationListener listener) {
        ScaleAnimation scaleAnimation = createScaleAnimation(from, to, duration);
        scaleAnimation.setAnimationListener(listener);
        view.startAnimation(scaleAnimation);
    }

    public void animateScale(final View view, float from, float to, int duration) {
        ScaleAnimation scaleAnimation = createScaleAnimation(from, to, duration);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Scales both axes by the same factors around the view's centre, since each pivot is half of
     * the view's own size, and decelerates toward the end. Fill-after keeps the final scale once
     * the animation ends, which lets callers grow a view to 1.1 and later shrink it from 1.1 back
     * to 1.
     */
    @NonNull
    private ScaleAnimation createScaleAnimation(float from, float to, int duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    public void animateWidth(final View view, final int width, int duration, Animation.AnimationListener listener) {
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The layout width grows from 0 toward the target as interpolated time runs from 0
                // to 1. For example, a target of 400 at interpolated time 0.25 gives a width of
                // 100, and requestLayout makes each new width take effect on that frame.
                view.getLayoutParams().width = (int) (width * interpolatedTime);
                view.requestLayout();
            }
        };
        anim.setDuration(duration);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    public void animateBackgroundColor(int from, int to, final View backgroundView) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // ArgbEvaluator blends each colour channel separately, so the animated value is a
                // packed ARGB int, cast back from Integer.
                backgroundView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    public void fadeImage(int from, int to, final ImageView imageView, long duration) {
        // The int arguments are used as float alpha values, so only whole steps such as 0
        // (transparent) and 1 (opaque) can be passed. The linear interpolator and fill-after hold
        // the image at the end alpha.
        AlphaAnimation alpha = new AlphaAnimation(from, to);
        alpha.setDuration(duration);
        alpha.setFillAfter(true);
        alpha.setFillEnabled(true);
        alpha.setInterpolator(new LinearInterpolator());

        imageView.startAnimation(alpha);
    }

    public void animateTextColor(int from, int to, final TextView textView) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                textView.setTextColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    public void animateImageTint(int backgroundColor, int color, final ImageView imageView, final Drawable drawable) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundColor, color);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // mutate gives this drawable its own state, so the multiply colour filter does not
                // change other drawables loaded from the same resource. The drawable is set again
                // on each frame to show the new tint.
                drawable.mutate().setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                imageView.setImageDrawable(drawable);
            }

        });
        colorAnimation.start();
    }

    public void animateBackgroundTint(int backgroundColor, int color, final View view, final Drawable drawable) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundColor, color);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                drawable.mutate().setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                view.setBackground(drawable);
            }

        });
        colorAnimation.start();
    }

}
