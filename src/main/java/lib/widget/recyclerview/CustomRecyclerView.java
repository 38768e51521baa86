/*
 * RecyclerView that drops all touch handling while scrollable is false.
 */
package lib.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView whose touch scrolling can be switched off. Scrolling is on by default.
 */
public class CustomRecyclerView extends RecyclerView {

    private boolean scrollable = true;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When off, false is returned without asking super, so touches are never taken from the
        // rows.
        return scrollable && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The && short-circuits, so with scrolling off super never sees the event and no drag or
        // fling starts.
        return scrollable && super.onTouchEvent(e);
    }
}
