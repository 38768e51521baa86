/*
 * A Gson data holder for the parental-control reply. It has the master switch, two router-wide
 * counts and a list of client beans. The beans allow only the name to be changed locally; every
 * other field keeps its parsed value.
 */
package com.galrifen.json.parental;

import java.util.List;

/**
 * Reply to get_parental: the master switch, the router-wide counts and the clients that have a
 * parental rule.
 */
public class ParentalListData {
    /**
     * The global on/off state. It is separate from each client's parentalEnable flag.
     */
    private boolean enable;
    /**
     * Router-wide totals, each defaulting to 0 when the reply leaves them out.
     */
    private int blockedCount;
    private int deviceCount;
    /**
     * Null if the reply has no deviceList key.
     */
    private List<DeviceListBean> deviceList;

    public boolean isEnable() {
        return enable;
    }

    public int getBlockedCount() {
        return blockedCount;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    public static class DeviceListBean {
        private int type;
        private String name;
        private String mac;
        private boolean blockedStatus;
        private boolean scheduleStatus;
        private boolean parentalEnable;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        /**
         * The only setter on the bean, so a renamed client can be shown without refetching the
         * list.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * The getter is named getMAC even though the field is mac.
         */
        public String getMAC() {
            return mac;
        }

        /**
         * The three flags use get-prefixed getters and default to false when missing.
         */
        public boolean getBlockedStatus() {
            return blockedStatus;
        }

        public boolean getScheduleStatus() {
            return scheduleStatus;
        }

        public boolean getParentalEnable() {
            return parentalEnable;
        }
    }
}
