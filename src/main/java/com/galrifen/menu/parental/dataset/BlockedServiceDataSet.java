/*
 * Holds a service name fixed at construction and a blocked flag that can be changed afterwards
 * through setEnable.
 */
package com.galrifen.menu.parental.dataset;

/**
 * One service row of a blocked-service category; enable means the service is blocked (checked).
 */
public class BlockedServiceDataSet {
    private String name;
    private boolean enable;

    public BlockedServiceDataSet(String name, boolean enable) {
        this.name = name;
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
