/*
 * Plain record of one saved login that Gson reads and writes through its public fields; the
 * getters and setters serve app code only and play no part in the stored form.
 */
package com.galrifen.data;

/**
 * One saved account: the member (nick) name, the router password, the "remember" choice, the
 * router serial number and the DDNS name and port used to reach it from outside. SPJsonUtil
 * stores the list of them as JSON, so the field names are the stored keys.
 */
public class MemberBaseInfo {
    public String memberName;
    public String password;
    /**
     * Kept as a String, not a boolean, so the stored value is whatever text the caller set.
     */
    public String remember;
    /**
     * Gson uses this exact spelling as the JSON key, so renaming the field would leave already
     * stored entries without a serial number.
     */
    public String serialNume;
    public String ddnsName;
    /**
     * An int, so an entry stored without a port reads back as 0.
     */
    public int ddnsPort;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemember() {
        return remember;
    }

    public void setRemember(String remember) {
        this.remember = remember;
    }

    /**
     * The getter name differs from the field; the stored key is still serialNume.
     */
    public String getSerialNum() {
        return serialNume;
    }

    public void setSerialNume(String serialNume) {
        this.serialNume = serialNume;
    }

    /**
     * The DDNS values have no setters, so they are filled only from parsed JSON or by writing the
     * public fields.
     */
    public String getDdnsName() {
        return ddnsName;
    }

    public int getDdnsPort() {
        return ddnsPort;
    }
}
