/*
 * No fields of its own; the body carries only cmd and the session token.
 */
package com.galrifen.http.module.device;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the master node and its slave (mesh) nodes. */
public class GetMasterSlaveSettingCommand extends ConfigureCommand {
    public GetMasterSlaveSettingCommand() {
        super(Definitions.Command.GET_MASTER_SLAVE);
    }
}
