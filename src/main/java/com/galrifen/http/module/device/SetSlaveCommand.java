/*
 * Identifies the node by modelName and serialNum and sends location as the raw int, with no check
 * here that it is a known room.
 */
package com.galrifen.http.module.device;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Sets the room (Definitions.Location) of the node with this serial number. */
public class SetSlaveCommand extends ConfigureCommand {
    private final String modelName;
    private final String serialNum;
    private final int location;

    public SetSlaveCommand(String modelName, String serialNum, int location) {
        super(Definitions.Command.SET_SLAVE);
        this.modelName = modelName;
        this.serialNum = serialNum;
        this.location = location;
    }
}
