/*
 * onPreAnimate builds an ObjectAnimator that drives the REVEAL property of a new RevealValues from
 * startRadius to endRadius. The animator is added to the inherited animator set. Its listener
 * turns the circular clip on at the start and off at the end. The easing variant reuses that
 * animator, building it first if needed.
 */
package lib.animation.circularreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import lib.animation.BaseAnimation;
import lib.animation.easing.BaseEasing;

/**
 * Reveals the target as a circle growing from (centerX, centerY), in the target's coordinates.
 * The clip is removed when the animation ends, so the whole target shows afterwards.
 */
public class RevealAnimation extends BaseAnimation
{
    private final int centerX;
    private final int centerY;
    private final float startRadius;
    private final float endRadius;
    private ObjectAnimator revealAnimator;

    public RevealAnimation(int centerX, int centerY, float startRadius, float endRadius)
    {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    @Override
    protected void onPreAnimate(View targetView)
    {
        // Starts at startRadius, so the first clip is already the start circle.
        final RevealValues values = new RevealValues(targetView, centerX, centerY, startRadius);
        revealAnimator = ObjectAnimator.ofFloat(values, REVEAL, startRadius, endRadius);
        revealAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // The clip is only switched on when the animation actually starts, so the target
                // shows whole before that.
                values.setClipping(true);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                values.setClipping(false);
            }
        });
        getAnimatorSet().play(revealAnimator);
    }

    /**
     * Reuses the animator built for this target and only swaps its evaluator.
     */
    @Override
    protected void onPreAnimateWithEvaluator(View targetView, BaseEasing baseEasing)
    {
        if (revealAnimator == null)
        {
            onPreAnimate(targetView);
        }
        // The easing acts as the animator's evaluator, which maps elapsed time to each radius
        // value.
        revealAnimator.setEvaluator(baseEasing);
    }
}
