/*
 * No fields of its own; the body is cmd plus the token.
 */
package com.galrifen.http.module.qos;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the QoS switch and the prioritised clients. */
public class GetQosDevicesCommand extends ConfigureCommand {
    public GetQosDevicesCommand() {
        super(Definitions.Command.GET_QOS);
    }
}
