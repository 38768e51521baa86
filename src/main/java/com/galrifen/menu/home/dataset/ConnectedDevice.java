/*
 * Adds the Things-list flags and a QoS priority to the base device record, and makes the whole
 * record Parcelable. writeToParcel and the Parcel constructor must keep the same field order and
 * types: the five base fields first, then the int priority, then one byte per flag. A new field
 * has to be added at the same place in both, or every later field is read shifted.
 */
package com.galrifen.menu.home.dataset;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.menu.BaseDeviceDataSet;

/**
 * One row of the Things list: a client device with its QoS, pause, parental and reservation
 * state. The state setters return the device so ThingsPage can chain them.
 */
public class ConnectedDevice extends BaseDeviceDataSet implements Parcelable {

    /**
     * NON_PRIORITY until set, so a device built without QoS data shows no priority mark.
     */
    private int qosPriority = Definitions.Priority.NON_PRIORITY;
    private boolean internetPause;
    private boolean qosStatus;
    private boolean parentalEnable;
    private boolean reserve;

    /**
     * Android uses this to rebuild instances from a Parcel; the class loader that ParcelableCompat
     * passes is not used.
     */
    public static final Creator<ConnectedDevice> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<ConnectedDevice>() {
        @Override
        public ConnectedDevice createFromParcel(Parcel in, ClassLoader loader) {
            return new ConnectedDevice(in);
        }

        @Override
        public ConnectedDevice[] newArray(int size) {
            return new ConnectedDevice[size];
        }
    });

    public ConnectedDevice(int type, String name, String mac, int connectStatus, String ip) {
        super(type, name, mac, connectStatus, ip);
    }

    public ConnectedDevice(Parcel in) {
        // The write order is type, name, MAC, status, IP, priority, then the four flags.
        super(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readString());
        qosPriority = in.readInt();
        // Each flag is one byte, and only the value 1 reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        internetPause = in.readByte() == 1;
        qosStatus = in.readByte() == 1;
        parentalEnable = in.readByte() == 1;
        reserve = in.readByte() == 1;
    }

    public ConnectedDevice setQosPriority(int qosPriority) {
        this.qosPriority = qosPriority;
        return this;
    }

    public ConnectedDevice setInternetPause(boolean internetPause) {
        this.internetPause = internetPause;
        return this;
    }

    public ConnectedDevice setQosStatus(boolean qosStatus) {
        this.qosStatus = qosStatus;
        return this;
    }

    public ConnectedDevice setParentalEnable(boolean parentalEnable) {
        this.parentalEnable = parentalEnable;
        return this;
    }

    public ConnectedDevice setReserveEnable(boolean reserve) {
        this.reserve = reserve;
        return this;
    }

    public int getQosPriority() {
        return qosPriority;
    }

    public boolean isInternetPause() {
        return internetPause;
    }

    public boolean isQosStatus() {
        return qosStatus;
    }

    public boolean isParentalEnable() {
        return parentalEnable;
    }

    public boolean getReserve() {
        return reserve;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so a missing name or IP
        // survives the round trip.
        dest.writeInt(getDeviceType());
        dest.writeString(getName());
        dest.writeString(getMAC());
        dest.writeInt(getConnectionStatus());
        dest.writeString(getIp());
        dest.writeInt(qosPriority);
        dest.writeByte((byte) (internetPause ? 1 : 0));
        dest.writeByte((byte) (qosStatus ? 1 : 0));
        dest.writeByte((byte) (parentalEnable ? 1 : 0));
        dest.writeByte((byte) (reserve ? 1 : 0));
    }
}
