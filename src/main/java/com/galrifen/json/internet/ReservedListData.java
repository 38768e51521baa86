/*
 * A read-only Gson data holder for the list of clients with an address reservation. Each bean has
 * getters for type, name, MAC, connection status and the reserved address.
 */
package com.galrifen.json.internet;

import java.util.List;

/**
 * Reply to get_reserved: the clients that have a reserved IP.
 */
public class ReservedListData {
    /**
     * Null if the reply has no deviceList key.
     */
    private List<DeviceListBean> deviceList;

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    public static class DeviceListBean {
        private int type;
        private String name;
        private String mac;
        private int connectStatus;
        /**
         * The address reserved for the client, not its current one; the reply for unreserved
         * clients carries ip instead.
         */
        private String reservedIP;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getMac() {
            return mac;
        }

        public int getConnectStatus() {
            return connectStatus;
        }

        public String getReservedIP() {
            return reservedIP;
        }
    }
}
