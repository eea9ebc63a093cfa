/*
 * Lazily created singleton that holds a Wi-Fi lock and a wake lock while a connection is kept
 * alive, and can ask the user to exempt the app from battery optimization. acquireLock() releases
 * any held locks, then takes a fresh high-performance Wi-Fi lock and a dim-screen wake lock.
 * releaseLock() drops both and clears the fields.
 */
package com.zenrivio.anydroid.model.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.zenrivio.anydroid.MainApplication;

public class KeepConnectionManager {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile KeepConnectionManager instance = null;

    public static KeepConnectionManager getInstance() {
        if (instance == null) {
            synchronized (KeepConnectionManager.class) {
                if (instance == null) {
                    instance = new KeepConnectionManager();
                }
            }
        }
        return instance;
    }

    private WifiManager.WifiLock wifiLock;

    PowerManager.WakeLock wakeLock;

    public void acquireLock() {
        Context context = MainApplication.getAppContext().getApplicationContext();
        // A repeated connect notification must not leave the locks taken before it held forever.
        releaseLock();

        //WIFI锁
        acquireLock(context);

        //cup锁
        keepCpuRunning(context);
    }

    //wifi锁
    public void acquireLock(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio in high-performance mode while held; the
        // tag only labels the lock.
        wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "VendorWiFiTag");
        //锁上WIFI
        wifiLock.acquire();
    }

    //设置白名单
    public void addPowerSaveWhitelistApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Below API 23 nothing happens. On newer versions the system prompt opens only when the
        // app is not already exempt, and NEW_TASK lets a non-Activity context start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return;
            } else {
                intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    //保持CPU锁
    public void keepCpuRunning(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The screen-dim wake lock keeps the screen dimly on and, with ON_AFTER_RELEASE, briefly
        // after release. It has no timeout, so it lasts until releaseLock.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "VendorCpuTag");
        wakeLock.acquire();
    }


    //释放锁
    public void releaseLock() {
        //WIFI锁检查
        if (wifiLock != null && wifiLock.isHeld()) {
            // A field is cleared only when its lock was held, so a lock that is no longer held
            // stays referenced until the next acquire replaces it.
            wifiLock.release();
            wifiLock = null;
        }


        //CPU锁检查
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
