/*
 * Parcelable value pair holding a time zone label and its list index. It is built once by its
 * public constructor or rebuilt from a Parcel through CREATOR, and has only getters, so its values
 * never change after creation.
 */
package com.galrifen.menu.system.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The time zone picked on SystemTimeZonePage, handed back to SystemDate through the back
 * broadcast: the zone text without brackets and its index in the router's zone list.
 */
public class TimeZoneData implements Parcelable {
    private String timeZone;
    private int timeZoneIndex;

    public TimeZoneData(String timeZone, int timeZoneIndex) {
        this.timeZone = timeZone;
        this.timeZoneIndex = timeZoneIndex;
    }

    /**
     * Used only by CREATOR, so rebuilding reads the fields in exactly the order writeToParcel
     * wrote them.
     */
    protected TimeZoneData(Parcel in) {
        // Same order as writeToParcel: the string first, then the index.
        timeZone = in.readString();
        timeZoneIndex = in.readInt();
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getTimeZoneIndex() {
        return timeZoneIndex;
    }

    @Override
    public int describeContents() {
        // No file descriptors are contained, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timeZone);
        dest.writeInt(timeZoneIndex);
    }

    /**
     * Android needs this static CREATOR to rebuild the object on the receiving side of a broadcast
     * or bundle.
     */
    public static final Creator<TimeZoneData> CREATOR = new Creator<TimeZoneData>() {
        @Override
        public TimeZoneData createFromParcel(Parcel in) {
            return new TimeZoneData(in);
        }

        @Override
        public TimeZoneData[] newArray(int size) {
            return new TimeZoneData[size];
        }
    };
}
