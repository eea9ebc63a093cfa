/*
 * Non-sticky event carrying a QR code string and a flag saying whether a connect dialog should be
 * shown.
 */
package com.zenrivio.anydroid.eventbus;

public class BluetoothConnection {

    private String qrCode;

    /**
     * Stays false until setShowConnectDialog is called.
     */
    private boolean showConnectDialog;

    public String getQrCode() {
        return qrCode;
    }

    public boolean isShowConnectDialog() {
        return showConnectDialog;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setShowConnectDialog(boolean showConnectDialog) {
        this.showConnectDialog = showConnectDialog;
    }
}
