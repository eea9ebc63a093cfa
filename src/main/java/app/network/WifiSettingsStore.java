package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.connection.AndroidInternetInfo;
import com.zenrivio.anydroid.model.connection.InternetType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Current network of the phone: Wi-Fi name, IPv4 address and connection type. refresh reads them
 * from the system; getInternetInfo returns the last values read.
 */
public class WifiSettingsStore {
    private static volatile WifiSettingsStore instance;
    private AndroidInternetInfo internetInfo;

    private WifiSettingsStore() {
    }

    public static WifiSettingsStore getInstance() {
        if (instance == null) {
            synchronized (WifiSettingsStore.class) {
                if (instance == null) {
                    instance = new WifiSettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the network once if nothing has been read yet.
     */
    public synchronized AndroidInternetInfo getInternetInfo() {
        if (internetInfo == null) {
            refresh();
        }
        return internetInfo;
    }

    /**
     * A Wi-Fi connection with an address counts as TYPE_WIFI even when the system routes traffic
     * over mobile data (a hotspot without internet); otherwise the active network decides.
     */
    public synchronized void refresh() {
        AndroidInternetInfo info = new AndroidInternetInfo();
        info.internetType = InternetType.TYPE_NOCONNECTE;
        Context context = MainApplication.getAppContext();
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null || !wifiManager.isWifiEnabled() ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                int ip = wifiInfo.getIpAddress();
                info.ip = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
                info.wifiName = wifiInfo.getSSID() == null ? null : wifiInfo.getSSID().replace("\"", "");
                info.internetType = InternetType.TYPE_WIFI;
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    info.internetType = InternetType.TYPE_MOBILE;
                }
            }
        }
        internetInfo = info;
    }

    /**
     * Second look after refresh found no Wi-Fi address: when this phone hosts a hotspot, the
     * address of its access-point interface is taken as the Wi-Fi address.
     */
    public synchronized void release() {
        if (internetInfo == null || internetInfo.ip != null) {
            return;
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (!networkInterface.isUp() || !(name.startsWith("ap") || name.startsWith("swlan") || name.startsWith("wlan"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        internetInfo.ip = address.getHostAddress();
                        internetInfo.internetType = InternetType.TYPE_WIFI;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // no interface list: the address stays unknown
        }
    }
}
