/*
 * Holds the connected-device list as one replaceable reference, which stays null until
 * setConnectedListData stores a value.
 */
package com.galrifen.data;

import com.galrifen.json.home.ConnectedListData;

public class HomeData {

    private ConnectedListData connectedListData;

    public ConnectedListData getConnectedListData() {
        return connectedListData;
    }

    public void setConnectedListData(ConnectedListData connectedListData) {
        this.connectedListData = connectedListData;
    }
}
