/*
 * A SWITCH_LED_MODE ConfigureCommand that carries one flag, set through setEnable after
 * construction.
 */
package com.galrifen.http.module.system;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Switches the LED eco mode. */
public class SetLEDEconCommand extends ConfigureCommand {
    /**
     * Stays at Java's default false until setEnable is called, so a caller that skips the setter
     * asks for the mode off.
     */
    private boolean enable;

    public SetLEDEconCommand() {
        super(Definitions.Command.SWITCH_LED_MODE);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
