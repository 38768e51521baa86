/*
 * No fields of its own; the body is cmd plus the session token.
 */
package com.galrifen.http.module.internet;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the clients that have a reserved IP. */
public class GetReserveCommand extends ConfigureCommand {
    public GetReserveCommand() {
        super(Definitions.Command.GET_RESERVED_IP);
    }
}
