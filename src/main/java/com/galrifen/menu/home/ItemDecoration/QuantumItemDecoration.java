/*
 * Sets RecyclerView item spacing for lists run by a LinearLayoutManager that is not a
 * GridLayoutManager; other layout managers get the zero offsets from the base class. A vertical
 * list puts the margin below each item except the last. A horizontal list puts the margin at both
 * outer edges and the between gap after each item except the last.
 */
package com.galrifen.menu.home.ItemDecoration;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class QuantumItemDecoration extends RecyclerView.ItemDecoration {


    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;


    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    private int mOrientation;

    private int wMargindecoration;
    private int wBetweendecoration;

    public QuantumItemDecoration(int orientation, int margin, int between) {
        mOrientation = orientation;

        wMargindecoration = margin;
        wBetweendecoration = between;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);

        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Index of the last adapter item, compared with the child's layout position to detect the
        // final item.
        int childCount = state.getItemCount() - 1;
        int itemPosition = parent.getChildLayoutPosition(view);

        if (itemPosition != RecyclerView.NO_POSITION && manager instanceof LinearLayoutManager &&
                (!(manager instanceof GridLayoutManager))) {

            // The vertical branch uses only the margin value as the gap; the between value applies
            // only to horizontal lists.
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, wMargindecoration);
                if (itemPosition == childCount) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, wMargindecoration);
                }
            } else {
                // Example, 3 items, margin 16, between 8: item 0 gets left 16 and right 8, item 1
                // right 8, item 2 right 16. A single item takes this first branch, so it gets no
                // right margin.
                if (itemPosition == 0) {
                    outRect.set(wMargindecoration, 0, wBetweendecoration, 0);
                } else if (itemPosition == childCount) {
                    outRect.set(0, 0, wMargindecoration, 0);
                } else {
                    outRect.set(0, 0, wBetweendecoration, 0);
                }
            }
        }

    }

}
