/*
 * Name and mac start null and are set afterwards; whichever stays null is left out of the body by
 * Gson's default.
 */
package com.galrifen.http.module.parental;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads one client's parental schedule and blocked services. */
public class GetDeviceBlockedServiceCommand extends ConfigureCommand {
    private String name;
    private String mac;

    public GetDeviceBlockedServiceCommand() {
        super(Definitions.Command.GET_DEVICE_BLOCKED_SERVICE);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
