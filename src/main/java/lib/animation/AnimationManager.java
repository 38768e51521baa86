/*
 * Static entry point that binds an animation to a view and returns a chaining wrapper. with builds
 * a Compositor, whose constructor calls targetView so that the animation's set and setup exist
 * before any setter runs. Each setter forwards to the animation and returns it, so further calls
 * chain on the animation itself.
 */
package lib.animation;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import lib.animation.easing.BaseEasing;

public class AnimationManager
{
    /**
     * Throws, so the class cannot be instantiated, even through reflection.
     */
    private AnimationManager()
    {
        throw new UnsupportedOperationException("Don't init me");
    }

    public static Compositor with(View target, BaseAnimation animation)
    {
        return new Compositor(target, animation);
    }

    public static final class Compositor
    {
        private BaseAnimation animation;

        public Compositor(View target, BaseAnimation animation)
        {
            this.animation = animation;
            this.animation.targetView(target);
        }

        public BaseAnimation setEvaluator(BaseEasing easing)
        {
            return animation.setEvaluator(easing);
        }

        public BaseAnimation setDuration(long duration)
        {
            return animation.setDuration(duration);
        }

        public BaseAnimation setDelay(long delay)
        {
            return animation.setStartDelay(delay);
        }

        public BaseAnimation addAnimatorListener(Animator.AnimatorListener listener)
        {
            return animation.addAnimatorListener(listener);
        }

        public BaseAnimation setAnimationInterpolator(Interpolator interpolator)
        {
            return animation.setAnimationInterpolator(interpolator);
        }
    }
}
