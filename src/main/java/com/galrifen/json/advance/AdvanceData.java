/*
 * A mutable Gson data holder for the advanced-settings reply. Each field has a getter and a
 * setter, so one shared instance can be edited in place and read back later. result, ddnsEnable
 * and ipv6Enable are also public, so direct field writes and the accessors act on the same values.
 * The two disconnect flags come in as integers under snake_case keys and are reached only through
 * boolean accessors.
 */
package com.galrifen.json.advance;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to get_advanced: DDNS, remote access, DMZ, DLNA, UPnP and IPv6 settings.
 * DeviceInformation keeps one shared copy that pages update field by field.
 */
public class AdvanceData {
    /**
     * Public and without accessors, so callers read the reply code straight from the field.
     */
    public int result;
    /**
     * The same value is reached both by this public field and by isDdnsEnable/setDdnsEnable. A
     * write through either path is seen by the other.
     */
    public boolean ddnsEnable;
    /**
     * Also public and also paired with isIpv6Enable/setIpv6Enable over the one stored value.
     */
    public boolean ipv6Enable;
    private String dmzIP;
    private String domainNameHumax;
    private String domainName;
    /**
     * Stored as a plain int code with no range check.
     */
    private int serviceType;
    private String username;
    private String password;
    private String ddnsToken;
    private String ip;
    private boolean remoteEnable;
    /**
     * Any int is accepted; nothing here limits it to a valid port range.
     */
    private int remotePort;
    private boolean dmzEnable;
    private boolean dlnaEnable;
    private boolean upnpEnable;
    /**
     * The LAN and WAN IPv6 modes are kept as raw int codes and are never checked against a range.
     */
    private int ipv6LanType;
    private int ipv6WanType;
    /**
     * Held as an int because the JSON carries a number under this snake_case key. Only the boolean
     * accessors below read or write it.
     */
    @SerializedName("internet_disconnected")
    private int internetDisconnected;
    @SerializedName("slave_disconnected")
    private int slaveDisconnected;

    public String getDmzIP() {
        return dmzIP;
    }

    public void setDmzIP(String dmzIP) {
        this.dmzIP = dmzIP;
    }

    public String getDomainNameHumax() {
        return domainNameHumax;
    }

    public void setDomainNameHumax(String domainNameHumax) {
        this.domainNameHumax = domainNameHumax;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isDdnsEnable() {
        return ddnsEnable;
    }

    public void setDdnsEnable(boolean ddnsEnable) {
        this.ddnsEnable = ddnsEnable;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDdnsToken() {
        return ddnsToken;
    }

    public void setDdnsToken(String ddnsToken) {
        this.ddnsToken = ddnsToken;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isRemoteEnable() {
        return remoteEnable;
    }

    public void setRemoteEnable(boolean remoteEnable) {
        this.remoteEnable = remoteEnable;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public boolean isDmzEnable() {
        return dmzEnable;
    }

    public void setDmzEnable(boolean dmzEnable) {
        this.dmzEnable = dmzEnable;
    }

    public boolean isDlnaEnable() {
        return dlnaEnable;
    }

    public void setDlnaEnable(boolean dlnaEnable) {
        this.dlnaEnable = dlnaEnable;
    }

    public boolean isUpnpEnable() {
        return upnpEnable;
    }

    public void setUpnpEnable(boolean upnpEnable) {
        this.upnpEnable = upnpEnable;
    }

    public boolean isIpv6Enable() {
        return ipv6Enable;
    }

    public void setIpv6Enable(boolean ipv6Enable) {
        this.ipv6Enable = ipv6Enable;
    }

    public int getIpv6LanType() {
        return ipv6LanType;
    }

    public void setIpv6LanType(int ipv6LanType) {
        this.ipv6LanType = ipv6LanType;
    }

    public int getIpv6WanType() {
        return ipv6WanType;
    }

    public void setIpv6WanType(int ipv6WanType) {
        this.ipv6WanType = ipv6WanType;
    }

    /**
     * Treats every nonzero value as disconnected. For example, both 1 and 2 return true, and only
     * 0 returns false.
     */
    public boolean isInternetDisconnected() {
        return internetDisconnected != 0;
    }

    /**
     * Writes back only 1 or 0, so after any set the stored number is one the getter maps cleanly.
     */
    public void setInternetDisconnected(boolean internetDisconnected) {
        this.internetDisconnected = internetDisconnected ? 1 : 0;
    }

    /**
     * Same mapping as the internet flag: 0 gives false, and any other number gives true.
     */
    public boolean isSlaveDisconnected() {
        return slaveDisconnected != 0;
    }

    /**
     * Stores 1 for true and 0 for false, keeping the integer form the JSON uses.
     */
    public void setSlaveDisconnected(boolean slaveDisconnected) {
        this.slaveDisconnected = slaveDisconnected ? 1 : 0;
    }
}
