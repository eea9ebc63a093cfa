/*
 * Non-sticky event wrapping a device's WifiConnectionData, delivered only to subscribers that are
 * registered when it is posted.
 */
package com.zenrivio.anydroid.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

/**
 * 从界面移除设备
 */
public class RemoveDeviceFromUIMessage {

    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }
}
