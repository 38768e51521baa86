/*
 * A Gson data holder for the DDNS reply. ip and errorCode have getters and setters, so a caller
 * can adjust them. upnp has only a getter and keeps whatever the reply supplied.
 */
package com.galrifen.json.advance;

/**
 * Reply to set_ddns: the external IP the router registered, an error code (0 = none) and
 * whether UPnP is on (DDNSPage offers the UPnP dialog when it is off).
 */
public class DDNSData {
    private String ip;
    /**
     * A 0 means no error; any other value is an error code kept unchanged from the reply.
     */
    private int errorCode;
    private boolean upnp;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * With no setter, this stays false when the reply omits the key, because boolean fields
     * default to false.
     */
    public boolean isUpnp() {
        return upnp;
    }
}
