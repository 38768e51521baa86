/*
 * Stores one device's details, filled in by discovery through its setters or at login, and turns a
 * command name into an HTTPS URL for that device. getCommandUrl reads the current user from
 * SPJsonUtil on every call and keeps it in userInfo. It then uses either the device's own ip and
 * port or the user's DDNS name and port, according to loginType. Several setters return the
 * instance so calls can be chained, while the rest return nothing.
 */
package com.galrifen.search;

import com.google.common.base.MoreObjects;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.utils.SPJsonUtil;

/**
 * Holds one device found by discovery or used for login, and builds the HTTPS URLs for its
 * commands. toString lists the fields for log output, with the password masked.
 */
public class QuantumDevice {
    /**
     * Starting value of port; discovery replaces it only when the LOCATION header yields a
     * non-zero port.
     */
    private static final int LOGIN_PORT = 8090;
    private static final String COLON_SYMBOL = ":";
    private static final String SLASH_SYMBOL = "/";
    public static final int DEFAULT_DDNS_PORT = 8090;
    private static final String HTTPS_PREFIX = "https://";
    // wifi名称
    private String masterSSID;
    // 设备名称
    private String memberName;
    // 设备密码
    private String password;
    // 令牌
    private String token;
    // mac地址
    private String mac;
    // 设备型号
    private String model;
    // 软件版本号
    private String firmwareVersion;
    // 互联网状态
    private int internetState;
    // 连接接设备数量
    private int deviceCount;
    // 设备串号
    private String deviceSerial;
    // IP地址
    private String ip;
    // 设备端口号
    private int port = LOGIN_PORT;
    // wifi类型
    private int wifiType;
    // 登录时的wifi类型
    private int loginWifiType;

    public void setLoginWifiType(int loginWifiType) {
        this.loginWifiType = loginWifiType;
    }

    public int getLoginWifiType() {
        return this.loginWifiType;
    }

    // 登录类型
    private int loginType;
    // 用户信息
    private MemberBaseInfo userInfo;

    public String getCommandUrl(String urlcommand) {
        // Overwrites the userInfo field on each call, so the URL follows whichever user SPJsonUtil
        // holds at that moment.
        userInfo = SPJsonUtil.getCurrentUser();
        int currentPort = port;
        // 登录命令使用设备端口号
        if (urlcommand.equals("Login")) {
            currentPort = port;
        }
        String connectURL;
        // 判断是内网还是外网登录
        if (this.loginType == 1) {
            ConstantClass.printForLog(getClass(), "userInfo.getDdnsName() = "
                    + (userInfo == null ? "null" : userInfo.getDdnsName() + ",getDdnsPort=" + userInfo.getDdnsPort()));
            if (SPJsonUtil.enableOtherDDNSLogin) {
                connectURL = HTTPS_PREFIX + userInfo.getDdnsName() + COLON_SYMBOL + userInfo.getDdnsPort()
                        + SLASH_SYMBOL + urlcommand;
            } else {
                connectURL = HTTPS_PREFIX +
                        (userInfo.getDdnsName() == null || userInfo.getDdnsName().length() == 0
                                ? userInfo.getSerialNum() : userInfo.getDdnsName()) + Definitions.HUMAXDDNS +
                        COLON_SYMBOL + userInfo.getDdnsPort() + SLASH_SYMBOL + urlcommand;
            }
        } else {
            // The local path relies on ip having been set; a null ip becomes the text null inside
            // the URL through string concatenation.
            connectURL = HTTPS_PREFIX + ip + COLON_SYMBOL + currentPort + SLASH_SYMBOL + urlcommand;
        }
        ConstantClass.printForLog(getClass(), "connectURL = " + connectURL);
        return connectURL;
    }

    @Override
    public String toString() {
        // Shows the password only as six asterisks when one is set and as null otherwise; token,
        // port, loginWifiType and userInfo are left out of the output.
        return MoreObjects.toStringHelper(QuantumDevice.class)
                .add("MemberName", memberName)
                .add("MemberPwd", password == null ? null : "******")
                .add("MAC", mac)
                .add("MODEL", model)
                .add("FW", firmwareVersion)
                .add("Status", internetState)
                .add("Count", deviceCount)
                .add("SerialNumber", deviceSerial)
                .add("SSID", masterSSID)
                .add("WiFIType", wifiType)
                .add("LoginType", loginType)
                .add("IP", ip)
                .toString();
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMAC() {
        return mac;
    }

    /**
     * Returns this so discovery can chain it with the other fluent setters.
     */
    public QuantumDevice setMAC(String MAC) {
        this.mac = MAC;
        return this;
    }

    public String getModel() {
        return model;
    }

    public QuantumDevice setModel(String model) {
        this.model = model;
        return this;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public QuantumDevice setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        return this;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getIp() {
        return ip;
    }

    public QuantumDevice setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns the int status exactly as stored; toString reports the same value under Status.
     */
    public int isInternetState() {
        return internetState;
    }

    public void setInternetState(int internetState) {
        this.internetState = internetState;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public int getWifiType() {
        return wifiType;
    }

    public String getMasterSSID() {
        return masterSSID;
    }

    public void setMasterSSID(String masterSSID) {
        this.masterSSID = masterSSID;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public QuantumDevice setPassword(String memberPwd) {
        this.password = memberPwd;
        return this;
    }

    public QuantumDevice setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Called by discovery with the port parsed from LOCATION; getCommandUrl uses this value on the
     * local path.
     */
    public QuantumDevice setPort(int port) {
        this.port = port;
        return this;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    /**
     * A value of 1 makes getCommandUrl build the DDNS URL; every other value uses ip and port.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
