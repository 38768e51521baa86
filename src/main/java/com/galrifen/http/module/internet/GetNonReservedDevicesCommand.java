/*
 * No fields of its own; the body carries only cmd and the session token.
 */
package com.galrifen.http.module.internet;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the clients without a reserved IP. */
public class GetNonReservedDevicesCommand extends ConfigureCommand {
    public GetNonReservedDevicesCommand() {
        super(Definitions.Command.GET_NON_RESERVED_DEVICE_LIST);
    }
}
