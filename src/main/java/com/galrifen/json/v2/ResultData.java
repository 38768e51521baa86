/*
 * Carries the fields every router reply has, as Gson fills them, plus app-side state for the
 * disconnect dialogs. The slave indicator is stored as the router's int and exposed as a boolean
 * through its getter and setter pair, so a value set from the app goes back into the same int
 * field. The four transient flags are skipped by Gson, so a freshly parsed reply starts with all
 * of them false.
 */
package com.galrifen.json.v2;

import com.google.gson.annotations.SerializedName;

/**
 * The part every router reply carries: result code, renewed token and the two disconnect
 * indicators. DeviceInformation keeps one instance whose four transient flags are app-side
 * state for the disconnect dialogs; they are never read from or written to JSON.
 */
public class ResultData {
    /**
     * Stays 0 when the reply has no result key, because Gson assigns only the fields it finds.
     */
    private int result;
    private String token;
    /** 0 = internet ok, 1..3 = internet-status codes broadcast by OkHttpManager. */
    @SerializedName("internet_disconnected")
    private int internetDisconnected;
    /** Sent as 0/1 by the router; read as a boolean. */
    @SerializedName("slave_disconnected")
    private int slaveDisconnected;

    private transient boolean internetStillDisconnected;
    private transient boolean internetWaitForDialog10min;
    private transient boolean slaveStillAtAddStatus;
    private transient boolean slaveWaitForDialog10min;

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public int getInternetDisconnected() {
        return internetDisconnected;
    }

    public void setInternetDisconnected(int internetDisconnected) {
        this.internetDisconnected = internetDisconnected;
    }

    public boolean getSlaveDisconnected() {
        // Any nonzero value counts as disconnected, not only 1.
        return slaveDisconnected != 0;
    }

    public void setSlaveDisconnected(boolean slaveDisconnected) {
        // Normalised to 0 or 1 so the stored int keeps the form the router sends.
        this.slaveDisconnected = slaveDisconnected ? 1 : 0;
    }

    public boolean isInternetStillDisconnected() {
        return internetStillDisconnected;
    }

    public void setInternetStillDisconnected(boolean internetStillDisconnected) {
        this.internetStillDisconnected = internetStillDisconnected;
    }

    public boolean isInternetWaitForDialog10min() {
        return internetWaitForDialog10min;
    }

    public void setInternetWaitForDialog10min(boolean internetWaitForDialog10min) {
        this.internetWaitForDialog10min = internetWaitForDialog10min;
    }

    public boolean isSlaveStillAtAddStatus() {
        return slaveStillAtAddStatus;
    }

    public void setSlaveStillAtAddStatus(boolean slaveStillAtAddStatus) {
        this.slaveStillAtAddStatus = slaveStillAtAddStatus;
    }

    public boolean isSlaveWaitForDialog10min() {
        return slaveWaitForDialog10min;
    }

    public void setSlaveWaitForDialog10min(boolean slaveWaitForDialog10min) {
        this.slaveWaitForDialog10min = slaveWaitForDialog10min;
    }
}
