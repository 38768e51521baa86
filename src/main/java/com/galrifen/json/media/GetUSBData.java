/*
 * A Gson data holder for the USB disk reply, extending ResultData.
 */
package com.galrifen.json.media;

import com.galrifen.json.v2.ResultData;

/**
 * Reply to get_usb: the disk name and its free and total size in MB.
 */
public class GetUSBData extends ResultData {
    private String name;
    /**
     * Public and without a getter, so the free size is read directly from the field.
     */
    public double available;
    /**
     * Total size as a double. It stays 0.0 when no disk data came back.
     */
    private double total;

    public String getName() {
        return name;
    }

    public double getTotal() {
        return total;
    }
}
