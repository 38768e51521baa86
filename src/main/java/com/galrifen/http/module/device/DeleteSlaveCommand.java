/*
 * Names the node by modelName and serialNum, both fixed at construction; a null value is dropped
 * from the JSON by Gson's default.
 */
package com.galrifen.http.module.device;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Removes the slave node with this serial number from the mesh. */
public class DeleteSlaveCommand extends ConfigureCommand {
    private final String modelName;
    private final String serialNum;

    public DeleteSlaveCommand(String modelName, String serialNum) {
        super(Definitions.Command.DELETE_SLAVE);
        this.modelName = modelName;
        this.serialNum = serialNum;
    }
}
