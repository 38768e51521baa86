/*
 * An immutable SET_WIFI ConfigureCommand. The constructor takes every main and guest network value
 * at once and stores each in a final field. Changing any single setting therefore means building a
 * new instance with all seven values again.
 */
package com.galrifen.http.module.wifi;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Sets the whole Wi-Fi configuration, main and guest network, on every call. */
public class SetWiFiCommand extends ConfigureCommand {
    private final String ssid;
    private final String password;
    private final boolean hideSSID;
    /**
     * The guest SSID and password are still stored when this is false; the constructor does not
     * clear or check them.
     */
    private final boolean guestNetwork;
    private final String guestSSID;
    private final String guestPassword;
    /**
     * Kept as the raw int it was given. Nothing here checks it against a set of allowed types.
     */
    private final int securityType;

    public SetWiFiCommand(String ssid, String password, boolean hideSSID, boolean guestNetwork,
                          String guestSSID, String guestPassword, int securityType) {
        super(Definitions.Command.SET_WIFI);
        this.ssid = ssid;
        this.password = password;
        this.hideSSID = hideSSID;
        this.guestNetwork = guestNetwork;
        this.guestSSID = guestSSID;
        this.guestPassword = guestPassword;
        this.securityType = securityType;
    }
}
