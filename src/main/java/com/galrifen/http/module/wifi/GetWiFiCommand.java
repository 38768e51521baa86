/*
 * A parameterless ConfigureCommand that only binds the GET_WIFI command constant through the
 * superclass constructor.
 */
package com.galrifen.http.module.wifi;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Reads the main and guest Wi-Fi settings. */
public class GetWiFiCommand extends ConfigureCommand {
    public GetWiFiCommand() {
        super(Definitions.Command.GET_WIFI);
    }
}
