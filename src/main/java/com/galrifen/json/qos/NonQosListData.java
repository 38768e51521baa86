/*
 * A read-only Gson data holder for clients without a QoS priority. QosListData extends it, so both
 * replies share the same bean type and list getter.
 */
package com.galrifen.json.qos;

import java.util.List;

/**
 * Reply to get_no_qos: the clients without a QoS priority. QosListData (get_qos) has the same
 * list with the priority filled in.
 */
public class NonQosListData {
    /**
     * Null if the reply has no deviceList key.
     */
    private List<DeviceListBean> deviceList;

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    /**
     * priority 0 = ultra, 1 = high.
     */
    public static class DeviceListBean {
        private int type;
        private String name;
        private String mac;
        private int connectStatus;
        /**
         * An int with no default sentinel, so a reply that omits priority reads as 0, the top
         * level in the mapping above.
         */
        private int priority;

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

        public int getPriority() {
            return priority;
        }
    }
}
