/*
 * Holds one schedule cell: a time string and a day number, plus start, end and selecting flags and
 * integer enable and selection states. It is a mutable holder with no checks on any value.
 */
package com.galrifen.menu.parental.dataset;

public class ScheduleDataSet {
    private String time;
    private int day;
    private boolean isStart = false;
    private boolean isEnd = false;
    /**
     * Enable is an int rather than a boolean and starts at 1; isEnable returns the raw int.
     */
    private int enable = 1;
    private int selectedState = 0;
    private boolean isSelecting = false;

    /**
     * Only time and day are set here; the other fields keep their defaults.
     */
    public ScheduleDataSet(String time, int day){
        this.day = day;
        this.time = time;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setSelecting(boolean selecting) {
        isSelecting = selecting;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public String getTime(){
        return time;
    }

    public int getDay() {
        return day;
    }

    public int isEnable() {
        return enable;
    }

    public boolean isSelecting() {
        return isSelecting;
    }

    public int getSelectedState(){
        return selectedState;
    }

    public boolean isStart(){
        return isStart;
    }

    public boolean isEnd(){
        return isEnd;
    }
}
