/*
 * Identifies the client by name and mac, set after construction; a null one is omitted from the
 * body.
 */
package com.galrifen.http.module.qos;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.module.ConfigureCommand;

/** Removes one client's QoS priority. */
public class DeleteQosCommand extends ConfigureCommand {
    private String name;
    private String mac;

    public DeleteQosCommand() {
        super(Definitions.Command.DELETE_QOS);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
