/*
 * The address is fixed at construction and sent as a string, unchecked.
 */
package com.galrifen.http.module.internet;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Sets the router's LAN address. */
public class SetLanIPCommand extends ConfigureCommand {
    private final String lanIP;

    public SetLanIPCommand(String lanIP) {
        super(Definitions.Command.SET_LAN);
        this.lanIP = lanIP;
    }
}
