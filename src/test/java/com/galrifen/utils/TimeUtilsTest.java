/*
 * Checks static TimeUtils helpers with plain JUnit: the offset between a device zone and a picked
 * zone, whether a city keeps DST, and how router time is printed with or without the DST hour.
 */
package com.galrifen.utils;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The time-zone rules the date page's clock and DST switch rest on. */
public class TimeUtilsTest {
    @Test
    public void offsetBetweenZonesKeepsTheirSigns() {
        // the device in Seoul, the zone picked elsewhere: the clock moves by the difference
        assertEquals("GMT+0000", TimeUtils.getGMTOffset("GMT+09:00", "(GMT+09:00)"));
        // The result is the picked zone minus the device zone: -05:00 minus +09:00 is -14 hours,
        // giving "GMT-1400".
        assertEquals("GMT-1400", TimeUtils.getGMTOffset("GMT+09:00", "GMT-05:00"));
        // Half hours carry through: +05:30 minus +09:00 is -3:30, giving "GMT-0330".
        assertEquals("GMT-0330", TimeUtils.getGMTOffset("GMT+09:00", "GMT+05:30"));
        assertEquals("GMT+1400", TimeUtils.getGMTOffset("GMT-05:00", "GMT+09:00"));
        assertEquals("GMT+0500", TimeUtils.getGMTOffset("GMT-10:00", "GMT-05:00"));
        assertEquals("GMT-0100", TimeUtils.getGMTOffset("GMT+00:00", "GMT-01:00"));
    }

    @Test
    public void dstIsOfferedForZonesThatKeepItWhateverTheSeason() {
        assertTrue(TimeUtils.isSupportDST("New_York"));
        assertTrue(TimeUtils.isSupportDST("Sydney"));
        assertTrue(TimeUtils.isSupportDST("London"));
        assertFalse(TimeUtils.isSupportDST("Seoul"));
        assertFalse(TimeUtils.isSupportDST("Kolkata"));
        // A name the rules do not know is treated as keeping no DST.
        assertFalse(TimeUtils.isSupportDST("Nowhere_Town"));
    }

    @Test
    public void deviceTimeIsShownWithDstHour() {
        // 2024-01-02 03:04:05 in the router's zone, as the router counts it
        int time = 1704164645;
        assertEquals("2024-01-02 03:04:05", TimeUtils.convertsDeviceTimeToDate(time, TimeZone.getTimeZone("GMT"), false));
        assertEquals("2024-01-02 04:04:05", TimeUtils.convertsDeviceTimeToDate(time, TimeZone.getTimeZone("GMT"), true));
        // Under "GMT-1400" the same count prints 14 hours earlier, on the day before; the true
        // flag at 662 adds exactly one hour.
        assertEquals("2024-01-01 13:04:05", TimeUtils.convertsDeviceTimeToDate(time, TimeZone.getTimeZone("GMT-1400"), false));
    }
}
