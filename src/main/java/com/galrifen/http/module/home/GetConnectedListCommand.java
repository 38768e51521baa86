/*
 * No fields of its own; the body carries only cmd and the session token.
 */
package com.galrifen.http.module.home;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the client devices known to the network. */
public class GetConnectedListCommand extends ConfigureCommand {
    public GetConnectedListCommand() {
        super(Definitions.Command.GET_CONNECTED_DEVICE_LIST);
    }
}
