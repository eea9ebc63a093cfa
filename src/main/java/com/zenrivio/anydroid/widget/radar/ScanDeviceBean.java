/*
 * Pairs a device's WifiConnectionData with a flag for whether a transfer with it is in progress;
 * both are set through setters and default to null and false.
 */
package com.zenrivio.anydroid.widget.radar;

import com.zenrivio.protocol.WifiConnectionData;

public class ScanDeviceBean {
  private WifiConnectionData wifiConnectionData;
  private boolean transferIng;

  public WifiConnectionData getWifiConnectionData() {
    return wifiConnectionData;
  }

  public boolean isTransferIng() {
    return transferIng;
  }

  public void setTransferIng(boolean transferIng) {
    this.transferIng = transferIng;
  }

  public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
    this.wifiConnectionData = wifiConnectionData;
  }
}
