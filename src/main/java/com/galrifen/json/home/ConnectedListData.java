/*
 * A Gson data holder for the connected-clients reply: one list of per-client beans. The beans
 * expose setters only for type, name, internet pause and reserved IP, so those fields can be
 * changed locally. The client's MAC, IP, connection status and QoS data stay as the reply gave
 * them.
 */
package com.galrifen.json.home;

import java.util.List;

/**
 * Reply to get_connected_list: every client the router knows.
 */
public class ConnectedListData {
    /**
     * Null when the reply has no deviceList key, so callers need to check for null before
     * iterating.
     */
    private List<DeviceListBean> deviceList;

    /**
     * Returns the held list itself rather than a copy, so changes to the list or its beans alter
     * this object.
     */
    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    /**
     * type -1 = unknown; connectStatus 2 = offline; reservedIP "0.0.0.0" = not reserved.
     */
    public static class DeviceListBean {
        /**
         * An int code; the nested class comment lists -1 as unknown, and other codes pass through
         * unchecked.
         */
        private int type;
        private String name;
        private String mac;
        private String ip;
        /**
         * An int code compared against 2 for offline. A missing key leaves it at 0.
         */
        private int connectStatus;
        private int qosPriority;
        /**
         * Writable through setInternetPause, so a page can flip it locally before or after sending
         * a pause request.
         */
        private boolean internetPause;
        private boolean qosStatus;
        private boolean parentalStatus;
        /**
         * Writable, so a local edit can mark a reservation without refetching the list. The
         * unreserved sentinel is a string compare, not a null check.
         */
        private String reservedIP;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The MAC has no setter and stays as parsed, so it is the stable key for finding a client
         * in the list.
         */
        public String getMac() {
            return mac;
        }

        public String getIp() {
            return ip;
        }

        public int getConnectStatus() {
            return connectStatus;
        }

        public int getQosPriority() {
            return qosPriority;
        }

        public boolean isInternetPause() {
            return internetPause;
        }

        public void setInternetPause(boolean internetPause) {
            this.internetPause = internetPause;
        }

        public boolean isQosStatus() {
            return qosStatus;
        }

        public boolean isParentalStatus() {
            return parentalStatus;
        }

        public String getReservedIP() {
            return reservedIP;
        }

        public void setReservedIP(String reservedIP) {
            this.reservedIP = reservedIP;
        }
    }
}
