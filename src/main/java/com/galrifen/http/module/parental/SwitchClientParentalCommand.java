/*
 * Name and mac pick the client and enable is sent as a JSON boolean; left unset, it goes as false.
 */
package com.galrifen.http.module.parental;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Switches one client's parental rule. */
public class SwitchClientParentalCommand extends ConfigureCommand {
    private String name;
    private String mac;
    private boolean enable;

    public SwitchClientParentalCommand() {
        super(Definitions.Command.SWITCH_CLIENT_PARENTAL_CONTROL);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
