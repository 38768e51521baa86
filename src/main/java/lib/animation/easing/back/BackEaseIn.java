/*
 * Back ease-in: the value dips below begin before speeding up to the end.
 */
package lib.animation.easing.back;

import lib.animation.easing.BaseEasing;

public class BackEaseIn extends BaseEasing
{
    float s = 1.70158f;

    public BackEaseIn(float duration)
    {
        super(duration);
    }

    public BackEaseIn(float duration, float s)
    {
        super(duration);
        this.s = s;
    }


    @Override
    protected float doCalculate(float currentTime, float begin, float change, float duration)
    {
        // With s=1.70158 and t=0.5, the factor 0.25*(1.35079-1.70158) ≈ -0.088 puts the value
        // below begin.
        return change * (currentTime /= duration) * currentTime * ((s + 1) * currentTime - s) + begin;
    }
}
