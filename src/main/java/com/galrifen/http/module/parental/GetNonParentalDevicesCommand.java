/*
 * No fields of its own; the body carries only cmd and the session token.
 */
package com.galrifen.http.module.parental;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the clients without a parental rule. */
public class GetNonParentalDevicesCommand extends ConfigureCommand {
    public GetNonParentalDevicesCommand() {
        super(Definitions.Command.GET_NON_PARENTAL);
    }
}
