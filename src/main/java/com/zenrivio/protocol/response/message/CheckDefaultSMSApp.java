/*
 * Carries three flags about SMS handling: whether the app is the default SMS app, whether SMS is
 * supported, and whether the default SMS app needs resetting. Each is false until its setter is
 * called.
 */
package com.zenrivio.protocol.response.message;

public class CheckDefaultSMSApp {
    private boolean isDefaultSMSApp;
    private boolean surpportSMS;
    public boolean isNeedResetSMSApp() {
        return needResetSMSApp;
    }

    private boolean needResetSMSApp;
    public boolean isDefaultSMSApp() {
        return isDefaultSMSApp;
    }

    public boolean isSurpportSMS() {
        return surpportSMS;
    }

    /**
     * The setter drops the "is" prefix that the field keeps.
     */
    public void setDefaultSMSApp(boolean defaultSMSApp) {
        isDefaultSMSApp = defaultSMSApp;
    }

    public void setNeedResetSMSApp(boolean needResetSMSApp) {
        this.needResetSMSApp = needResetSMSApp;
    }

    public void setSurpportSMS(boolean surpportSMS) {
        this.surpportSMS = surpportSMS;
    }
}
