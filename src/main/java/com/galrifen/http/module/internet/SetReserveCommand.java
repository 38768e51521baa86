/*
 * Fields are filled through setters after construction; unset strings are left out of the body by
 * Gson and an unset type goes as 0.
 */
package com.galrifen.http.module.internet;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/**
 * Reserves reservedIP for one client, or releases its reservation with "0.0.0.0". time is the
 * phone's current time in seconds, as a decimal string.
 */
public class SetReserveCommand extends ConfigureCommand {
    private String name;
    private String mac;
    private int type;
    private String reservedIP;
    /**
     * Seconds, not milliseconds: System.currentTimeMillis() divided by 1000, then turned into its
     * decimal string.
     */
    private String time;

    public SetReserveCommand() {
        super(Definitions.Command.SET_RESERVED_IP);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReservedIP(String reservedIP) {
        this.reservedIP = reservedIP;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
