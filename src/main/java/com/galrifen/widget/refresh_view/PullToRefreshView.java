/*
 * Touch handling runs in two stages. onInterceptTouchEvent watches each gesture and claims it once
 * it turns into a downward pull. onTouchEvent then moves the child with the finger and decides on
 * release whether to refresh. The two stages share initialX/initialY, so the offset is always
 * measured from the first touch-down point. The refreshing flag blocks new pulls until
 * setRefreshing(false) clears it. The child is found only in onFinishInflate, so this view works
 * only when it is inflated from a layout with its child.
 */
package com.galrifen.widget.refresh_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galrifen.data.ConstantClass;

import lib.utils.BroadcastUtils;

/**
 * Wraps one scrollable child. Pulling the child down while it is at its top moves it down; let go
 * past the refresh distance, the view stays open with a spinner, calls the refresh listener and
 * broadcasts the drag-down update that makes the page reload. setRefreshing(false) closes it.
 */
public class PullToRefreshView extends FrameLayout {
    /**
     * Finger travel is halved, so a 200 px drag moves the child 100 px.
     */
    private static final float DRAG_RATE = .5f;
    private static final int ANIMATION_DURATION = 300;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View target;
    private final ProgressBar progressBar;
    /**
     * This is 64 dp in pixels, for example 128 px at density 2. It is the release threshold, the
     * open height, the spinner's height and half of the pull cap.
     */
    private final int refreshDistance;
    /**
     * The platform's minimum movement before a touch counts as a drag.
     */
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float initialX, initialY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is pulled. While target is null, canPull stays false and no touch
        // is handled.
        target = getChildAt(0);
        // Added after the child, so it draws in the gap the pulled child leaves at the top.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, refreshDistance, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Animated either way. true holds the child open at refreshDistance, and false slides it
        // back to 0 and hides the spinner.
        moveTarget(refreshing ? refreshDistance : 0);
    }

    private boolean canPull() {
        // canScrollVertically(-1) is false when the child is already at its top, so only then can
        // a pull begin.
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                // Each new gesture starts unclaimed.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                // Only a downward and mostly vertical move starts a pull, so sideways lists keep
                // their own swipes.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - initialX)) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        // Returning true steals the rest of the gesture: the child gets CANCEL and later events go
        // to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                // DOWN arrives here only when no child consumed it. Returning true keeps the later
                // events coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example with refreshDistance 128: a finger 300 px below initialY gives 150, 600
                // px gives 300 capped to 256, and an upward move gives 0.
                int offset = (int) Math.min(Math.max(0, (ev.getY() - initialY) * DRAG_RATE), refreshDistance * 2);
                // Set directly, not animated, so the child tracks the finger without lag.
                target.setTranslationY(offset);
                progressBar.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
                // Sent on every move with the current offset, so receivers can follow the pull as
                // it happens.
                BroadcastUtils.onBroadcast().setAction(ConstantClass.ACTION_DRAG_BG)
                        .putExtra(ConstantClass.ACTION_KEY.GET_OFFSET, offset).broadcast(getContext());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Released at 150 (≥ 128) the view refreshes; released at 100 it springs back to
                // 0.
                if (target.getTranslationY() >= refreshDistance) {
                    setRefreshing(true);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                    BroadcastUtils.onBroadcast().setAction(ConstantClass.ACTION_DRAGDOWN_UPDATE).broadcast(getContext());
                } else {
                    setRefreshing(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTarget(int offset) {
        if (target == null) {
            return;
        }
        progressBar.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        // Each call starts a new translation animation on the child. The spinner's visibility
        // changes at once, not when the animation ends.
        target.animate().translationY(offset).setDuration(ANIMATION_DURATION).start();
    }
}
