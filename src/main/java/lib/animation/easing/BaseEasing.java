/*
 * Adapts time/begin/change/duration easing formulas to a TypeEvaluator. evaluate converts the
 * animation fraction into time on the easing's own duration, lets the subclass compute the value
 * and reports it to an optional listener.
 */
package lib.animation.easing;

import android.animation.TypeEvaluator;

public abstract class BaseEasing implements TypeEvaluator<Number>
{
    protected float duration;
    private EasingListener easingListener;

    public BaseEasing(float duration)
    {
        this.duration = duration;
    }

    @Override
    public final Float evaluate(float fraction, Number startValue, Number endValue)
    {
        // Example: duration 1000 and fraction 0.25 give currentTime 250; start 10 and end 30 give
        // change 20.
        float currentTime = duration * fraction;
        float begin = startValue.floatValue();
        float change = endValue.floatValue() - startValue.floatValue();
        float result = doCalculate(currentTime, begin, change, duration);
        if(easingListener != null)
            easingListener.getValue(currentTime, result, begin, change, duration);
        return result;
    }

    protected abstract float doCalculate(float currentTime, float begin, float change, float duration);

    /**
     * An object that does not implement EasingListener is ignored, and any previous listener
     * stays.
     */
    public void addEasingListener(Object instance)
    {
        if(instance instanceof EasingListener)
            easingListener = (EasingListener) instance;
    }

    public void removeEasingListener()
    {
        easingListener = null;
    }

    public interface EasingListener
    {
        void getValue(float currentTime, float result, float begin, float change, float duration);
    }
}
