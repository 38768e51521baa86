/*
 * Carries one device and its chosen priority between pages as a Parcelable. The Parcel constructor
 * and writeToParcel mirror each other field by field, including the base class values read through
 * its getters, so the priority survives the trip through a broadcast. A device built with the
 * four-argument constructor starts unselected and with no priority.
 */
package com.galrifen.menu.qos.dataset;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.galrifen.menu.selected.data.BaseSelectedData;

/**
 * A device chosen for QoS, with the priority picked for it (Definitions.Priority: 0 ultra, 1 high,
 * -1 none). The priority travels through the parcel, because QosPage reads it after the
 * save.qos.device hop.
 */
public class QosSelectedData extends BaseSelectedData implements Parcelable, Cloneable {

    /**
     * Defaults to -1, so a device built from the router list has no group until setPriority is
     * called.
     */
    private int priority = -1;

    /**
     * Built through ParcelableCompat; both callbacks only delegate, and the class loader argument
     * is not used.
     */
    public static final Creator<QosSelectedData> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<QosSelectedData>() {
        @Override
        public QosSelectedData createFromParcel(Parcel in, ClassLoader loader) {
            return new QosSelectedData(in);
        }

        @Override
        public QosSelectedData[] newArray(int size) {
            return new QosSelectedData[size];
        }
    });

    public QosSelectedData(int deviceType, String name, String mac, int status) {
        // New devices always start unselected; only the Parcel constructor can restore a selected
        // one.
        super(deviceType, name, mac, status, false);
    }

    public QosSelectedData(Parcel in) {
        // The write order is type, name, MAC, status, selected, priority.
        super(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readByte() == 1);
        priority = in.readInt();
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the order read in the Parcel constructor; a new field
        // has to be added at the same position in both.
        dest.writeInt(getDeviceType());
        dest.writeString(getName());
        dest.writeString(getMAC());
        dest.writeInt(getConnectionStatus());
        // The boolean travels as a byte 1 or 0 and is read back as true only for 1.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeInt(priority);
    }
}
