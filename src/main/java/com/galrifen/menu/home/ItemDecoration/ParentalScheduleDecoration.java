/*
 * The right and bottom offsets are computed anew for each cell in getItemOffsets from its adapter
 * position, while the pixel width is fixed once at construction.
 */
package com.galrifen.menu.home.ItemDecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Thin gaps between the cells of the schedule grid: every cell gets a gap below it, and every
 * cell except the last of its row a gap on its right, so the grid lines stay one gap wide.
 */
public class ParentalScheduleDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public ParentalScheduleDecoration(Context context) {
        // One dp, rounded to whole pixels but never below one.
        space = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A view without an adapter position, or a layout other than a grid, keeps the zero
        // offsets set by super.
        if (position == RecyclerView.NO_POSITION || !(manager instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) manager).getSpanCount();
        // Example with 7 spans of size 1: positions 6 and 13 end a row and get right 0, while
        // position 3 gets space on both its right and bottom.
        outRect.set(0, 0, position % spanCount == spanCount - 1 ? 0 : space, space);
    }
}
