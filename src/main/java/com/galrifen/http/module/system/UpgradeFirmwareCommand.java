/*
 * A ConfigureCommand with no fields: the constructor hands UPGRADE_FIRMWARE to the superclass, and
 * every instance sends the same request.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Installs the downloaded firmware; the router may drop the link. */
public class UpgradeFirmwareCommand extends ConfigureCommand {
    public UpgradeFirmwareCommand() {
        super(Definitions.Command.UPGRADE_FIRMWARE);
    }
}
