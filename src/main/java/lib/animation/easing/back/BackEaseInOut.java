/*
 * Back ease-in-out: the first half dips below begin and the second overshoots begin+change before
 * settling on it.
 */
package lib.animation.easing.back;

import lib.animation.easing.BaseEasing;

public class BackEaseInOut extends BaseEasing
{

    /**
     * 1.70158*1.525 ≈ 2.5949, the same as the two-argument constructor computes from 1.70158.
     */
    float s = 2.5949094f;

    public BackEaseInOut(float duration)
    {
        super(duration);
    }

    public BackEaseInOut(float duration, float s)
    {
        super(duration);
        this.s = s * (1.525f);
    }


    @Override
    protected float doCalculate(float currentTime, float begin, float change, float duration)
    {
        float newDuration = (duration) / 2;
        // Rescales time so that the first half runs 0..1 and the second 1..2; the else branch
        // shifts it to -1..0.
        currentTime /= newDuration;
        if (currentTime < 1)
        {
            return change / 2 * (currentTime * currentTime * (((s) + 1) * currentTime - s)) + begin;
        } else
        {
            currentTime -= 2;
            return change / 2 * (currentTime * currentTime * (((s) + 1) * currentTime + s) + 2) + begin;
        }
    }
}
