/*
 * A Gson data holder for the USB eject reply. It adds one read-only flag to the ResultData part.
 */
package com.galrifen.json.media;

import com.galrifen.json.v2.ResultData;

/**
 * Reply to remove_usb: state is true when the disk was ejected.
 */
public class RemoveUSBData extends ResultData {
    private boolean state;

    public boolean isState() {
        return state;
    }
}
