/*
 * Fields are set one by one after construction, so any left unset go out as defaults: null strings
 * are omitted, ints as 0 and the boolean as false.
 */
package com.galrifen.http.module.home;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/**
 * Pauses or resumes one client's internet. timePeriod is a Definitions.PausePeriod value
 * (0 resumes); pauseTime is the period in minutes times 1000, left 0 for ALWAYS.
 */
public class SetDevicePauseTimeCommand extends ConfigureCommand {
    private String name;
    private String mac;
    private boolean internetPause;
    /**
     * Example: a 30-minute pause gives 30 times 1000, so 30000.
     */
    private int pauseTime;
    /**
     * An unset value stays 0, which per the class doc is the resume case.
     */
    private int timePeriod;

    public SetDevicePauseTimeCommand() {
        super(Definitions.Command.SET_DEVICE_PAUSE_TIME);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setInternetPause(boolean internetPause) {
        this.internetPause = internetPause;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setTimePeriod(int timePeriod) {
        this.timePeriod = timePeriod;
    }
}
