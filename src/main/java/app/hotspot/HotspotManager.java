/*
 * Joins a WPA hotspot described by a scanned Wi-Fi QR code and reports progress on the event bus.
 * It also reports on or shuts down this device's own local-only hotspot or Wi-Fi Direct group.
 * handleWifiQrCode parses the code into the shared ssid and scanData fields, then connectToHotspot
 * either requests the network from ConnectivityManager (API 29+) or falls back to
 * connectViaWifiConfig, which reuses or adds a saved configuration and schedules reflective
 * connect calls. isConnectedToSsid gates the HotSportConnecting event, the retry and
 * startScanIfConnected, so a QR code must be handled before those methods have an ssid to act on.
 */
package app.hotspot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PatternMatcher;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.HotSportConnecting;
import com.zenrivio.anydroid.eventbus.ScanQrcodeEventMessage;

import app.session.ConnectionState;

import log.Logger;

import app.network.WifiSettingsStore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HotspotManager {
    /**
     * Checked only by startScanIfConnected; nothing in this class changes it, so it stays true.
     */
    private boolean autoJoin = true;
    private String ssid, scanData;
    private boolean ready = false;
    WifiConfiguration wifiConfig = null;
    /**
     * Shared between connectViaWifiConfig and its delayed retry, so the retry delay reflects
     * whether the last run added a network or reused a saved one.
     */
    boolean newConfig = true;
    private WifiManager wifiManager;
    private WifiManager.LocalOnlyHotspotReservation reservation;
    private ProgressDialog progressDialog;
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private volatile static HotspotManager instance;
    /**
     * Written asynchronously by the constructor's group query and cleared by closeHotspot. While
     * it is non-null, isHotspotEnabled and getHotspotConfig report a Wi-Fi Direct group.
     */
    public WifiP2pGroup group;
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;

    private HotspotManager() {
        wifiManager = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        p2pManager = (WifiP2pManager) MainApplication.getAppContext().getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel binds to the looper of the thread that first calls getInstance. P2P
        // callbacks such as the group info below are delivered there.
        p2pChannel = p2pManager.initialize(MainApplication.getAppContext(), Looper.myLooper(), null);
        // The reply arrives later, so group may still be null right after construction.
        p2pManager.requestGroupInfo(p2pChannel, group -> {
            setGroup(group);
        });

    }
    /**
     * Maps an SSID to true once its callback has acted, so a repeated onAvailable for the same
     * network does not connect again.
     */
    private Map<String, Boolean> connectFlags = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds the one live request callback, so a new request can unregister the previous one first.
     */
    private ConnectivityManager.NetworkCallback hotspotCallback;
    /**
     * Refreshes WifiSettingsStore and compares its current Wi-Fi name with ssid exactly. It
     * returns false when Wi-Fi is off, ssid is null or no name is known.
     */
    private boolean isConnectedToSsid() {
        if (!wifiManager.isWifiEnabled() || ssid == null) return false;
        WifiSettingsStore.getInstance().refresh();
        String current = WifiSettingsStore.getInstance().getInternetInfo().wifiName;
        if (TextUtils.isEmpty(current)) return false;
        return current.equals(ssid);
    }


    private void connectToHotspot(Activity context, String password) {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q) {
            // The SSID is matched as a prefix, so ssid "Net" would also match a network named
            // "Net5".
            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsidPattern(new PatternMatcher(
                            ssid,
                            PatternMatcher.PATTERN_PREFIX))
                    .setWpa2Passphrase(password)
                    .build();
            // Removing NET_CAPABILITY_INTERNET lets the request match a hotspot that has no
            // upstream internet.
            NetworkRequest request = NetworkSpecifierHelper.withSpecifier(new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
                    specifier)
                    .build();

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Cleared before the new callback is registered, so the first onAvailable for this
            // ssid proceeds.
            connectFlags.remove(ssid);
            if (hotspotCallback != null) {
                connectivityManager.unregisterNetworkCallback(hotspotCallback);
            }
            hotspotCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // Once the flag is true, later onAvailable calls for the same ssid return here
                    // without connecting again.
                    if(connectFlags.get(ssid)!=null&&connectFlags.get(ssid)){
                        return;
                    }
                    connectFlags.put(ssid,true);
                    // Reads the network's netId through reflection and passes it to WifiManager's
                    // connect(int, ActionListener) with a null listener. Any reflective failure is
                    // printed and ignored.
                    try {
                        // 取出 Network 对象里隐藏的 netId 字段
                        Field field = network.getClass().getDeclaredField("netId");
                        field.setAccessible(true);
                        int netId = field.getInt(network);

                        // 反射调用 WifiManager.connect(netId, null)
                        Method method = wifiManager.getClass()
                                .getDeclaredMethod("connect",
                                        int.class,
                                        Class.forName("android.net.wifi.WifiManager$ActionListener"));
                        method.setAccessible(true);
                        method.invoke(wifiManager, netId, null);

                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                }
            };
            // Requesting the network starts the connection. Until onAvailable fires,
            // isConnectedToSsid below is normally false, so the connecting event is posted.
            connectivityManager.requestNetwork(request, hotspotCallback);
            if (!isConnectedToSsid()) {
                HotSportConnecting hotspotConnecting = new HotSportConnecting();
                EventBusSendMsg.post(hotspotConnecting);
            }

        }
        else {
            // Below API 29 the network is joined through a saved WifiConfiguration, with a
            // progress dialog.
            connectViaWifiConfig(context,ssid, password);
            if (!isConnectedToSsid()) {
                HotSportConnecting hotspotConnecting = new HotSportConnecting();
                EventBusSendMsg.post(hotspotConnecting);
            }
        }
    }

    /**
     * Lazily creates the single instance. Its constructor needs MainApplication's context to be
     * ready.
     */
    public static HotspotManager getInstance(){
        if(instance==null){
            synchronized (HotspotManager.class){
                if(instance==null){
                    instance=new HotspotManager();
                }
            }
        }
        return instance;
    }

    /**
     * 通过 netId 直接调用 WifiManager.connect（隐藏 API）
     */
    private void connectNetworkById(int netId) {
        // Same reflective connect(netId, null) as in onAvailable. Failures are printed and not
        // reported to the caller.
        try {
            Method m = wifiManager.getClass()
                    .getDeclaredMethod("connect", int.class,
                            Class.forName("android.net.wifi.WifiManager$ActionListener"));
            m.setAccessible(true);
            m.invoke(wifiManager, netId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGroup(WifiP2pGroup group) {
        this.group = group;
    }

    /**
     * Second connect attempt for the same netId, made only while an ssid is set and the device has
     * not yet joined it. clearCredentials therefore cancels it in effect.
     */
    private void retryConnect(int netId) {
        if (getInstance().ssid != null && !isConnectedToSsid()) {
            try {
                Method m = wifiManager.getClass()
                        .getDeclaredMethod("connect", int.class,
                                Class.forName("android.net.wifi.WifiManager$ActionListener"));
                m.setAccessible(true);
                m.invoke(wifiManager, netId, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void onHotspotConnected() {
        // Handler() with no argument posts to the calling thread's looper. The 2000 ms pause comes
        // before the scan event is sent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Only the API < 29 path (connectViaWifiConfig) shows a dialog.
                if (progressDialog != null) progressDialog.dismiss();
                Logger.log(getClass(),"已连接热点，去扫码："+scanData);
                ScanQrcodeEventMessage scanQrcodeEventMessage = new ScanQrcodeEventMessage();
                scanQrcodeEventMessage.setResult(scanData);
                EventBusSendMsg.post(scanQrcodeEventMessage);
            }
        }, 2000);
    }


    /**
     * Returns true and schedules the scan event only when the device is already on the scanned
     * ssid and ConnectionState reports no session. Otherwise it does nothing and returns false.
     */
    public boolean startScanIfConnected(){
        if (autoJoin && ssid!=null && isConnectedToSsid() && !ConnectionState.getInstance().isConnected()) {
            onHotspotConnected();
            return true;
        }
        return false;
    }

    /**
     * 处理二维码扫描结果
     * @param result 扫描到的内容，格式为：WIFI:T:WPA;S:SSID;P:密码;DATA:数据;NAME:名称
     * @return true 表示是热点二维码；false 表示非WiFi码
     */
    public boolean handleWifiQrCode(Activity context, String result, boolean currentConnected) {
        // Parsing assumes the fields come in the order S, P, DATA, NAME. For example,
        // "WIFI:T:WPA;S:Net;P:pw;DATA:x;NAME:n" gives ssid "Net", password "pw" and scanData "x".
        // scanData ends at the last ";NAME", or at the end if there is none. If ";P" or ";DATA"
        // is absent, indexOf returns -1 and substring throws.
        if (result.startsWith("WIFI:T:WPA;S")
                && result.contains("DATA")) {
            // Fills the shared ssid field that the connect, retry and scan checks all read.
            ssid = result.substring(
                    result.indexOf("S:") + 2,
                    result.indexOf(";P"));
            String password = result.substring(
                    result.indexOf("P:") + 2,
                    result.indexOf(";DATA"));
            int nameIndex = result.lastIndexOf(";NAME");
            scanData = result.substring(
                    result.indexOf("DATA:") + 5,
                    nameIndex >= 0 ? nameIndex : result.length());
            // Connects when the device supports 5 GHz, when there is no WIFIKIND field, or when
            // its value (up to ";end", or the end of the code) is "2.4G". Otherwise nothing
            // connects, yet true is still returned.
            int endIndex = result.indexOf(";end");
            if (wifiManager.is5GHzBandSupported()
                    || result.indexOf("WIFIKIND") <= 0
                    || result.substring(
                    result.indexOf("WIFIKIND:") + 9,
                    endIndex >= 0 ? endIndex : result.length()).equals("2.4G")) {
                connectToHotspot(context,password);
            }
            return true;
        }
        return false;
    }

    /**
     * Shows a non-cancelable progress dialog, which onHotspotConnected dismisses later. It closes
     * any hotspot of this device, then joins ssid through a saved configuration.
     */
    public void connectViaWifiConfig(Activity activity,String ssid, String password) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.data_process_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // timeOrSecond is true when the radio was busy or just switched on. In that case the first
        // connect attempt waits 5000 ms.
        boolean timeOrSecond = closeHotspot();
        // 1) 如果已经连接到 SSID，直接扫码并保证 Loading 有显示
        if (isConnectedToSsid()) {
            ScanQrcodeEventMessage scanQrcodeEventMessage = new ScanQrcodeEventMessage();
            scanQrcodeEventMessage.setResult(scanData);
            EventBusSendMsg.post(scanQrcodeEventMessage);
            return;
        }
        // 2) 确保 Wi-Fi 已打开
        if (!wifiManager.isWifiEnabled()) {
            // Turning Wi-Fi on here also selects the longer delays below.
            wifiManager.setWifiEnabled(true);
            timeOrSecond = true;
        }
        // 3) 查找已有配置（不沿用上一次其他 SSID 的配置）
        wifiConfig = null;
        // The lookup runs only if Wi-Fi reports enabled at this moment; otherwise a new
        // configuration is built. Saved SSIDs carry quotes, so ssid Net is compared with "Net",
        // and the last match in the list wins.
        if (wifiManager.isWifiEnabled()) {
            for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                if (conf.SSID.equals("\"" + ssid + "\"")) {
                    wifiConfig = conf;
                    newConfig = false;
                }
            }
        }
        // 4) 如果没找到，就动态创建
        if (wifiConfig == null) {
            newConfig = true;
            wifiConfig = new WifiConfiguration();
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedGroupCiphers.clear();
            wifiConfig.allowedKeyManagement.clear();
            wifiConfig.allowedPairwiseCiphers.clear();
            wifiConfig.allowedProtocols.clear();

            // WifiConfiguration expects the SSID and passphrase wrapped in double quotes.
            wifiConfig.SSID = "\"" + ssid + "\"";
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.hiddenSSID = false;
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // A high priority so this network is preferred over other saved networks.
            wifiConfig.priority = 1000000;
        }
        // 5) 添加网络或拿到已有 netId
        int netId = newConfig
                ? wifiManager.addNetwork(wifiConfig)
                : wifiConfig.networkId;
        // Only a newly added network needs enabling and saving; a reused one already has its
        // networkId.
        if (newConfig) {
            wifiManager.enableNetwork(netId, false);
            wifiManager.saveConfiguration();
        }
        // 6) 延迟发起连接
        new Handler().postDelayed(() -> {
            // Delays traced: Wi-Fi was off and the config is new, so connect runs at 5000 ms and
            // the retry at 10000 ms. Wi-Fi was on and the config is reused, so connect runs at
            // once and the retry at 10000 ms.
            connectNetworkById(netId);

        }, timeOrSecond ? 5000 : 0);

        // 7) 第二阶段重试
        new Handler().postDelayed(() -> {
            // newConfig is read when the retry delay is computed, not when the retry runs.
            retryConnect(netId);
        }, timeOrSecond ? (newConfig ? 10000 : 15000) : (newConfig ? 5000 : 10000));

    }


    /**
     * 获取当前热点配置信息
     * @return WifiConfiguration 热点配置，如果未开启或无法获取则返回null
     */
    public WifiConfiguration getHotspotConfig() {
        // 检查LocalOnly热点
        if (reservation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The local-only reservation is checked first, so it takes precedence over a Wi-Fi
            // Direct group.
            return reservation.getWifiConfiguration();
        }
        
        // 检查WiFi Direct热点
        if (group != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A Wi-Fi Direct group has no WifiConfiguration, so the group's name and passphrase
            // are copied into a new one.
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = group.getNetworkName();
            config.preSharedKey = group.getPassphrase();
            return config;
        }
        
        // 对于Android 6.0及以下，使用反射获取热点配置
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                // Reflection is used only up to API 23. Failures fall through to null.
                Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
                return (WifiConfiguration) method.invoke(wifiManager);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }

    public boolean isHotspotEnabled() {
        // 判断LocalOnly模式
        if (reservation != null) {
            return true;
        }

        // 判断WiFi Direct模式
        if (group != null) {
            return true;
        }

        // 传统模式，通过反射判断
        try {
            // Reached when there is no reservation and no group. A missing or failing method gives
            // false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (boolean) method.invoke(wifiManager);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * With ssid null, isConnectedToSsid, retryConnect and startScanIfConnected all do nothing.
     */
    public void clearCredentials() {
        ssid = null;
        scanData = null;
    }

    /**
     * Returns true only when a local-only reservation was closed, or when the reflective path
     * found the hotspot on. connectViaWifiConfig uses that result to wait longer before
     * connecting.
     */
    public boolean closeHotspot() {
        Logger.log(getClass(),"关闭热点");

        // On API 25+ this path returns false whether or not a group existed. group is cleared in
        // either callback, which runs later.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
            p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    group = null;
                }

                @Override
                public void onFailure(int reason) {
                    group = null;
                }
            });
            return false;
        }
        else if (reservation != null){
            // Closing the reservation stops the local-only hotspot, and Wi-Fi is switched back on
            // if it is off.
            reservation.close();
            reservation = null;
            if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            return true;
        }
        // 针对Android 8.0以下版本：使用反射关闭热点
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            try {
                // Whether the hotspot was on is read before it is turned off, and that value is
                // returned.
                boolean ret = isHotspotEnabled();
                Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method.invoke(wifiManager, null, false);
                if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
