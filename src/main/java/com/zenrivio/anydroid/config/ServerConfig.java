/*
 * Holds app-wide connection and device settings in one lazily created singleton. The device name,
 * service id, tree URI and secondary sdcard path are looked up on first request and cached in
 * fields, so later calls skip the lookup until a setter overwrites them. The IP is read from
 * IntManager on each call, while the HTTP, socket and radar ports are fixed values. The app
 * version is read once in the private constructor, so MainApplication's context must exist before
 * the first getInstance call or the version stays at its fallback.
 */
package com.zenrivio.anydroid.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.connection.AndroidInternetInfo;
import com.zenrivio.anydroid.model.connection.InternetType;
import com.zenrivio.anydroid.model.connection.ServiceId;
import com.zenrivio.anydroid.model.device.AndroidDeviceInfo;
import com.zenrivio.anydroid.model.device.DeviceStorage;
import com.zenrivio.anydroid.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.anydroid.net.IntManager;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import misavik.util.TextUtil;

public class ServerConfig {
    private static final String TAG = ServerConfig.class.getName();

    /**
     * Volatile so the double-checked locking in getInstance hands a fully built object to every
     * thread.
     */
    private static volatile ServerConfig instance;


    public long getAppStartTime() {
        return appStartTime;
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    private long appStartTime;
    public static boolean toastContact;
    /**
     * Last IP seen on Wi-Fi or given to setIp; getIp returns it as is when the current network
     * isn't Wi-Fi or no network info exists.
     */
    private String ip;

    public String getDeviceName() {

        // Cached after the first non-empty lookup; an empty result is looked up again on the next
        // call.
        if (!TextUtil.isEmpty(deviceName))
            return deviceName;

        deviceName = new AndroidDeviceInfo().getDeviceName();
        return deviceName;
    }

    public String getDeviceId() {
        // The device id is the same value as the service id.
        return getServiceId();
    }

    private String deviceName;

    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    private AtomicInteger counter;
    /**
     * Each call returns the next value of a thread-safe counter that starts at 1000, so the first
     * code is 1001, then 1002, and so on.
     */
    public int getInstallApkRandomCode() {
       return counter.incrementAndGet();
    }

    private ServerConfig() {
        counter=new AtomicInteger(1000);
        // Read once here; getVersion never refreshes it.
        version = getApplicationVersion();
    }

    private String version;

    private String treeUri;

    private String secondarySdcardPath;

    public String getSecondarySdcardPath() {

        // The in-memory value is tried first, then the stored record under the key
        // secondary_sdcard_path.
        if (TextUtils.isEmpty(secondarySdcardPath)) {
            secondarySdcardPath = RecordUtil.getInstance().read(MainApplication.getContext(), "secondary_sdcard_path");
            if (TextUtils.isEmpty(secondarySdcardPath)) {
                DeviceStorage deviceStorage = new DeviceStorage();
                ArrayList<String> result = new ArrayList<String>();
                deviceStorage.getSdcardList(result);
            }
        }
        return secondarySdcardPath;
    }

    public void setSecondarySdcardPath(String secondarySdcardPath) {
        this.secondarySdcardPath = secondarySdcardPath;
    }

    public String getIpWithPort() {
        // For IP a.b.c.d this gives a.b.c.d:9066, and null rather than a bare port when no IP is
        // known.
        String ip = getIp();
        if (TextUtil.isEmpty(ip))
            return null;
        return ip + ":" + port;
    }

    public String getIp() {
        AndroidInternetInfo androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
        if (androidInternetInfo != null) {
            // A null IP triggers a refresh of the network info and the hotspot state, and the info
            // is then read again.
            if (androidInternetInfo.ip == null) {
                IntManager.getInstance().updateWhenInternetOnchanged();
                androidInternetInfo=IntManager.getInstance().getAndroidInternetInfo();
                IntManager.getInstance().updateHotSport();
            }
            // Only a Wi-Fi connection replaces the stored IP; on other types the earlier value is
            // returned.
            if (androidInternetInfo != null && androidInternetInfo.internetType ==InternetType.TYPE_WIFI) {
                ip = androidInternetInfo.ip;
            }
        }
        return ip;
    }


    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVersion() {
        return version;
    }

    public String getTreeUri() {

        if (TextUtils.isEmpty(treeUri)) {
            // Loaded from the stored record only while the field is empty.
            treeUri = RecordUtil.getInstance().read(MainApplication.getContext());
        }
        return treeUri;
    }

    public void setTreeUri(String treeUri) {
        this.treeUri = treeUri;
    }

    private String serviceId;

    public String getServiceId() {
        // A ServiceId is built whenever the cached id is empty, so an empty result is retried on
        // later calls.
        if (TextUtils.isEmpty(serviceId)) {
            ServiceId serviceId = new ServiceId();
            this.serviceId = serviceId.getServiceId();
        }
        return serviceId;
    }

    //服务器监听在9066端口
    private final String port = "9066";

    private final String socketPort = "9866";

    public String getPort() {
        return port;
    }
    private final int raderPort = 6600;
    public int getRaderPort() {
        return raderPort;
    }

    /**
     * Produces the same string as getIpWithPort.
     */
    public String GetIpAndPortCombinedString() {
        String ipAddress = getIp();
        if (TextUtils.isEmpty(ipAddress))
            return null;
        StringBuilder sb = new StringBuilder(ipAddress);
        sb.append(":");
        sb.append(getPort());
        return sb.toString();
    }

    /**
     * Same as the HTTP address but with port 9866, for example a.b.c.d:9866.
     */
    public String getSocketIp() {
        String ipAddress = getIp();
        if (TextUtils.isEmpty(ipAddress))
            return null;
        StringBuilder sb = new StringBuilder(ipAddress);
        sb.append(":");
        sb.append(getSocketPort());
        return sb.toString();
    }

    public String getSocketPort() {
        return socketPort;
    }

    private String getApplicationVersion() {
        // Fallback returned when the context is null or the package lookup fails.
        String versionName = "0.0.0.0";
        try {

            Context context = MainApplication.getContext();
            if (context == null) {
                LogMessagerUtil.logERROR(TAG, "get app version context is null");
                return versionName;
            }

            // Flag 0 asks for basic package info, which is enough to read versionName.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        }catch (PackageManager.NameNotFoundException ex){
            LogMessagerUtil.logERROR(TAG,"get app version:"+ex.getMessage());
            ex.printStackTrace();
        }catch (NullPointerException ex){
            LogMessagerUtil.logERROR(TAG,"get app version null ex:"+ex.getMessage());
        }

        return versionName;

    }

}
