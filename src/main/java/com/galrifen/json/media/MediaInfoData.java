/*
 * A mutable Gson data holder for the media-sharing reply. Its three booleans each have a getter
 * and a setter, so a shared instance can be updated in place as sharing is turned on or off.
 */
package com.galrifen.json.media;

/**
 * Reply to get_media_shared: whether FTP and Samba sharing are on and whether a USB disk is in.
 * DeviceInformation keeps one shared copy.
 */
public class MediaInfoData {
    private boolean ftp;
    private boolean samba;
    /**
     * The field name keeps the snake_case key, which is why the accessors are named isUsb_state
     * and setUsb_state.
     */
    private boolean usb_state;

    public boolean isFtp() {
        return ftp;
    }

    public void setFtp(boolean ftp) {
        this.ftp = ftp;
    }

    public boolean isSamba() {
        return samba;
    }

    public void setSamba(boolean samba) {
        this.samba = samba;
    }

    public boolean isUsb_state() {
        return usb_state;
    }

    public void setUsb_state(boolean usb_state) {
        this.usb_state = usb_state;
    }
}
