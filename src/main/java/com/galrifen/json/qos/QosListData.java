/*
 * Extends the no-QoS list holder with one extra master switch, reusing its deviceList and bean
 * type.
 */
package com.galrifen.json.qos;

/**
 * Reply to get_qos: the QoS master switch and the clients that have a priority.
 */
public class QosListData extends NonQosListData {
    /**
     * Defaults to false when the key is missing.
     */
    private boolean enable;

    public boolean getEnable() {
        return enable;
    }
}
