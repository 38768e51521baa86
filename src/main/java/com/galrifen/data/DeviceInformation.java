/*
 * Keeps one process-wide set of router-state holders, created lazily by the double-checked locking
 * in getInstance. Most holders are final instance fields built along with the singleton, and their
 * getters return those same objects, so callers fill them in place and every caller sees the
 * changes. qosListData can be swapped out through setQosData. Six fields are static: they stay
 * null until their instance setters run, and four of them can also be read through static getters
 * without calling getInstance.
 */
package com.galrifen.data;

import com.galrifen.json.LoginData;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.advance.DDNSData;
import com.galrifen.json.home.AddSlaveData;
import com.galrifen.json.home.MasterSlaveData;
import com.galrifen.json.home.SlaverListData;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.json.internet.NonReservedListData;
import com.galrifen.json.internet.ReservedListData;
import com.galrifen.json.media.MediaInfoData;
import com.galrifen.json.media.ServerInfoData;
import com.galrifen.json.parental.NonParentalListData;
import com.galrifen.json.qos.NonQosListData;
import com.galrifen.json.qos.QosListData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.search.QuantumDevice;

public class DeviceInformation {
    //Singleton
    private static volatile DeviceInformation instance;

    public static DeviceInformation getInstance() {
        // The unlocked first check skips the lock on every call after the instance exists.
        if (instance == null) {
            synchronized (DeviceInformation.class) {
                // Two threads can both pass the first check; rechecking inside the lock stops the
                // second one from building a second instance.
                if (instance == null)
                    instance = new DeviceInformation();
            }
        }
        return instance;
    }

    /**
     * Being private leaves getInstance as the only way to create the object.
     */
    private DeviceInformation() {

    }

    /**
     * Writes a static field, so getQuantumDevice returns this value until the next call; it is
     * null before any call.
     */
    public void setQuantumDevice(QuantumDevice quantumDevice) {
        DeviceInformation.quantumDevice = quantumDevice;
    }

    public void setSearchSlaverDevice(SlaverListData searchSlaverDevice) {
        DeviceInformation.searchSlaverDevice = searchSlaverDevice;
    }

    public void setNonReserveListData(NonReservedListData nonReserveListData) {
        DeviceInformation.nonReservedListData = nonReserveListData;
    }

    public void setNonQosListData(NonQosListData nonQosListData) {
        DeviceInformation.nonQosListData = nonQosListData;
    }

    public void setNonParentalListData(NonParentalListData nonParentalListData) {
        DeviceInformation.nonParentalListData = nonParentalListData;
    }

    public void setReserveListData(ReservedListData reservedListData) {
        DeviceInformation.reservedListData = reservedListData;
    }

    /**
     * Each holder is created once, when the singleton is built, and is never reassigned, so a
     * caller can keep a reference and still see updates made by others.
     */
    private final LoginData loginData = new LoginData();
    private final HomeData homeData = new HomeData();
    private final SlaverListData slaverListData = new SlaverListData();
    private final AddSlaveData addSlaveData = new AddSlaveData();
    private final MasterSlaveData masterSlaveData = new MasterSlaveData();
    private final MemberBaseInfo memberBaseInfo = new MemberBaseInfo();
    private final InternetData internetData = new InternetData();
    private final InternetInfoData internetInfoData = new InternetInfoData();
    private final MediaInfoData mediaInfoData = new MediaInfoData();
    private final ServerInfoData serverInfoData = new ServerInfoData();
    /**
     * Same type as serverInfoData; getFtpInfoData picks between the two by its flag.
     */
    private final ServerInfoData sambaInfoData = new ServerInfoData();
    private final WiFIData wiFIData = new WiFIData();
    /**
     * Not final because setQosData replaces it, and a caller that kept the old reference will not
     * see the new object.
     */
    private QosListData qosListData = new QosListData();
    private final ParentalData parentalData = new ParentalData();
    private final AdvanceData advanceData = new AdvanceData();
    private final DDNSData ddnsData = new DDNSData();
    private SystemData systemData = new SystemData();
    private final ResultData resultData = new ResultData();


    public HomeData getHomeData() {
        return homeData;
    }

    public SlaverListData getSlaverListData() {
        return slaverListData;
    }

    public AddSlaveData getAddSlaveData() {
        return addSlaveData;
    }

    public MasterSlaveData getMasterSlaveData() {
        return masterSlaveData;
    }


    /**
     * Returns the same internetInfoData object as getInternetInfoData.
     */
    public InternetInfoData getInternetData() {
        return internetInfoData;
    }

    public MediaInfoData getMediaInfoData() {
        return mediaInfoData;
    }

    /**
     * true returns serverInfoData and false returns sambaInfoData; both objects exist from
     * construction, so neither result is null.
     */
    public ServerInfoData getFtpInfoData(boolean isFTP) {
        return isFTP ? serverInfoData : sambaInfoData;
    }

    public InternetInfoData getInternetInfoData() {
        return internetInfoData;
    }

    public WiFIData getWiFIData() {
        return wiFIData;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public QosListData getQosData() {
        return qosListData;
    }

    public void setQosData(QosListData qosListData) {
        this.qosListData = qosListData;
    }

    public ParentalData getParentalData() {
        return parentalData;
    }

    public AdvanceData getAdvanceData() {
        return advanceData;
    }

    public DDNSData getDdnsData() {
        return ddnsData;
    }

    public SystemData getSystemData() {
        return systemData;
    }

    public QuantumDevice getQuantumDevice() {
        return quantumDevice;
    }

    public SlaverListData getSearchSlaverDevice() {
        return searchSlaverDevice;
    }

    /**
     * Static, so it can be called without getInstance; it returns null until setNonQosListData has
     * stored a value.
     */
    public static NonQosListData getNonQosListData() {
        return nonQosListData;
    }

    public static NonReservedListData getNonReservedListData() {
        return nonReservedListData;
    }

    public static NonParentalListData getNonParentalListData() {
        return DeviceInformation.nonParentalListData;
    }

    public static ReservedListData getReservedListData() {
        return DeviceInformation.reservedListData;
    }

    public MemberBaseInfo getMemberBaseInfo() {
        return memberBaseInfo;
    }

    public ResultData getResultData() {
        return resultData;
    }

    /**
     * Shared static slots that are written only through the instance setters above and start out
     * null.
     */
    private static QuantumDevice quantumDevice;
    private static SlaverListData searchSlaverDevice;
    private static NonQosListData nonQosListData;
    private static NonReservedListData nonReservedListData;
    private static NonParentalListData nonParentalListData;
    private static ReservedListData reservedListData;
}
