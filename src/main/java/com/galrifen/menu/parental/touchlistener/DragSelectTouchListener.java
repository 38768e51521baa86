/*
 * Turns a long press followed by a drag on the schedule grid into a stream of rectangle updates.
 * setStartSelectPosition arms the listener and fixes the anchor cell; while armed, move events map
 * the finger to an adapter position and then to a Coordinate, and each new rectangle between the
 * anchor and that cell goes to onSelected. Lifting or cancelling disarms the listener and reports
 * the last rectangle once through endSelected. isActive is the state shared by all callbacks;
 * while it is false every touch passes through to the RecyclerView untouched.
 */
package com.galrifen.menu.parental.touchlistener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rectangle selection on the 8-column schedule grid. A long press on a cell calls
 * setStartSelectPosition; from then on the finger's moves are taken from the RecyclerView (so the
 * grid does not scroll) and reported as the rectangle between the start cell and the cell under
 * the finger, ordered left-top / right-bottom. Lifting the finger ends the selection.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * onSelected may be called many times during one drag, once per changed rectangle; endSelected
     * is called exactly once per armed gesture, with the same mode and the last corners reported.
     */
    public interface onSelectListener {
        void onSelected(int mode, Coordinate start, Coordinate end);

        void endSelected(int mode, Coordinate start, Coordinate end);
    }

    private onSelectListener selectListener;
    /**
     * Set only by setStartSelectPosition and cleared only by endSelection; while false both touch
     * callbacks return at once, so scrolling and clicks work normally.
     */
    private boolean isActive = false;
    // the new enable value (0 or 1) of the long-pressed cell, applied to the whole rectangle
    private int mode;
    private Coordinate start;
    /**
     * The last rectangle reported, kept so that updateSelection can skip unchanged ones; start
     * stays fixed as the anchor for the whole gesture.
     */
    private Coordinate lefTop;
    private Coordinate rightBottom;

    public void setSelectListener(onSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * The rectangle begins as the single long-pressed cell, so a release with no move reports
     * start to start; for example position 10 gives column 2, row 1 for all three corners.
     */
    public void setStartSelectPosition(int mode, int position) {
        this.mode = mode;
        start = CoordinateUtils.convertPosition(position);
        lefTop = start;
        rightBottom = start;
        isActive = true;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!isActive) return false;
        switch (e.getActionMasked()) {
            // Returning true here makes the RecyclerView send the rest of the gesture to
            // onTouchEvent instead of scrolling with it.
            case MotionEvent.ACTION_MOVE:
                // Parents (a scroll view) must not take the drag away either.
                if (rv.getParent() != null) rv.getParent().requestDisallowInterceptTouchEvent(true);
                updateSelection(rv, e);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released without moving: the selection is the long-pressed cell alone.
                endSelection();
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!isActive) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                updateSelection(rv, e);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endSelection();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void updateSelection(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // A finger over a gap between cells or outside the grid keeps the previous rectangle
        // unchanged.
        if (child == null) return;
        int position = rv.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) return;
        Coordinate current = CoordinateUtils.convertPosition(position);
        // Both corners are recomputed from the fixed anchor and the current cell, so dragging
        // above or left of the start still yields an ordered rectangle.
        Coordinate newLefTop = CoordinateUtils.findLefTop(start, current);
        Coordinate newRightBottom = CoordinateUtils.findRightBottom(start, current);
        // Only a changed rectangle is reported; moves inside one cell are ignored.
        if (same(newLefTop, lefTop) && same(newRightBottom, rightBottom)) return;
        lefTop = newLefTop;
        rightBottom = newRightBottom;
        if (selectListener != null) selectListener.onSelected(mode, lefTop, rightBottom);
    }

    private void endSelection() {
        // Cleared before endSelected: the page writes the enable values only while inactive.
        isActive = false;
        // The corners reported are those of the last onSelected, or the start cell alone if the
        // finger never reached another cell.
        if (selectListener != null) selectListener.endSelected(mode, lefTop, rightBottom);
    }

    private static boolean same(Coordinate a, Coordinate b) {
        // Coordinate does not override equals, so cells are compared field by field rather than by
        // reference.
        return a.getXAxis() == b.getXAxis() && a.getYAxis() == b.getYAxis();
    }
}
