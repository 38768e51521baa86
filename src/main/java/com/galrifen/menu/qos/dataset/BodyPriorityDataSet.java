/*
 * Device row that adds priority, device type and connection status to the name and MAC of the base
 * row.
 */
package com.galrifen.menu.qos.dataset;

/**
 * Device row of the QoS list. The priority changes when the device is dragged to the other group.
 */
public class BodyPriorityDataSet extends BasePriorityDataSet {

    private int priority;
    private int deviceType;
    private int connectionStatus;

    public BodyPriorityDataSet(String name, String mac, int priority, int deviceType, int connectionStatus) {
        super(name, mac);
        this.priority = priority;
        this.deviceType = deviceType;
        this.connectionStatus = connectionStatus;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The only field that can change after construction; device type and connection status stay as
     * built.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }
}
