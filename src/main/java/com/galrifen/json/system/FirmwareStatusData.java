/*
 * A read-only Gson data holder for the firmware status reply, with version strings, a build-time
 * string and two int status fields.
 */
package com.galrifen.json.system;

/**
 * Reply to get_firmware: the installed and the latest firmware, the check status (0 = checked)
 * and the download progress (0..100, -1 = error).
 */
public class FirmwareStatusData {
    /**
     * Any value other than 0 is passed through as is for the caller to interpret.
     */
    private int checkFwStatus;
    private String fwVersion;
    private String latestFwVersion;
    private String buildTime;
    /**
     * An int percentage. For example, 45 means 45% downloaded, 100 means done and -1 means an
     * error; values outside these are not clamped.
     */
    private int progress;

    public int getCheckFwStatus() {
        return checkFwStatus;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getLatestFwVersion() {
        return latestFwVersion;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public int getProgress() {
        return progress;
    }
}
