/*
 * Both touch hooks depend on isEnabled(). While disabled, the view neither takes touches from its
 * children nor drags its content. While enabled, ScrollView handles both as usual.
 */
package com.galrifen.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that the user cannot scroll while it is disabled. Scrolling from code
 * (scrollTo, smoothScrollTo) still works, and touches still reach its children.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so the parent can handle it.
        return isEnabled() && super.onTouchEvent(ev);
    }
}
