/*
 * A read-only Gson data holder for the list of clients without an address reservation. Each bean
 * has only getters for type, name, MAC, connection status and current IP.
 */
package com.galrifen.json.internet;

import java.util.List;

/**
 * Reply to get_no_reserved: the clients without a reserved IP, with their current IP
 * ("0.0.0.0" when they have none).
 */
public class NonReservedListData {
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
         * The client's current address as a string. The no-address sentinel described above has to
         * be matched by string comparison.
         */
        private String ip;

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

        public String getIp() {
            return ip;
        }
    }
}
