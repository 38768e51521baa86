/*
 * One boolean request; enable defaults to false when the setter is never called.
 */
package com.galrifen.http.module.parental;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Switches parental control as a whole. */
public class SwitchMasterParentalCommand extends ConfigureCommand {
    private boolean enable;

    public SwitchMasterParentalCommand() {
        super(Definitions.Command.SWITCH_MASTER_PARENTAL_CONTROL);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
