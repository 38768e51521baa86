/*
 * Name, mac and type are set after construction; an unset type goes out as 0 and a null name or
 * mac is omitted by Gson.
 */
package com.galrifen.http.module.home;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Sets one client's name and device type (Definitions.Type). */
public class SetDeviceTypeCommand extends ConfigureCommand {
    private String name;
    private String mac;
    private int type;

    public SetDeviceTypeCommand() {
        super(Definitions.Command.SET_DEVICE_TYPE);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The only field a caller can read back from the command.
     */
    public int getType() {
        return type;
    }
}
