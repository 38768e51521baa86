/*
 * Holds system info, firmware status and a time-zone list, where access to the list is serialized
 * by locking on the list object itself.
 */
package com.galrifen.data;

import com.galrifen.json.system.FirmwareStatusData;
import com.galrifen.json.system.SystemInfoData;

import java.util.ArrayList;
import java.util.List;

public class SystemData {

    private final List<String> timeZoneList = new ArrayList<>();
    private SystemInfoData systemInfoData;
    private FirmwareStatusData firmwareStatusData;

    public List<String> getTimeZoneList() {
        synchronized (timeZoneList) {
            // Returns a copy taken under the lock, so callers can iterate it without holding the
            // lock and later updates do not change it.
            List<String> mList = new ArrayList<>();
            mList.addAll(timeZoneList);
            return mList;
        }
    }

    public void clearTimeZoneList() {
        synchronized (timeZoneList) {
            timeZoneList.clear();
        }
    }

    /**
     * Appends without clearing, so to replace the list, call clearTimeZoneList first; those are
     * two separate locked steps, and a reader between them can see an empty list. A null argument
     * makes addAll throw NullPointerException.
     */
    public void updateTimeZoneList(List<String> _timeZoneList) {
        synchronized (timeZoneList) {
            timeZoneList.addAll(_timeZoneList);
        }
    }

    public SystemInfoData getSystemInfoData() {
        return systemInfoData;
    }

    public void setSystemInfoData(SystemInfoData systemInfoData) {
        this.systemInfoData = systemInfoData;
    }

    public FirmwareStatusData getFirmwareStatusData() {
        return firmwareStatusData;
    }

    public void setFirmwareStatusData(FirmwareStatusData firmwareStatusData) {
        this.firmwareStatusData = firmwareStatusData;
    }
}
