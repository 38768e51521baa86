/*
 * Unit tests for TimeUtils: the zero-padded hours, minutes and seconds shown for a pause length in
 * milliseconds, and the deadline computed for a pause.
 */
package com.galrifen.home;

import com.galrifen.utils.TimeUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The rules the pause countdown rests on: the shown time and the deadline of a pause set here. */
public class PauseTimeRulesTest {
    @Test
    public void pauseTimeFormat() {
        assertEquals("00:29:59", TimeUtils.getPauseTimeFormat((29 * 60 + 59) * 1000L));
        // 90 minutes carry into the hours field as 01:30:00.
        assertEquals("01:30:00", TimeUtils.getPauseTimeFormat(90 * 60 * 1000L));
        assertEquals("00:00:05", TimeUtils.getPauseTimeFormat(5000));
        assertEquals("00:00:00", TimeUtils.getPauseTimeFormat(0));
    }

    @Test
    public void pauseDeadlineIsStartSecondsPlusPeriodMinutes() {
        // 30 start seconds give 30000 and 2 period minutes give 120000, so the sum is 150000; two
        // zeros give 0.
        assertEquals(150000, TimeUtils.getPauseTime(30, 2));
        assertEquals(0, TimeUtils.getPauseTime(0, 0));
    }
}
