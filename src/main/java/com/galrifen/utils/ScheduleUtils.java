package com.galrifen.utils;

/**
 * Converts between an hour-of-week, a day index and positions in a list and a string with 8
 * entries per row.
 */
public class ScheduleUtils {

    private static final int DAY_SIZE = 7;
    private static final int DAY_TIME_SIZE = 24;
    private static final int WEEK_TIME_SIZE = DAY_SIZE * DAY_TIME_SIZE;

    /*
    timeIndex 0 to 167 (hour of the week)
    dayIndex 0 to 6
    */
    private static final int LIST_ROW_SIZE = 8;
    private static final int COLUMN_OFFSET = 1;
    private static final int ROW_OFFSET = 1;

    public static int getStringColumnOffset(int dayIndex) {
        // Day 0 goes to the last column and every other day moves one left: dayIndex 0 gives 6,
        // dayIndex 3 gives 2.
        return (dayIndex == 0 ? DAY_SIZE - COLUMN_OFFSET : dayIndex - COLUMN_OFFSET);
    }

    public static int convert2StringIndex(int timeIndex, int dayIndex){
        return ((DAY_TIME_SIZE * dayIndex) + (timeIndex / LIST_ROW_SIZE) - ROW_OFFSET);
    }

    // List column of the day after timeIndex; wraps to the first column at the end of the week
    public static int getListColumnOffset(int timeIndex) {
        return (((timeIndex + DAY_TIME_SIZE) >= WEEK_TIME_SIZE) ? 0 : (timeIndex + DAY_TIME_SIZE) / DAY_TIME_SIZE) + COLUMN_OFFSET;
    }

    public static int convert2ListIndex(int timeIndex, int dayIndex){
        // Row 0 is skipped and each row holds 8 entries.
        return ((timeIndex % DAY_TIME_SIZE + ROW_OFFSET) * LIST_ROW_SIZE) + dayIndex;
    }

}
