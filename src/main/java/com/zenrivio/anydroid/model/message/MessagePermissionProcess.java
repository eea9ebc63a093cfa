/*
 * Manages making this app the device's default SMS app and giving that role back. A lazily created
 * singleton holds the setSMSDefaultAppFinish flag. setDefaultSMSApp and resetDefaultSMSAPP clear
 * that flag when they launch PermissionActivity with a permissionKind extra, and neither launches
 * again until the flag is set back to true. Static checks read the role from RoleManager on
 * Android 10 and above, or from the Telephony default SMS package on older releases.
 */
package com.zenrivio.anydroid.model.message;

import android.annotation.TargetApi;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.view.activity.PermissionActivity;

import app.session.AppNetwork;

import log.Logger;

public class MessagePermissionProcess {

    /**
     * volatile so the double-checked getInstance never hands a partly built instance to another
     * thread.
     */
    private static volatile MessagePermissionProcess instance;

    /**
     * True while no set or reset screen is outstanding. It is public and can also be changed
     * through setSetSMSDefaultAppFinish.
     */
    public boolean setSMSDefaultAppFinish = true;

    /**
     * Starts empty and changes only through setDefaultSmsApp; within this class only the getter
     * reads it.
     */
    private String defaultSmsApp = "";

    private static final String TAG = MessagePermissionProcess.class.getName();


    private MessagePermissionProcess() {
    }

    public String getDefaultSmsApp() {
        return defaultSmsApp;
    }

    public static MessagePermissionProcess getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new MessagePermissionProcess();
                }
            }
        }
        return instance;
    }

    @TargetApi(19)
    public static boolean isDefaultSmsApp() {
        Context context = MainApplication.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            return roleManager.isRoleHeld(RoleManager.ROLE_SMS);
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    @TargetApi(19)
    public static boolean needResetSMSApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }

    public void resetDefaultSMSAPP() {
        try {
            if (!setSMSDefaultAppFinish) {
                return;
            }
            //android 4.4以上才能重置默认短信应用
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }

            //不是默认短信应用也不重置
            if (!isDefaultSmsApp()) {
                return;
            }
            // Cleared before the activity starts, so a second set or reset arriving while the
            // screen is up returns early.
            setSMSDefaultAppFinish = false;
            Context context = MainApplication.getAppContext();
            Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("permissionKind", "resetDefaultSMSApp");
            context.startActivity(intent);
        } catch (Exception exception) {
        }
    }


    public void setDefaultSMSApp() {
        try {
            if (!setSMSDefaultAppFinish) {
                return;
            }
            //android 4.4以上才能设置默认短信应用
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            if (isDefaultSmsApp()) {
                return;
            }
            setSMSDefaultAppFinish = false;
            Context context = MainApplication.getAppContext();
            Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("permissionKind", "setDefaultSMSApp");
            context.startActivity(intent);
        } catch (Exception exception) {
        }
    }


    public void setDefaultSmsApp(String defaultSmsApp) {
        this.defaultSmsApp = defaultSmsApp;
    }

    public void setSetSMSDefaultAppFinish(boolean setSMSDefaultAppFinish) {
        this.setSMSDefaultAppFinish = setSMSDefaultAppFinish;
    }

    /**
     * On API 19 and above, SMS counts as supported only when the system names a non-empty default
     * SMS package. Older releases are taken as supported, and an exception is logged and yields
     * false.
     */
    public boolean supportSMS() {
        boolean supportSMS = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultApp = Telephony.Sms.getDefaultSmsPackage(MainApplication.getAppContext());
                if (!TextUtils.isEmpty(defaultApp)) {
                    supportSMS = true;
                }
            } else {
                supportSMS = true;
            }
        } catch (Exception exception) {
            Logger.error(TAG, "check support sms app ex:" + exception.getMessage());
        }
        return supportSMS;
    }

}
