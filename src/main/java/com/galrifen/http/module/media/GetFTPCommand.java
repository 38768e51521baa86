/*
 * One command reads either server: isFTP is fixed at construction and sent under that exact key.
 */
package com.galrifen.http.module.media;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the FTP server settings, or the Samba ones when isFTP is false. */
public class GetFTPCommand extends ConfigureCommand {
    private final boolean isFTP;

    public GetFTPCommand(boolean isFTP) {
        super(Definitions.Command.GET_FTP);
        this.isFTP = isFTP;
    }
}
