/*
 * No fields; the body is cmd plus the token.
 */
package com.galrifen.http.module.media;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Ejects the USB storage. */
public class RemoveUSBCommand extends ConfigureCommand {
    public RemoveUSBCommand() {
        super(Definitions.Command.REMOVE_USB);
    }
}
