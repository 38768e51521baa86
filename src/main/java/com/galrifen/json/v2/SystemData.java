/*
 * Holds one JSON object of system status and settings that Gson fills from the keys named in each
 * @SerializedName, and exposes each value through a plain getter and setter pair. Every value
 * except the token is an int, so on/off style flags arrive as numbers rather than booleans.
 */
package com.galrifen.json.v2;

import com.google.gson.annotations.SerializedName;

public class SystemData {
    @SerializedName("result")
    private int result;
    /**
     * Left null when the key is absent from the JSON, while the int fields fall back to 0 in that
     * case, so a 0 cannot be told apart from a missing key.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("internet_disconnected")
    private int internetDisconnected;
    @SerializedName("slave_disconnected")
    private int slaveDisconnected;
    /**
     * Stored as a 32-bit int; a JSON number outside the int range makes Gson fail the whole parse
     * rather than truncate it.
     */
    @SerializedName("currentTime")
    private int currentTime;
    @SerializedName("timeZoneInt")
    private int timeZoneInt;
    @SerializedName("daylightEnable")
    private int daylightEnable;
    @SerializedName("noDST")
    private int noDST;
    @SerializedName("ledEnable")
    private int ledEnable;
    @SerializedName("savePower")
    private int savePower;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getInternetDisconnected() {
        return internetDisconnected;
    }

    public void setInternetDisconnected(int internetDisconnected) {
        this.internetDisconnected = internetDisconnected;
    }

    public int getSlaveDisconnected() {
        return slaveDisconnected;
    }

    public void setSlaveDisconnected(int slaveDisconnected) {
        this.slaveDisconnected = slaveDisconnected;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getTimeZoneInt() {
        return timeZoneInt;
    }

    public void setTimeZoneInt(int timeZoneInt) {
        this.timeZoneInt = timeZoneInt;
    }

    public int getDaylightEnable() {
        return daylightEnable;
    }

    public void setDaylightEnable(int daylightEnable) {
        this.daylightEnable = daylightEnable;
    }

    public int getNoDST() {
        return noDST;
    }

    public void setNoDST(int noDST) {
        this.noDST = noDST;
    }

    public int getLedEnable() {
        return ledEnable;
    }

    public void setLedEnable(int ledEnable) {
        this.ledEnable = ledEnable;
    }

    public int getSavePower() {
        return savePower;
    }

    public void setSavePower(int savePower) {
        this.savePower = savePower;
    }

}
