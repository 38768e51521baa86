/*
 * A Gson data holder for the mesh status reply. It holds one master node, a list of slave nodes
 * and a client count, and inherits the common result part from ResultData. master, slaver and
 * deviceCount have setters, so one shared instance can take each new reply's values field by
 * field. SlaverBean extends MasterBean, so every node-level getter works on both.
 */
package com.galrifen.json.home;

import com.galrifen.json.v2.ResultData;

import java.util.List;

/**
 * Reply to get_master_slave: the master node, the slave nodes and the number of connected
 * clients. DeviceInformation keeps one shared copy that HomePage merges each reply into.
 */
public class MasterSlaveData extends ResultData {
    /**
     * Null if the reply has no master object.
     */
    private MasterBean master;
    /**
     * Null when the key is missing, and possibly empty when there are no slaves; callers have to
     * handle both cases.
     */
    private List<SlaverBean> slaver;
    private int deviceCount;

    public MasterBean getMaster() {
        return master;
    }

    public void setMaster(MasterBean master) {
        this.master = master;
    }

    public List<SlaverBean> getSlaver() {
        return slaver;
    }

    /**
     * Replaces the whole list reference; existing slave beans are not merged one by one.
     */
    public void setSlaver(List<SlaverBean> slaver) {
        this.slaver = slaver;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    /**
     * Passes the call through to the inherited getSlaveDisconnected, so the result is whatever
     * ResultData holds for the current reply.
     */
    public boolean isSlaveDisconnected() {
        return getSlaveDisconnected();
    }

    /**
     * One mesh node. connectStatus 2 = offline; location is the room index (-1 = none);
     * band true = 5 GHz.
     */
    public static class MasterBean {
        private String modelName;
        private String serialNum;
        private String ip;
        private int connectStatus;
        private int rssi;
        private int location;
        private boolean band;

        public String getModelName() {
            return modelName;
        }

        public String getSerialNum() {
            return serialNum;
        }

        /**
         * The getter name is getIP, not getIp, even though the field is ip.
         */
        public String getIP() {
            return ip;
        }

        public int getConnectStatus() {
            return connectStatus;
        }

        /**
         * The raw rssi integer is returned as given, with no scaling or clamping.
         */
        public int getRssi() {
            return rssi;
        }

        public int getLocation() {
            return location;
        }

        /**
         * This is the only setter on the node, so the room index can be changed locally while the
         * other node fields stay as parsed.
         */
        public void setLocation(int location) {
            this.location = location;
        }

        /**
         * A boolean getter named with get rather than is.
         */
        public boolean getBand() {
            return band;
        }
    }

    /**
     * A slave node: a master's fields plus its internet status and pair state
     * (0 normal, 1 pairing, 2 failed).
     */
    public static class SlaverBean extends MasterBean {
        /**
         * An int status for the slave's own internet link, returned unchanged.
         */
        private int internetStatus;
        private int pairState;

        public int getInternetStatus() {
            return internetStatus;
        }

        public int getPairState() {
            return pairState;
        }
    }
}
