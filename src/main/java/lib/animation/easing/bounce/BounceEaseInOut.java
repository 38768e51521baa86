/*
 * Bounce ease-in-out built from the in and out bounce curves, each of which covers half of the
 * change.
 */
package lib.animation.easing.bounce;

import lib.animation.easing.BaseEasing;

public class BounceEaseInOut extends BaseEasing
{
    BounceEaseIn bounceEaseIn;
    BounceEaseOut bounceEaseOut;

    public BounceEaseInOut(float duration)
    {
        super(duration);
        bounceEaseIn = new BounceEaseIn(duration);
        bounceEaseOut = new BounceEaseOut(duration);
    }

    @Override
    protected float doCalculate(float currentTime, float begin, float change, float duration)
    {
        // Each half runs a full-length curve at double speed from begin 0, scaled by 0.5.
        if (currentTime < duration / 2)
        {
            float result = bounceEaseIn.doCalculate(currentTime * 2, 0, change, duration) * .5f;
            return result + begin;
        } else
        {
            // At currentTime = duration the shifted time reaches duration, so the out curve gives
            // 0.5*change; with the 0.5*change offset the value ends at begin+change.
            float result = bounceEaseOut.doCalculate(currentTime * 2 - duration, 0, change, duration) * .5f;
            return result + change * .5f + begin;
        }
    }
}
