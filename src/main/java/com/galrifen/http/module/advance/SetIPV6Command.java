/*
 * Unlike most commands its fields are mutable, so one instance can be adjusted through the setters
 * before json() is called; the types are sent as given, with no range check.
 */
package com.galrifen.http.module.advance;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Switches IPv6 and sets its WAN type (0..2) and LAN type (0..1). */
public class SetIPV6Command extends ConfigureCommand {
    /**
     * Serialized as a JSON boolean under ipv6Enable.
     */
    private boolean ipv6Enable;
    private int ipv6WanType;
    private int ipv6LanType;

    public SetIPV6Command(boolean ipv6Enable, int ipv6WanType, int ipv6LanType) {
        super(Definitions.Command.SET_IPV6);
        this.ipv6Enable = ipv6Enable;
        this.ipv6WanType = ipv6WanType;
        this.ipv6LanType = ipv6LanType;
    }

    public void setIpv6Enable(boolean ipv6Enable) {
        this.ipv6Enable = ipv6Enable;
    }

    public void setIpv6WanType(int ipv6WanType) {
        this.ipv6WanType = ipv6WanType;
    }

    public void setIpv6LanType(int ipv6LanType) {
        this.ipv6LanType = ipv6LanType;
    }
}
