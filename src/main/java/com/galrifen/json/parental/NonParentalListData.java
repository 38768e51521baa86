/*
 * A read-only Gson data holder for the clients without a parental rule; each bean carries type,
 * name, MAC and connection status.
 */
package com.galrifen.json.parental;

import java.util.List;

/**
 * Reply to get_no_parental: the clients that have no parental rule yet.
 */
public class NonParentalListData {
    /**
     * Null when the reply has no deviceList key.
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
    }
}
