/*
 * connectType is fixed at construction and sent as the given number, with no check here that it is
 * 0 or 1.
 */
package com.galrifen.http.module.internet;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Switches the connect type: 0 router, 1 bridge. */
public class SetConnectionCommand extends ConfigureCommand {
    private final int connectType;

    public SetConnectionCommand(int connectType) {
        super(Definitions.Command.SET_CONNECTION);
        this.connectType = connectType;
    }
}
