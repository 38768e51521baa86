/*
 * A parameterless ConfigureCommand whose constructor passes only GET_TIME_ZONES to the superclass,
 * so all instances are identical.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the list of time zones the router offers. */
public class GetTimeZonesCommand extends ConfigureCommand {
    public GetTimeZonesCommand() {
        super(Definitions.Command.GET_TIME_ZONES);
    }
}
