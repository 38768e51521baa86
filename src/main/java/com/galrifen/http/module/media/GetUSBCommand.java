/*
 * No fields of its own; the body is cmd plus the token.
 */
package com.galrifen.http.module.media;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the USB storage name and its sizes. */
public class GetUSBCommand extends ConfigureCommand {
    public GetUSBCommand() {
        super(Definitions.Command.GET_USB);
    }
}
