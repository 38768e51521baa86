/*
 * No fields of its own; the body carries only cmd and the session token.
 */
package com.galrifen.http.module.internet;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the WAN / LAN addresses, the DHCP range and the connect type. */
public class GetIntenetCommand extends ConfigureCommand {
    public GetIntenetCommand() {
        super(Definitions.Command.GET_INTERNET);
    }
}
