/*
 * Holds one device's parental-control rule state (three flags for enabled, blocked and scheduled)
 * on top of the base device data, and identifies it by MAC address alone. Equality and hashing
 * look only at the MAC, so two objects with the same MAC but different flags count as equal in
 * sets, maps or list lookups. writeToParcel writes name, MAC and the three flags in that order,
 * and the Parcel constructor builds a blank base before readFromParcel reads them back in the same
 * order. Device type and IP address are not written, so an unparcelled copy keeps the 0 and null
 * that constructor passes.
 */
package com.galrifen.menu.parental.dataset;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.galrifen.menu.BaseDeviceDataSet;

public class ParentalRuleDataSet extends BaseDeviceDataSet implements Parcelable, Cloneable {
    private boolean ruleEnable;
    private boolean isBlocked;
    private boolean isScheduled;

    public ParentalRuleDataSet(int deviceType, String name, String mac, @Nullable String ipAddress) {
        super(deviceType, name, mac, 0, ipAddress);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ParentalRuleDataSet)) return false;
        ParentalRuleDataSet o = (ParentalRuleDataSet) obj;
        // Needs a non-null MAC on this object; the other object's MAC may be null, and then the
        // result is false.
        return getMAC().equals(o.getMAC());
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal objects hash alike; a null MAC still
        // hashes without error.
        return Objects.hashCode(getMAC());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Name", getName())
                .add("MAC", getMAC())
                .add("Enable", ruleEnable)
                .add("Blocked", isBlocked)
                .add("Scheduled", isScheduled)
                .toString();
    }

    @Override
    public Object clone() {
        // super.clone copies the fields shallowly; if it throws, the stack trace is printed and
        // null is returned instead of an exception.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }


    public static final Creator<ParentalRuleDataSet> CREATOR =
            ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<ParentalRuleDataSet>() {
                @Override
                public ParentalRuleDataSet createFromParcel(Parcel in, ClassLoader loader) {
                    return new ParentalRuleDataSet(in);
                }

                @Override
                public ParentalRuleDataSet[] newArray(int size) {
                    return new ParentalRuleDataSet[size];
                }
            });


    public ParentalRuleDataSet(Parcel in) {
        super(0, null, null, 0, null);
        readFromParcel(in);
    }

    /**
     * Each setter returns this so calls chain, e.g.
     * setRuleEnable(true).setBlocked(false).setScheduled(true).
     */
    public ParentalRuleDataSet setRuleEnable(boolean ruleEnable) {
        this.ruleEnable = ruleEnable;
        return this;
    }

    public ParentalRuleDataSet setBlocked(boolean blocked) {
        isBlocked = blocked;
        return this;
    }

    public ParentalRuleDataSet setScheduled(boolean scheduled) {
        isScheduled = scheduled;
        return this;
    }

    public boolean isRuleEnable() {
        return ruleEnable;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeString(getMAC());
        // Each flag takes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (ruleEnable ? 1 : 0));
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeByte((byte) (isScheduled ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        setName(in.readString());
        setMAC(in.readString());
        // Any nonzero byte reads as true; the read order must match the write order in
        // writeToParcel, or every later field shifts.
        ruleEnable = in.readByte() != 0;
        isBlocked = in.readByte() != 0;
        isScheduled = in.readByte() != 0;
    }
}
