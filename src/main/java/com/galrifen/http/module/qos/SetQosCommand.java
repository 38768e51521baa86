/*
 * Fields are set through setters; type and priority go as plain ints and default to 0 when unset.
 */
package com.galrifen.http.module.qos;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Gives one client a QoS priority (Definitions.Priority). */
public class SetQosCommand extends ConfigureCommand {
    private String name;
    private String mac;
    private int type;
    private int priority;

    public SetQosCommand() {
        super(Definitions.Command.SET_QOS);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Capitalised differently from the other commands' setMac, but the JSON key is still mac.
     */
    public void setMAC(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
