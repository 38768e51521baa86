/*
 * No fields of its own; the body carries only cmd and the token.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the firmware versions and the download progress. */
public class GetFirmwareStatusCommand extends ConfigureCommand {
    public GetFirmwareStatusCommand() {
        super(Definitions.Command.GET_FIRMWARE);
    }
}
