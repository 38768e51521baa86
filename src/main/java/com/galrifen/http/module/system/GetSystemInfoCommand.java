/*
 * A parameterless ConfigureCommand: the constructor only passes GET_SYSTEM_SETTING to the
 * superclass, so every instance sends the same request.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the router clock, time zone, daylight saving and LED / power-saving switches. */
public class GetSystemInfoCommand extends ConfigureCommand {
    public GetSystemInfoCommand() {
        super(Definitions.Command.GET_SYSTEM_SETTING);
    }
}
