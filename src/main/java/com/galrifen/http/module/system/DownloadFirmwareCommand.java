/*
 * No fields of its own; the body carries only cmd and the token.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Starts downloading the latest firmware. */
public class DownloadFirmwareCommand extends ConfigureCommand {
    public DownloadFirmwareCommand() {
        super(Definitions.Command.DOWNLOAD_FIRMWARE);
    }
}
