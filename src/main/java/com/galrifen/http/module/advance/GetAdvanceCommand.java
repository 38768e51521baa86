/*
 * No fields of its own; the body is cmd plus the session token.
 */
package com.galrifen.http.module.advance;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the DDNS, remote access, DMZ, UPnP, DLNA and IPv6 settings. */
public class GetAdvanceCommand extends ConfigureCommand {
    public GetAdvanceCommand() {
        super(Definitions.Command.GET_ADVANCED);
    }
}
