/*
 * Holds the get_wifi reply as Gson maps it: every field except the result code is matched by its
 * own Java name, and only the result code is renamed through SerializedName. The fields are public
 * and also have getter and setter pairs, so callers may use either; both reach the same storage.
 */
package com.galrifen.json.wifi;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to get_wifi (v1 field names): main and guest network. securityType 0 = WPA2-PSK(AES),
 * 1 = WPA2/WPA-PSK(AES/TKIP). DeviceInformation keeps one shared copy.
 */
public class WiFIData {
    /**
     * The JSON key result lands in nresult; there is no getter for it, so callers read the field
     * directly.
     */
    @SerializedName("result")
    public int nresult;
    public String strSsid;
    public String strPassword;
    public int securityType;
    /**
     * These two are mapped from JSON booleans, unlike ResultData, which reads its 0/1 flags into
     * ints.
     */
    public boolean nHideSSID;
    public boolean nGuestNetwork;
    public String strGuestSSID;
    public String strGuestPwd;

    public String getStrSsid() {
        return strSsid;
    }

    public void setStrSsid(String strSsid) {
        this.strSsid = strSsid;
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public boolean getnHideSSID() {
        return nHideSSID;
    }

    public void setnHideSSID(boolean nHideSSID) {
        this.nHideSSID = nHideSSID;
    }

    public boolean getnGuestNetwork() {
        return nGuestNetwork;
    }

    public void setnGuestNetwork(boolean nGuestNetwork) {
        this.nGuestNetwork = nGuestNetwork;
    }

    public String getStrGuestSSID() {
        return strGuestSSID;
    }

    public void setStrGuestSSID(String strGuestSSID) {
        this.strGuestSSID = strGuestSSID;
    }

    public String getStrGuestPwd() {
        return strGuestPwd;
    }

    public void setStrGuestPwd(String strGuestPwd) {
        this.strGuestPwd = strGuestPwd;
    }
}
