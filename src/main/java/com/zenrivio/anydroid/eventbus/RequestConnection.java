/*
 * Sticky event wrapping WifiConnectionData; EventBus keeps the latest one so a screen registering
 * afterwards still gets the request.
 */
package com.zenrivio.anydroid.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

/**
 * 请求连接
 */
public class RequestConnection {
    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }
}
