/*
 * A process-wide singleton supplies this device's network identity: the local Wi-Fi IP, the fixed
 * HTTP, alternate and WebSocket ports, a service id, the device name, storage paths, the app
 * version and a sequence counter. Most getters compute a value on first use and keep it once it is
 * non-empty. getLocalIp instead asks WifiSettingsStore on each call and only updates the stored IP
 * while on Wi-Fi, so off Wi-Fi it returns the last stored value. The address builders return null
 * when no IP is known.
 */
package app.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.connection.AndroidInternetInfo;
import com.zenrivio.anydroid.model.connection.InternetType;
import com.zenrivio.anydroid.model.connection.ServiceId;
import com.zenrivio.anydroid.model.device.AndroidDeviceInfo;
import com.zenrivio.anydroid.model.device.DeviceStorage;
import com.zenrivio.anydroid.model.file.secondarysdcard.RecordUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import log.Logger;
import app.network.WifiSettingsStore;

public class AppNetwork {
    public static boolean debugMode = false;
    private static final String LOG_TAG = AppNetwork.class.getName();
    private final String httpPort = "9066";
    private final String altPort = "9866";
    private final int wsPort = 6600;
    /**
     * Starts at 1000, so the first nextSequence call returns 1001; the atomic increment keeps
     * values distinct across threads.
     */
    private AtomicInteger sequence = new AtomicInteger(1000);
    private String appVersion;
    private static volatile AppNetwork instance;
    private String serviceId;
    private String localIp;
    private String deviceName;
    private String sdcardPath;
    private String storagePath;
    private long timestamp;

    private AppNetwork() {
        // Read once here, so getAppVersion always returns this stored string.
        this.appVersion = readAppVersion();
    }

    private String readAppVersion() {
        String version = "0.0.0.0";
        PackageManager pm = null;
        String appName = null;
        try {
            Context context = MainApplication.getAppContext();
            if (context == null) {
                Logger.error(LOG_TAG, "get app version context is null");
                return version;
            }
            pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.versionName;
            version = appName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(LOG_TAG, "get app version:" + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Logger.error(LOG_TAG, "get app version null ex:" + e.getMessage());
        }
        return version;
    }

    /**
     * Double-checked locking; the volatile field lets other threads see a fully constructed
     * instance.
     */
    public static AppNetwork getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new AppNetwork();
                }
            }
        }
        return instance;
    }

    public int nextSequence() {
        return sequence.incrementAndGet();
    }

    /**
     * When the stored info has no IP, forces a refresh, reads again, then releases the store. Only
     * a Wi-Fi connection updates localIp; otherwise the earlier value is returned, whether set
     * here, by setLocalIp, or still null.
     */
    public String getLocalIp() {
        AndroidInternetInfo internetState = WifiSettingsStore.getInstance().getInternetInfo();
        if (internetState != null) {
            if (internetState.ip == null) {
                WifiSettingsStore.getInstance().refresh();
                internetState = WifiSettingsStore.getInstance().getInternetInfo();
                WifiSettingsStore.getInstance().release();
            }
            if (internetState.internetType == InternetType.TYPE_WIFI) {
                localIp = internetState.ip;
            }
        }
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }


    public String getAddressWithPort() {
        String localIp = getLocalIp();
        if (TextUtils.isEmpty(localIp)) {
            return null;
        }
        return localIp + ":" + httpPort;
    }

    public String getPort() {
        return httpPort;
    }

    public int getWsPort() {
        return wsPort;
    }

    /**
     * Gives the same result as getAddressWithPort, built with a StringBuilder.
     */
    public String getHttpAddress() {
        String localIp = getLocalIp();
        if (TextUtils.isEmpty(localIp)) {
            return null;
        }
        return new StringBuilder(localIp).append(":").append(httpPort).toString();
    }

    /**
     * An empty name is not kept, so the next call asks device info again.
     */
    public String getDeviceName() {
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo();
        deviceName = deviceInfo.getDeviceName();
        return deviceName;
    }

    /**
     * Reads the path stored under "secondary_sdcard_path"; if that is empty, runs a DeviceStorage
     * sd-card scan and still returns the value that was read for this call.
     */
    public String getSdcardPath() {
        if (TextUtils.isEmpty(sdcardPath)) {
            sdcardPath = RecordUtil.getInstance().read(MainApplication.getAppContext(), "secondary_sdcard_path");
            if (TextUtils.isEmpty(sdcardPath)) {
                DeviceStorage deviceStorage = new DeviceStorage();
                deviceStorage.getSdcardList(new ArrayList<>());
            }
        }
        return sdcardPath;
    }

    /**
     * Generated once and then reused; getServiceIdentifier returns the same value.
     */
    public String getServiceId() {
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = new ServiceId().getServiceId();
        }
        return serviceId;
    }

    public String getServiceIdentifier() {
        return getServiceId();
    }

    /**
     * Same shape as getHttpAddress, but with the alternate port 9866.
     */
    public String getAltAddress() {
        String localIp = getLocalIp();
        if (TextUtils.isEmpty(localIp)) {
            return null;
        }
        return new StringBuilder(localIp).append(":").append(altPort).toString();
    }

    public String getAltPort() {
        return altPort;
    }

    public String getStoragePath() {
        if (TextUtils.isEmpty(storagePath)) {
            storagePath = RecordUtil.getInstance().read(MainApplication.getAppContext());
        }
        return storagePath;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
