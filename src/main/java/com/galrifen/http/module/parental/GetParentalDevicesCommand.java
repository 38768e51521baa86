/*
 * No fields of its own; the body carries only cmd and the session token.
 */
package com.galrifen.http.module.parental;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the parental master switch and the clients with a rule. */
public class GetParentalDevicesCommand extends ConfigureCommand {
    public GetParentalDevicesCommand() {
        super(Definitions.Command.GET_PARENTAL);
    }
}
