/*
 * Represents one network client entry for the reserve list: the base selected-data fields plus an
 * optional reserved address, with the current dynamic address kept in the base ip field. Equality
 * and hash use only the MAC, so two entries with the same MAC match in list lookups whatever their
 * other fields hold. Parcelling writes name, MAC, reserved IP, ip, device type and the selected
 * flag in that order, and readFromParcel reads them back in the same order. Connection status is
 * not written.
 */
package com.galrifen.menu.internet.dataset;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.galrifen.menu.selected.data.BaseSelectedData;

public class InternetSelectedData extends BaseSelectedData implements Parcelable , Cloneable {
    public static final Creator<InternetSelectedData> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<InternetSelectedData>() {
        @Override
        public InternetSelectedData createFromParcel(Parcel in, ClassLoader loader) {
            return new InternetSelectedData(in);
        }

        @Override
        public InternetSelectedData[] newArray(int size) {
            return new InternetSelectedData[size];
        }
    });
    private String reserveIP;

    public InternetSelectedData(int deviceType, String name, String mac, int connectionStatus, String ip) {
        super(deviceType,name,mac,connectionStatus,false,ip);
    }

    public InternetSelectedData(Parcel in){
        // readFromParcel replaces these base values except connection status, so every entry
        // rebuilt from a parcel has status 2.
        super(6,null,null,2,false,null);
        readFromParcel(in);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if(o == this){
            result = true;
        }
        else if(o instanceof InternetSelectedData){
            InternetSelectedData ruleDataSet = (InternetSelectedData) o;
                // Only the MAC is compared, and this object's MAC must be non-null.
                result = getMAC().equals(ruleDataSet.getMAC());
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the MAC alone, to agree with equals.
        return Objects.hashCode(getMAC());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Name : ",getName())
                .add("Mac : ",getMAC())
                .add("ReserveI : ",getReserveIP())
                .add("Dynamic IP : ",getIp())
                .add("Type : ",getDeviceType())
                .toString();
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * InternetSelectedData(...).setReserveIP(a).setDynamicIP(b).
     */
    public InternetSelectedData setReserveIP(String ip){
        reserveIP = ip;
        return this;
    }

    public InternetSelectedData setDynamicIP(String dip){
        setIp(dip);
        return this;
    }

    public String getReserveIP(){
        return reserveIP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getName());
        parcel.writeString(getMAC());
        parcel.writeString(getReserveIP());
        parcel.writeString(getIp());
        parcel.writeInt(getDeviceType());
        // The selected flag is stored as one byte: 1 for true, 0 for false.
        parcel.writeByte(isSelected()?(byte)1:(byte)0);
    }

    /**
     * Must read in exactly the order writeToParcel writes; changing one side without the other
     * shifts every later field.
     */
    private void readFromParcel(Parcel in) {
        setName(in.readString());
        setMAC(in.readString());
        setReserveIP(in.readString());
        setIp(in.readString());
        setDeviceType(in.readInt());
        setSelected(in.readByte()==1?true:false);

    }

}
