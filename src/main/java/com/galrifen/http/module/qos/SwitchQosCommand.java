/*
 * Sends one boolean; enable is false unless setEnable is called.
 */
package com.galrifen.http.module.qos;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Switches QoS as a whole. */
public class SwitchQosCommand extends ConfigureCommand {
    private boolean enable;

    public SwitchQosCommand() {
        super(Definitions.Command.SWITCH_QOS);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
