/*
 * The only change from ScrollView is a callback on every scroll change, including scrolls made
 * from code.
 */
package com.galrifen.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position together with its own (viewport) height, so a
 * caller can compare the position with the scrollable range: content height minus height.
 */
public class scroller extends ScrollView {
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScroll(int scrollY, int height);
    }

    public scroller(Context context) {
        super(context);
    }

    public scroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // t is the new top offset. Example: with 2000 px of content and a height of 800, the
            // bottom is reached at t = 1200.
            onScrollListener.onScroll(t, getHeight());
        }
    }
}
