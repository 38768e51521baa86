/*
 * Pairs a fixed index with one link to another node, set by addStart and read back by getStart.
 */
package com.galrifen.menu.parental;

public class ScheduleLinkedNode {
    private int index;
    private ScheduleLinkedNode start;
    public ScheduleLinkedNode(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void addStart(ScheduleLinkedNode start) {
        this.start = start;
    }

    public ScheduleLinkedNode getStart() {
        return start;
    }
}
