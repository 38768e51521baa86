/*
 * Both constructors swap in DurationScroller, which scales each page-change scroll by the current
 * factor. The swipe flag gates both touch hooks. showCurrentItem is the page switch that records
 * history: it stores the old page before moving, and reads the factor to choose between a smooth
 * and an instant change.
 */
package com.galrifen.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.galrifen.data.ConstantClass;

import java.lang.reflect.Field;

/**
 * Pager of the main screen. Swiping can be turned off so pages change only from code, and the
 * page-change scroll time can be scaled (0 switches at once). showCurrentItem remembers the page
 * it leaves, which getPreviousItem returns.
 */
public class CustomViewPager extends ViewPager {
    /**
     * When false, both touch hooks return false; children still receive their touches.
     */
    private boolean swipeEnable = true;
    /**
     * 1 keeps the platform's scroll times. It is read again at every scroll start.
     */
    private double scrollDurationFactor = 1;
    /**
     * 0 until the first showCurrentItem.
     */
    private int previousItem = 0;

    public CustomViewPager(Context context) {
        super(context);
        setDurationScroller();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDurationScroller();
    }

    /**
     * ViewPager keeps its Scroller private; it is replaced by one that scales every scroll time.
     */
    private void setDurationScroller() {
        try {
            // These are private ViewPager field names. If either is missing, the exception is only
            // logged and the stock scroller stays, so the factor no longer changes scroll times.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // sInterpolator is static, so it is read with null; reusing it keeps ViewPager's
            // easing curve.
            scroller.set(this, new DurationScroller(getContext(), (Interpolator) interpolator.get(null)));
        } catch (Exception e) {
            ConstantClass.printForLog(getClass(), "setDurationScroller " + e);
        }
    }

    public void setScrollDurationFactor(double scrollDurationFactor) {
        this.scrollDurationFactor = scrollDurationFactor;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /**
     * Selects the page, telling the page change listeners, and keeps the page it leaves. With a
     * factor of 0 the page is set without a scroll.
     */
    public void showCurrentItem(int item) {
        // Read before the switch, so showing the current page again makes the previous page equal
        // to it.
        previousItem = getCurrentItem();
        setCurrentItem(item, scrollDurationFactor > 0);
    }

    public int getPreviousItem() {
        return previousItem;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onTouchEvent(ev);
    }

    /**
     * An inner class, so it reads the pager's factor as it is at each scroll.
     */
    private class DurationScroller extends Scroller {
        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: 600 ms with factor 0.5 gives 300 ms, and with factor 2 gives 1200 ms. The
            // cast truncates, so 0.001 gives 0.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
        }
    }
}
