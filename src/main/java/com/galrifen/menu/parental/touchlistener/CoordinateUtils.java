/*
 * Maps cell indices of a grid eight cells wide to column/row coordinates and back, and lists every
 * index inside a rectangle given by two corners.
 */
package com.galrifen.menu.parental.touchlistener;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CoordinateUtils {

    /**
     * Column is position mod 8, row is position div 8, so 19 gives (3, 2).
     */
    static Coordinate convertPosition(int position) {
        int x = position % 8;
        int y = position / 8;
        return new Coordinate(x, y);
    }

    static Coordinate findLefTop(Coordinate start, Coordinate end) {

        int x = start.getXAxis() <= end.getXAxis() ? start.getXAxis() : end.getXAxis();
        int y = start.getYAxis() <= end.getYAxis() ? start.getYAxis() : end.getYAxis();
        return new Coordinate(x, y);
    }

    static Coordinate findRightBottom(Coordinate start, Coordinate end) {

        int x = start.getXAxis() >= end.getXAxis() ? start.getXAxis() : end.getXAxis();
        int y = start.getYAxis() >= end.getYAxis() ? start.getYAxis() : end.getYAxis();
        return new Coordinate(x, y);
    }

    /**
     * Walks columns, then rows, with both ends included, so (1,0) to (2,1) yields 1, 9, 2, 10.
     * Start must not exceed end on either axis or the list comes back empty; findLefTop and
     * findRightBottom produce corners that meet this.
     */
    @NonNull
    public static List<Integer> getSelectedPositions(Coordinate start, Coordinate end) {
        int lefttopX = start.getXAxis();
        int lefttopY = start.getYAxis();
        int rigbotX = end.getXAxis();
        int rigbotY = end.getYAxis();

        List<Integer> ints = new ArrayList<>();
        for (int i = lefttopX; i <= rigbotX; i++) {
            for (int j = lefttopY; j <= rigbotY; j++) {
                ints.add(j * 8 + i);
            }
        }
        return ints;
    }
}
