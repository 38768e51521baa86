/*
 * A read-only Gson data holder for one client's settings reply; every field has only a getter. It
 * mixes this client's own values with the router-wide totals of parental, blocked, reserved and
 * QoS entries.
 */
package com.galrifen.json.home;

/**
 * Reply to get_client_settings for one client: its own settings plus the router-wide counts
 * PersonalPage checks against the limits.
 */
public class DeviceClientSettingData {
    /**
     * These four counts are totals across all clients rather than values for this client. They
     * default to 0 when the reply omits them.
     */
    private int parentalCount;
    private int blockedCount;
    private int reservedCount;
    private int qosCount;
    private int type;
    /**
     * The client's QoS priority code, kept as the raw int.
     */
    private int qosPriority;
    /**
     * The client's reserved address as a string; null if the key is absent.
     */
    private String reservedIP;
    private String ip;
    /** Seconds of internet pause left; 0 = not paused. */
    private int timeLeft;
    /**
     * A raw int status code. It is not converted to a boolean here.
     */
    private int connectStatus;

    public int getParentalCount() {
        return parentalCount;
    }

    public int getBlockedCount() {
        return blockedCount;
    }

    public int getReservedCount() {
        return reservedCount;
    }

    public int getQosCount() {
        return qosCount;
    }

    public int getType() {
        return type;
    }

    public int getQosPriority() {
        return qosPriority;
    }

    public String getReservedIP() {
        return reservedIP;
    }

    public String getIp() {
        return ip;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public int getConnectStatus() {
        return connectStatus;
    }
}
