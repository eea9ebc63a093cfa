/*
 * Reports device identity for a device-info reply: the OS release, brand, model, a display name,
 * the current screen size in pixels and a sub-platform tag. Each value is read on demand from
 * Build, system settings or app resources, and nothing is cached. The name and sub-platform
 * lookups catch their own failures and return a default instead of throwing.
 */
package com.zenrivio.anydroid.model.device;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.message.MessagePermissionProcess;

import log.Logger;

public class AndroidDeviceInfo {

    private final static String TAG = AndroidDeviceInfo.class.getName();

    /**
     * android版本
     */
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 品牌
     */
    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * 型号
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 设备的名字
     */
    public String getDeviceName() {
        // Prefers the Bluetooth name from secure settings. If that lookup throws or gives null or
        // "", it falls back to manufacturer plus model, e.g. "Maker M1", and to "Android" only if
        // building that string throws.
        String name = null;
        //蓝牙名字
        try {
            ContentResolver contentResolver = MainApplication.getAppContext().getContentResolver();
            name = Settings.Secure.getString(contentResolver, "bluetooth_name");
        } catch (Exception e) {
            String err = "get device name failed by bluetooth:" + e.toString();
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        // fall back to manufacturer and model
        try {
            name = Build.MANUFACTURER + " " + Build.MODEL;
        } catch (Exception e) {
            String err = "get device name failed:" + e.toString();
            name = "Android";
        }

        return name;
    }

    /**
     * 屏幕大小
     */
    public String getScreenSize() {
        DisplayMetrics displayMetrics = MainApplication.getAppContext().getResources().getDisplayMetrics();
        // Width comes first, then height, e.g. "1080 x 2340".
        return displayMetrics.widthPixels + " x " + displayMetrics.heightPixels;
    }

    /**
     * android平台下的子平台
     */
    public String getSubPlatform() {
        // Stays "Android" unless the SMS permission helper reports no SMS support. If that check
        // throws, the default is kept and the error is logged.
        String subPlatform = "Android";
        try {
            if (!MessagePermissionProcess.getInstance().supportSMS()) {
                subPlatform = "aPid";
            }
        } catch (Exception err) {
            Logger.e(TAG, "get subPlatform ex:" + err.getMessage());
        }
        return subPlatform;
    }
}
