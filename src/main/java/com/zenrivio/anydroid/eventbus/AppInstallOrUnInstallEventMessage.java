/*
 * Mutable event that reports an app install or uninstall, posted non-sticky through
 * EventBusSendMsg, with the install request code and an optional extra string.
 */
package com.zenrivio.anydroid.eventbus;

public class AppInstallOrUnInstallEventMessage {
    /**
     * true for install, false for uninstall; it stays false if never set.
     */
    private boolean install;

    private int installApkRequestCode;

    private String extraData;

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
