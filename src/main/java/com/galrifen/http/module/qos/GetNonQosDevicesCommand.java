/*
 * No fields of its own; the body is cmd plus the token.
 */
package com.galrifen.http.module.qos;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the clients without a QoS priority. */
public class GetNonQosDevicesCommand extends ConfigureCommand {
    public GetNonQosDevicesCommand() {
        super(Definitions.Command.GET_NON_QOS);
    }
}
