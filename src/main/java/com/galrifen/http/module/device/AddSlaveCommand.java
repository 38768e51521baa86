/*
 * Both identifiers are fixed at construction and sent as modelName and serialNum; a null one is
 * left out of the body by Gson's default.
 */
package com.galrifen.http.module.device;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Adds a slave node found by SearchSlaveCommand to the mesh. */
public class AddSlaveCommand extends ConfigureCommand {
    private final String modelName;
    private final String serialNum;

    public AddSlaveCommand(String modelName, String serialNum) {
        super(Definitions.Command.ADD_SLAVE);
        this.modelName = modelName;
        this.serialNum = serialNum;
    }
}
