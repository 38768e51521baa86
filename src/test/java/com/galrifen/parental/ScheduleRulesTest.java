/*
 * Unit-tests the index arithmetic that maps between the schedule grid and the router's schedule
 * string, through ScheduleUtils in both directions, and the cell selection of a drag through
 * CoordinateUtils. The first test walks all grid cells and checks that each keeps its hour, reads
 * back to itself and gets a distinct character. The second pins where the column-to-day blocks
 * start.
 */
package com.galrifen.parental;

import com.galrifen.menu.parental.touchlistener.Coordinate;
import com.galrifen.menu.parental.touchlistener.CoordinateUtils;
import com.galrifen.utils.ScheduleUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * The rules under the schedule grid: a cell (hour h, column c of 1-7, list position (h+1)*8+c)
 * and its place in the router's 168-character string, both ways; the rectangle of a drag.
 */
public class ScheduleRulesTest {

    /** As ParentalSchedulePage.setScheduleConfig builds the string (a cell's day is column - 1). */
    private static int toString(int position) {
        // Worked example: position 9 is hour 0 of column 1, so position % 8 - 1 gives day 0, which
        // the next test expects at string index 144.
        return ScheduleUtils.convert2StringIndex(position, ScheduleUtils.getStringColumnOffset(position % 8 - 1));
    }

    /** As ParentalSchedulePage.updateScheduleList reads it (the column is taken at each day's start). */
    private static int toList(int k) {
        // k - k % 24 is the first index of k's 24-character day block; for example, k = 50 gives
        // 48.
        return ScheduleUtils.convert2ListIndex(k, ScheduleUtils.getListColumnOffset(k - k % 24));
    }

    @Test
    public void everyCellHasItsOwnCharacterAndReadsBackToTheSameCell() {
        Set<Integer> seen = new HashSet<>();
        for (int h = 0; h < 24; h++) {
            for (int c = 1; c < 8; c++) {
                int position = (h + 1) * 8 + c;
                int k = toString(position);
                assertEquals(h, k % 24);
                assertEquals(position, toList(k));
                seen.add(k);
            }
        }
        // 24 hours times 7 columns; a smaller set would mean two cells share one character.
        assertEquals(168, seen.size());
    }

    @Test
    public void firstColumnIsTheLastDayBlockAndTheOthersFollowFromTheFirst() {
        assertEquals(24 * 6, toString(8 + 1));
        assertEquals(0, toString(8 + 2));
        // Position 24 * 8 + 7 = 199 is hour 23 of column 7 and lands on 143, the last character of
        // block 5.
        assertEquals(24 * 5 + 23, toString(24 * 8 + 7));
        assertEquals(8 + 1, toList(24 * 6));
        assertEquals(8 + 2, toList(0));
    }

    /**
     * The expected order gives column 2's cells (74, 82) before column 3's (75, 83), earlier hour
     * first; for example, 74 = (8 + 1) * 8 + 2.
     */
    @Test
    public void dragRectangleCoversTheCellsBetweenItsCorners() {
        // from 08:00 of column 2 to 09:00 of column 3
        assertEquals(Arrays.asList(74, 82, 75, 83),
                CoordinateUtils.getSelectedPositions(new Coordinate(2, 9), new Coordinate(3, 10)));
        // A drag that starts and ends on coordinate (1, 1) selects only position 9, hour 0 of
        // column 1.
        assertEquals(Arrays.asList(9), CoordinateUtils.getSelectedPositions(new Coordinate(1, 1), new Coordinate(1, 1)));
    }
}
