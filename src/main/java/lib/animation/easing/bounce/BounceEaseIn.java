/*
 * Eases in with bounces by delegating to a BounceEaseOut.
 */
package lib.animation.easing.bounce;

import lib.animation.easing.BaseEasing;

public class BounceEaseIn extends BaseEasing
{
    private final BounceEaseOut bounceEaseOut;

    public BounceEaseIn(float duration)
    {
        super(duration);
        // Given the same duration, so both curves span the same time.
        bounceEaseOut = new BounceEaseOut(duration);
    }

    @Override
    protected float doCalculate(float currentTime, float begin, float change, float duration)
    {
        // The out curve played backwards: begin at 0 and begin + change at duration, with the
        // bounces at the start.
        return change - bounceEaseOut.doCalculate(duration - currentTime, 0, change, duration) + begin;
    }
}
