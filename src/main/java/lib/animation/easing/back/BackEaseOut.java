/*
 * Back ease-out: the value overshoots begin+change and then settles back onto it.
 */
package lib.animation.easing.back;

import lib.animation.easing.BaseEasing;

public class BackEaseOut extends BaseEasing
{
    float s = 1.70158f;

    public BackEaseOut(float duration)
    {
        super(duration);
    }

    public BackEaseOut(float duration, float s)
    {
        super(duration);
        this.s = s;
    }

    @Override
    protected float doCalculate(float currentTime, float begin, float change, float duration)
    {
        // Time is shifted to -1..0, so at the end the value is change*(0+1)+begin, exactly the end
        // value.
        currentTime = (currentTime / duration) - 1;
        return change * ((currentTime) * currentTime * ((s + 1) * currentTime + s) + 1) + begin;
    }
}
