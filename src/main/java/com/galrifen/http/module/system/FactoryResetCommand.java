/*
 * No fields of its own; the body is cmd plus the token.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Resets the router to factory settings. */
public class FactoryResetCommand extends ConfigureCommand {
    public FactoryResetCommand() {
        super(Definitions.Command.FACTORY_RESET);
    }
}
