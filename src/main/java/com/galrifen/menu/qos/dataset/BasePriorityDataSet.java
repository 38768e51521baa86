/*
 * Common base of the QoS list rows, holding a display name and a MAC that are set once in the
 * constructor and only read afterwards.
 */
package com.galrifen.menu.qos.dataset;

/**
 * One row of the QoS priority list: a group header or a device.
 */
public abstract class BasePriorityDataSet {

    private String name;
    private String mac;

    public BasePriorityDataSet(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
