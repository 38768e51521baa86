/*
 * Immutable grid cell used by the drag selection; both axes are fixed in the constructor and only
 * read back through the two getters.
 */
package com.galrifen.menu.parental.touchlistener;

/**
 * A cell of the 8-column schedule grid: x is the column (position % 8), y the row (position / 8).
 */
public class Coordinate {
    private final int x;
    private final int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getXAxis() {
        return x;
    }

    public int getYAxis() {
        return y;
    }
}
