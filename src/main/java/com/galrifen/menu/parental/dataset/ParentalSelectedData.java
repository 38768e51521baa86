/*
 * Holds a selectable device's parental-control data: a blocked count, a nested blocked-service map
 * and a schedule string. The map and the schedule string are each paired with an "original" copy
 * that callers set separately, so edited and original values can sit side by side. All getters and
 * setters store and return references, with no copying or checks. Only device type, name, MAC, the
 * selected flag and the blocked count go through a parcel, written and read in one fixed order.
 * The maps and schedule strings are not parcelled and are null in an unparcelled object.
 */
package com.galrifen.menu.parental.dataset;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.google.common.base.MoreObjects;
import com.galrifen.menu.selected.data.BaseSelectedData;

import java.util.Map;

public class ParentalSelectedData extends BaseSelectedData implements Parcelable, Cloneable {
    private int blockedCount = 0;
    /**
     * Outer and inner maps are keyed by strings; the setter keeps the caller's map itself, so
     * later changes the caller makes to it show up here.
     */
    private Map<String,Map<String,Boolean>> blockedServiceBean;
    private Map<String,Map<String,Boolean>> blockedOriginalServiceBean;

    private String timeScheduled;
    private String originalTimeScheduled;
    public ParentalSelectedData(int deviceType, String name, String mac, int status) {
        super(deviceType, name, mac, status, false);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("NAME", getName())
                .add("MAC", getMAC())
                .toString();
    }

    public int getBlockedCount() {
        return blockedCount;
    }

    public void setBlockedCount(int blockedCount) {
        this.blockedCount = blockedCount;
    }

    public Map<String,Map<String,Boolean>> getBlockedServiceBean() {
        return blockedServiceBean;
    }

    public void setBlockedServiceBean(Map<String,Map<String,Boolean>> blockedServiceBean) {
        this.blockedServiceBean = blockedServiceBean;
    }

    public void setBlockedOriganlServiceBean(Map<String,Map<String,Boolean>> blockedServiceBean) {
        // Both branches store the argument, so null clears the original map and a non-null map is
        // kept by reference, not copied.
        if (blockedServiceBean!=null){
            this.blockedOriginalServiceBean = blockedServiceBean;
        }else {
            this.blockedOriginalServiceBean = null;
        }

    }

    public Map<String,Map<String,Boolean>> getBlockedOriganlServiceBean() {
        return blockedOriginalServiceBean;
    }

    public String getTimeScheduled() {
        return timeScheduled;
    }

    public void setTimeScheduled(String timeScheduled) {
        this.timeScheduled = timeScheduled;
    }

    public void setOriginalTimeScheduled(String timeScheduled){
        this.originalTimeScheduled = timeScheduled;
    }

    public String getOriginalTimeScheduled() {
        return originalTimeScheduled;
    }



    public static final Creator<ParentalSelectedData> CREATOR =
            ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<ParentalSelectedData>() {
                @Override
                public ParentalSelectedData createFromParcel(Parcel in, ClassLoader loader) {
                    return new ParentalSelectedData(in);
                }

                @Override
                public ParentalSelectedData[] newArray(int size) {
                    return new ParentalSelectedData[size];
                }
            });


    public ParentalSelectedData(Parcel in) {
        // The connection status 2 is kept; the other fields are then overwritten from the parcel.
        super(0, null, null, 2, true);
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getDeviceType());
        dest.writeString(getName());
        dest.writeString(getMAC());
        // Selected is written as one byte, 1 or 0.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeInt(blockedCount);

    }

    /**
     * Public so a caller can refill an existing object; the parcel must have been written by
     * writeToParcel, since the reads follow its order of int, string, string, byte, int.
     */
    public void readFromParcel(Parcel in) {
        setDeviceType(in.readInt());
        setName(in.readString());
        setMAC(in.readString());
        // Only a byte of exactly 1 reads as selected, so a parcel carrying any other nonzero value
        // comes back unselected.
        setSelected(in.readByte() == 1);
        setBlockedCount(in.readInt());
    }
}
