/*
 * Header row that passes an empty MAC to the base class and keeps its group number in a public
 * field.
 */
package com.galrifen.menu.qos.dataset;

/**
 * Group header of the QoS list; Priority is the group it opens (0 ultra, 1 high). A header has no
 * MAC.
 */
public class HeaderPriorityDataSet extends BasePriorityDataSet {

    public int Priority;

    public HeaderPriorityDataSet(String name, int priority) {
        super(name, "");
        this.Priority = priority;
    }
}
