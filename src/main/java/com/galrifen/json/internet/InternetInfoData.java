/*
 * A Gson data holder for the internet-settings reply. The result and token fields are bound to the
 * JSON keys result and token by @SerializedName, while the other fields keep their Java names.
 * Most fields are public and also have accessors, so a shared copy can be updated either way.
 */
package com.galrifen.json.internet;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to get_internet (v1 field names). nConnectType: 0 router, 1 bridge. DeviceInformation
 * keeps one shared copy that pages copy the reply into.
 */
public class InternetInfoData {
    /**
     * Mapped from the JSON key result; public with no getter.
     */
    @SerializedName("result")
    public int nresult;
    /**
     * Mapped from the JSON key token. It has only a setter, so it is written through setStrtoken
     * and read as a field.
     */
    @SerializedName("token")
    public String strtoken;
    /**
     * Public with only a setter, so reads go straight to the field.
     */
    public String strWanIP;
    public String strLanIP;
    public String strStartIP;
    public String strEndIP;
    /**
     * A raw int mode code, reachable both through the public field and through
     * getnConnectType/setnConnectType.
     */
    public int nConnectType;
    /**
     * Private with only a getter, so it keeps the parsed value, or false when the key is absent.
     */
    private boolean bridgeFail;

    public String getStrLanIP() {
        return strLanIP;
    }

    public void setStrLanIP(String strLanIP) {
        this.strLanIP = strLanIP;
    }

    public String getStrStartIP() {
        return strStartIP;
    }

    public void setStrStartIP(String strStartIP) {
        this.strStartIP = strStartIP;
    }

    public String getStrEndIP() {
        return strEndIP;
    }

    public void setStrEndIP(String strEndIP) {
        this.strEndIP = strEndIP;
    }

    public void setStrWanIP(String strWanIP) {
        this.strWanIP = strWanIP;
    }

    public int getnConnectType() {
        return nConnectType;
    }

    public void setnConnectType(int nConnectType) {
        this.nConnectType = nConnectType;
    }

    public void setStrtoken(String strtoken) {
        this.strtoken = strtoken;
    }

    public boolean isBridgeFail() {
        return bridgeFail;
    }
}
