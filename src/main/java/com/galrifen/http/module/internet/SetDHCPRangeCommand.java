/*
 * Both addresses are fixed at construction and sent as plain strings; no check here that they are
 * valid or that start comes before end.
 */
package com.galrifen.http.module.internet;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Sets the DHCP address range. */
public class SetDHCPRangeCommand extends ConfigureCommand {
    private final String startIP;
    private final String endIP;

    public SetDHCPRangeCommand(String startIP, String endIP) {
        super(Definitions.Command.SET_DHCP);
        this.startIP = startIP;
        this.endIP = endIP;
    }
}
