/*
 * Pairs a group id string with a WifiConnectionData object; both are stored as given, without
 * checks, and stay null until set.
 */
package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.WifiConnectionData;

public class HotspotData {
    private String groupId;
    private WifiConnectionData wifiConnectionData;

    public String getGroupId() {
        return groupId;
    }

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }
}
