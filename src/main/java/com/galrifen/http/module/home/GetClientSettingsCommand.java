/*
 * Fields start null and are set after construction; whichever of name and mac stays null is
 * dropped from the JSON by Gson's default.
 */
package com.galrifen.http.module.home;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads one client's settings and the rule counts (parental, blocked, reserved, QoS). */
public class GetClientSettingsCommand extends ConfigureCommand {
    private String name;
    private String mac;

    public GetClientSettingsCommand() {
        super(Definitions.Command.GET_DEVICE_SETTINGS);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
