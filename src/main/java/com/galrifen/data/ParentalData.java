/*
 * In-memory holder with no logic: each getter returns exactly what its setter last stored, null
 * included, and the stored objects are shared rather than copied.
 */
package com.galrifen.data;

import com.galrifen.json.parental.BlockedServiceNameData;
import com.galrifen.json.parental.ParentalListData;

/**
 * Holds the parental-control data: the last get_parental reply and the blocked-service names
 * (fetched once). Both are null until set.
 */
public class ParentalData {

    /**
     * Replaced as a whole by each new reply, never merged with the previous one.
     */
    private ParentalListData parentalListData;
    /**
     * Fetched once, so after the first set it stays as long as this holder lives.
     */
    private BlockedServiceNameData blockedServiceNameData;

    public ParentalListData getParentalListData() {
        return parentalListData;
    }

    public void setParentalListData(ParentalListData parentalListData) {
        this.parentalListData = parentalListData;
    }

    public BlockedServiceNameData getBlockedServiceNameData() {
        return blockedServiceNameData;
    }

    public void setBlockedServiceNameData(BlockedServiceNameData blockedServiceNameData) {
        this.blockedServiceNameData = blockedServiceNameData;
    }
}
