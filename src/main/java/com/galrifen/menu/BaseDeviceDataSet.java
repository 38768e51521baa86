/*
 * Abstract record of one device's type, name, MAC address, connection status and optional IP, with
 * a setter for each value and two MAC getters that return the address with or without colon
 * separators, whichever way it was stored.
 */
package com.galrifen.menu;

import android.support.annotation.Nullable;

import com.galrifen.utils.EasyUtils;

public abstract class BaseDeviceDataSet {

    private int deviceType;
    private String name;
    private String mac;
    private int connectionStatus;
    private String ip;


    public BaseDeviceDataSet(int deviceType, String name, String mac, int connectionStatus) {
        this.deviceType = deviceType;
        this.name = name;
        this.mac = mac;
        this.connectionStatus = connectionStatus;
    }

    /**
     * Same as the four-argument form but also stores the IP; the other constructor leaves ip null
     * until setIp is called.
     */
    public BaseDeviceDataSet(int deviceType, String name, String mac, int connectionStatus, @Nullable String ip) {
        this.deviceType = deviceType;
        this.name = name;
        this.mac = mac;
        this.connectionStatus = connectionStatus;
        this.ip = ip;
    }


    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMAC(String mac) {
        this.mac = mac;
    }

    public void setConnectionStatus(int status) {
        this.connectionStatus = status;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    /**
     * A stored value that already contains a colon is returned as is, otherwise EasyUtils formats
     * it; a null MAC throws NullPointerException here and in getMACnoColon.
     */
    public String getMAC() {
        return mac.contains(":") ? mac : EasyUtils.getMacWithColon(mac);
    }

    // change  Mac address form  AA:BB:CC:DD:EE:FF to AABBCCDDEEFF
    public String getMACnoColon() {
        // An address stored without colons, such as AABBCCDDEEFF, comes back unchanged.
        return !mac.contains(":") ? mac : EasyUtils.removeColonSign(mac);
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

}
