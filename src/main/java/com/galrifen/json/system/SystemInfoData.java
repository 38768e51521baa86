/*
 * A Gson data holder for the system-settings reply. Only the time-zone index and daylight flag
 * have setters, the same two values SetSystemTimeCommand sends, so a shared copy can record a
 * change locally. The clock, LED and power-saving fields keep their parsed values.
 */
package com.galrifen.json.system;

/**
 * Reply to get_system_setting: router time (epoch seconds), time-zone index into the
 * get_timezone list, daylight saving, LED and power-saving switches.
 */
public class SystemInfoData {
    /**
     * Epoch seconds in an int, so the largest value it can hold is 2147483647.
     */
    private int currentTime;
    private int timeZoneInt;
    private boolean daylightEnable;
    /**
     * The LED and power-saving states are readable here but have no setters.
     */
    private boolean ledEnable;
    private boolean savePower;

    public int getCurrentTime() {
        return currentTime;
    }

    public int getTimeZoneInt() {
        return timeZoneInt;
    }

    public void setTimeZoneInt(int timeZoneInt) {
        this.timeZoneInt = timeZoneInt;
    }

    public boolean getDaylightEnable() {
        return daylightEnable;
    }

    public void setDaylightEnable(boolean daylightEnable) {
        this.daylightEnable = daylightEnable;
    }

    public boolean getLedEnable() {
        return ledEnable;
    }

    public boolean getSavePower() {
        return savePower;
    }
}
