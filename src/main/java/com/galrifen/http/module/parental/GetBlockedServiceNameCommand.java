/*
 * No fields of its own; the body carries only cmd and the session token.
 */
package com.galrifen.http.module.parental;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the blockable service names by category. */
public class GetBlockedServiceNameCommand extends ConfigureCommand {
    public GetBlockedServiceNameCommand() {
        super(Definitions.Command.GET_BLOCKED_SERVICE_NAME);
    }
}
