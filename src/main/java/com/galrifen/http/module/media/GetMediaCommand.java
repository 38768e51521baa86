/*
 * No fields of its own; the body carries only cmd and the token.
 */
package com.galrifen.http.module.media;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads which media services (FTP, Samba, USB storage) are there and on. */
public class GetMediaCommand extends ConfigureCommand {
    public GetMediaCommand() {
        super(Definitions.Command.GET_MEDIA);
    }
}
