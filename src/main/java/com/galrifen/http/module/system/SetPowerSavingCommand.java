/*
 * A SWITCH_POWER ConfigureCommand carrying a single on/off flag that is set after construction.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Switches power saving. */
public class SetPowerSavingCommand extends ConfigureCommand {
    /**
     * Defaults to false, so the command asks for power saving off unless setEnable(true) was
     * called first.
     */
    private boolean enable;

    public SetPowerSavingCommand() {
        super(Definitions.Command.SWITCH_POWER);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
