/*
 * Base for view animations built on an AnimatorSet. targetView must run first: it creates the set
 * and handler, resets the view's transforms and lets the subclass fill the set in onPreAnimate.
 * setEvaluator repeats the reset and asks the subclass to set up again with an easing. onAnimate
 * applies the stored timing, starts the set and schedules clearAnimation for its expected end.
 */
package lib.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

import lib.animation.circularreveal.RevealValues;
import lib.animation.easing.BaseEasing;

public abstract class BaseAnimation
{
    /**
     * Animates a RevealValues radius and redraws its target view on every step, for
     * circular-reveal animators.
     */
    public static final ClipRadiusProperty REVEAL = new ClipRadiusProperty();

    private AnimationHandler animationHandler;
    private AnimatorSet animatorSet;
    private View targetView;
    private long duration = DURATION;
    private long delay = DELAY;

    private static final long DURATION = 1000;
    private static final long DELAY = 0;

    /**
     * Calling this again replaces the set and the handler, so listeners and the interpolator added
     * earlier are dropped.
     */
    public BaseAnimation targetView(View targetView)
    {
        animatorSet = new AnimatorSet();
        animationHandler = new AnimationHandler(this);
        this.targetView = targetView;

        reset(this.targetView);
        onPreAnimate(this.targetView);
        return this;
    }

    public void reset(View targetView)
    {
        targetView.setAlpha(1);
        targetView.setScaleX(1);
        targetView.setScaleY(1);
        targetView.setTranslationX(0);
        targetView.setTranslationY(0);
        targetView.setRotation(0);
        targetView.setRotationY(0);
        targetView.setRotationX(0);
        // Pivots use the last measurement: a 200 by 100 view pivots at 100,50, while an unmeasured
        // view pivots at 0,0.
        targetView.setPivotX(targetView.getMeasuredWidth()/2f);
        targetView.setPivotY(targetView.getMeasuredHeight()/2f);
    }

    public void onAnimate()
    {
        // Timing is copied onto the set only here, so setDuration and setStartDelay may be called
        // in any order before this.
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(delay);
        // Fires once the set should have finished.
        animationHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                targetView.clearAnimation();
            }
        }, animatorSet.getStartDelay() + animatorSet.getDuration());
        animatorSet.start();
    }

    public void onPostAnimate()
    {

    }

    public AnimatorSet getAnimatorSet()
    {
        return animatorSet;
    }

    /**
     * The view is reset first, so the subclass sets up from identity transforms rather than from
     * what onPreAnimate left.
     */
    public BaseAnimation setEvaluator(BaseEasing easing)
    {
        reset(targetView);
        onPreAnimateWithEvaluator(targetView, easing);
        return this;
    }

    public BaseAnimation setDuration(long duration)
    {
        this.duration = duration;
        return this;
    }

    public long getDuration()
    {
        return duration;
    }

    public BaseAnimation setStartDelay(long delay)
    {
        this.delay = delay;
        return this;
    }

    public BaseAnimation addAnimatorListener(Animator.AnimatorListener listener)
    {
        animatorSet.addListener(listener);
        return this;
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener)
    {
        animatorSet.removeListener(listener);
    }

    public void removeAllAnimatorListener()
    {
        animatorSet.removeAllListeners();
    }

    public BaseAnimation setAnimationInterpolator(Interpolator interpolator)
    {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public void removeAnimationInterpolator()
    {
        animatorSet.setInterpolator(null);
    }

    protected abstract void onPreAnimate(View targetView);

    protected abstract void onPreAnimateWithEvaluator(View targetView, BaseEasing baseEasing);

    private static final class ClipRadiusProperty extends Property<RevealValues, Float>
    {
        ClipRadiusProperty()
        {
            super(Float.class, "supportCircularReveal");
        }

        @Override
        public void set(RevealValues object, Float value)
        {
            object.setRadius(value);
            object.getTarget().invalidate();
        }

        @Override
        public Float get(RevealValues object)
        {
            return object.getRadius();
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so targetView must
     * run on a thread that has one, and the delayed clearAnimation runs there.
     */
    private static class AnimationHandler extends Handler
    {
        private final WeakReference<BaseAnimation> baseAnimationWeakReference;

        public AnimationHandler(BaseAnimation baseAnimation)
        {
            baseAnimationWeakReference = new WeakReference<>(baseAnimation);
        }
    }
}
