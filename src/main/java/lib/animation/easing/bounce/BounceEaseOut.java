/*
 * Bounce ease-out: the value reaches begin+change and rebounds in four shrinking arcs that finish
 * there.
 */
package lib.animation.easing.bounce;

import lib.animation.easing.BaseEasing;

public class BounceEaseOut extends BaseEasing
{
    public BounceEaseOut(float duration)
    {
        super(duration);
    }

    @Override
    protected float doCalculate(float currentTime, float begin, float change, float duration)
    {
        // 7.5625 is 2.75 squared, so the first arc reaches exactly 1 at t=1/2.75. Each later arc
        // is centred in its interval, dips to .75, .9375 and then .984375, and returns to 1 at its
        // edges.
        if ((currentTime /= duration) < (1 / 2.75f))
        {
            return change * (7.5625f * currentTime * currentTime) + begin;
        } else if (currentTime < (2 / 2.75f))
        {
            return change * (7.5625f * (currentTime -= (1.5f / 2.75f)) * currentTime + .75f) + begin;
        } else if (currentTime < (2.5 / 2.75))
        {
            return change * (7.5625f * (currentTime -= (2.25f / 2.75f)) * currentTime + .9375f) + begin;
        } else
        {
            return change * (7.5625f * (currentTime -= (2.625f / 2.75f)) * currentTime + .984375f) + begin;
        }
    }
}
