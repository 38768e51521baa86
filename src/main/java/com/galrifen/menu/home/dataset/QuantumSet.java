/*
 * Holds the state of one card on the home map, filled in once through chained setters that each
 * store one value and return the same object. The int fields keep whatever codes the caller
 * passes, and nothing here checks or converts them. Unset fields stay 0, except locationRoom,
 * which starts at -1. setCardStatus returns nothing, so it is called on its own rather than in the
 * chain, and the info panel code reads and writes the two public fields directly.
 */
package com.galrifen.menu.home.dataset;

/**
 * One card of the home map: the master, a slave, or the "ADD" card. The fluent setters return the
 * card so HomePage can build it in one expression.
 */
public class QuantumSet {

    /**
     * Set only by the constructor, and there is no setter, so a card's name is fixed once the card
     * is built.
     */
    private String deviceName;
    private int deviceConnectStatus;
    private int deviceInternetStatus;
    private int signal;
    private int pairStatus;
    private int isNew;
    private int profile;
    private int master;
    /**
     * Stays null until setSerialNo is called, and getSerialNo returns null until then.
     */
    private String serialNo;
    /**
     * -1 means no room was chosen; 0..6 follow Definitions.Location.
     */
    private int locationRoom = -1;
    /**
     * true means the 5 GHz band, false 2.4 GHz.
     */
    private boolean band;
    /**
     * 0 is the normal card, 1 the delete mode.
     */
    private int cardStatus = 0;

    /**
     * Set when the info panel opens, so the room list scrolls to the card's room once.
     */
    public boolean firstVisibile = false;
    /**
     * First fully visible row of the room list in the info panel.
     */
    public int firstComplete = 0;

    public QuantumSet(String deviceName) {
        this.deviceName = deviceName;
    }

    public QuantumSet setDeviceConnectStatus(int deviceConnectStatus) {
        this.deviceConnectStatus = deviceConnectStatus;
        return this;
    }

    public QuantumSet setDeviceInternetStatus(int deviceInternetStatus) {
        this.deviceInternetStatus = deviceInternetStatus;
        return this;
    }

    /**
     * The parameter is an RSSI reading, stored as-is in signal and returned unchanged by
     * getSignal.
     */
    public QuantumSet setSignal(int rssi) {
        this.signal = rssi;
        return this;
    }

    public QuantumSet setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
        return this;
    }

    public QuantumSet setNew(int isNew) {
        this.isNew = isNew;
        return this;
    }

    public QuantumSet setProfile(int profile) {
        this.profile = profile;
        return this;
    }

    public QuantumSet setMaster(int master) {
        this.master = master;
        return this;
    }

    public QuantumSet setSerialNo(String serialNo) {
        this.serialNo = serialNo;
        return this;
    }

    public QuantumSet setLocationRoom(int locationRoom) {
        this.locationRoom = locationRoom;
        return this;
    }

    public QuantumSet setBand(boolean band) {
        this.band = band;
        return this;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSerialNo() {
        return serialNo;
    }

    /**
     * Reports the delete-mode flag kept in cardStatus, which stays 0 unless setCardStatus changed
     * it.
     */
    public int getDeviceCardStatus() {
        return cardStatus;
    }

    public int getMaster() {
        return master;
    }

    public int getDeviceConnectStatus() {
        return deviceConnectStatus;
    }

    public boolean getBand() {
        return band;
    }

    public int getSignal() {
        return signal;
    }

    public int getLocationRoom() {
        return locationRoom;
    }

    public int getPairStatus() {
        return pairStatus;
    }

    public int getNew() {
        return isNew;
    }
}
