/*
 * Carries one device's personal-page settings between components as a Parcelable: QoS priority,
 * reservation, pause state with its timing, and a blocked count. There are only the three-argument
 * constructor and the Parcel constructor, so every setting starts at its default and is filled in
 * by setters. writeToParcel and the Parcel constructor share one field order, and both must keep
 * it in step.
 */
package com.galrifen.menu.home.dataset;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.menu.BaseDeviceDataSet;

/**
 * The device shown on the personal page, with its client settings. currentTime is the router time
 * in seconds when a pause was set, pausePeriod the chosen minutes, pauseTime the seconds left.
 */
public class PersonalDeviceData extends BaseDeviceDataSet implements Parcelable {

    /**
     * NON_PRIORITY by default, as in ConnectedDevice.
     */
    private int qosPriority = Definitions.Priority.NON_PRIORITY;
    private boolean reserved;
    private boolean internetPause;
    private int currentTime;
    /**
     * pausePeriod is in minutes while the other two are in seconds, so multiply it by 60 before
     * comparing.
     */
    private int pausePeriod;
    private int pauseTime;
    private int blockedCount;

    public static final Creator<PersonalDeviceData> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<PersonalDeviceData>() {
        @Override
        public PersonalDeviceData createFromParcel(Parcel in, ClassLoader loader) {
            return new PersonalDeviceData(in);
        }

        @Override
        public PersonalDeviceData[] newArray(int size) {
            return new PersonalDeviceData[size];
        }
    });

    public PersonalDeviceData(int deviceType, String name, String mac) {
        // Offline until the page sets the real status.
        super(deviceType, name, mac, Definitions.ConnectionStatus.OFFLINE);
    }

    public PersonalDeviceData(Parcel in) {
        // The write order is type, name, MAC, status, IP, then the settings.
        super(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readString());
        qosPriority = in.readInt();
        // Each boolean is a single byte with 1 for true, and the ints follow in declaration order.
        reserved = in.readByte() == 1;
        internetPause = in.readByte() == 1;
        currentTime = in.readInt();
        pausePeriod = in.readInt();
        pauseTime = in.readInt();
        blockedCount = in.readInt();
    }

    public int getQosPriority() {
        return qosPriority;
    }

    public void setQosPriority(int qosPriority) {
        this.qosPriority = qosPriority;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public boolean isInternetPause() {
        return internetPause;
    }

    public void setInternetPause(boolean internetPause) {
        this.internetPause = internetPause;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getPausePeriod() {
        return pausePeriod;
    }

    public void setPausePeriod(int pausePeriod) {
        this.pausePeriod = pausePeriod;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getBlockedCount() {
        return blockedCount;
    }

    public void setBlockedCount(int blockedCount) {
        this.blockedCount = blockedCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getDeviceType());
        dest.writeString(getName());
        dest.writeString(getMAC());
        dest.writeInt(getConnectionStatus());
        dest.writeString(getIp());
        // The settings are written in field declaration order, the same order the Parcel
        // constructor reads them.
        dest.writeInt(qosPriority);
        dest.writeByte((byte) (reserved ? 1 : 0));
        dest.writeByte((byte) (internetPause ? 1 : 0));
        dest.writeInt(currentTime);
        dest.writeInt(pausePeriod);
        dest.writeInt(pauseTime);
        dest.writeInt(blockedCount);
    }
}
