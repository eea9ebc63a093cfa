/*
 * A process-wide singleton holds the current remote connection: whether it is connected, the
 * peer's host:port, client code, token, platform, device id, and the Wi-Fi connection data
 * received from the peer. updateConnectState drives it from connect notifications and clears the
 * fields on disconnect. setRemoteWifiConnectionData replaces the Wi-Fi data and host. The device
 * key, platform and socket address getters prefer the Wi-Fi data when present and write its values
 * back into the fields.
 */
package app.session;

import android.text.TextUtils;

import com.zenrivio.anydroid.model.connection.TrustDevice;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import log.Logger;
import app.util2.DeviceId;
import app.util2.StringUtil;

public class ConnectionState {

    private static volatile ConnectionState instance;
    private boolean connected;
    private String host;
    private String code;
    private String browserName;
    private String token;
    private String platform;
    private String deviceId;
    private WifiConnectionData wifiData;
    private TrustDevice trustDevice = new TrustDevice();

    private ConnectionState() {
    }

    public static ConnectionState getInstance() {
        if (instance == null) {
            synchronized (ConnectionState.class) {
                if (instance == null) {
                    instance = new ConnectionState();
                }
            }
        }
        return instance;
    }

    /**
     * Null notifications are ignored. On disconnect, wifiData is cleared and the strings become ""
     * rather than null. On connect, deviceId and platform are filled only while empty, while code
     * and a fresh token are replaced each time.
     */
    public void updateConnectState(NotifyConnectData connectData) {
        if (connectData == null) {
            return;
        }
        connected = connectData.isConnect();
        if (!connected) {
            wifiData = null;
            host = "";
            code = "";
            deviceId = "";
            platform = "";
            token = "";
        } else {
            String remoteIp = connectData.getRemoteIp();
            setHost(remoteIp);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = connectData.getCode();
            }
            if (TextUtils.isEmpty(platform)) {
                platform = connectData.getCode();
            }
            code = connectData.getCode();
            token = DeviceId.generateFallbackId();
        }
    }

    private void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (host.contains(":")) {
                this.host = host;
            } else {
                this.host = host + ":" + AppNetwork.getInstance().getPort();
            }
        }
        Logger.info(getClass(), "setHost当前IP切换到：" + host);
    }

    public String getCode() {
        return code;
    }

    /**
     * Wi-Fi data wins when present: its device id, or its platform if that id is empty, overwrites
     * deviceId. Without Wi-Fi data, the value set at connect time is returned.
     */
    public String getDeviceKey() {
        if (wifiData != null) {
            deviceId = wifiData.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = wifiData.getPlatform();
            }
        }
        return deviceId;
    }

    /**
     * Maps known client codes to display names. For other codes, the Wi-Fi device name is used,
     * cut to its first 20 characters plus "..." when longer. If neither case applies, the previous
     * browserName is returned, which may be null.
     */
    public String getBrowserName() {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        switch (code) {
            case "600":
            case "601":
                this.browserName = "Mac Client";
                break;
            case "800":
            case "801":
                this.browserName = "Windows Client";
                break;
            case "201":
                this.browserName = "chrome";
                break;
            case "202":
                this.browserName = "safri";
                break;
            case "203":
                this.browserName = "firefox";
                break;
            case "204":
                this.browserName = "IE";
                break;
            case "205":
                this.browserName = "edge";
                break;
            case "206":
                this.browserName = "opera";
                break;
            case "207":
                this.browserName = "browser";
                break;
            default:
                if (wifiData != null) {
                    this.browserName = wifiData.getDeviceName();
                    if (!TextUtils.isEmpty(this.browserName) && this.browserName.length() > 20) {
                        this.browserName = browserName.substring(0, 20) + "...";
                    }
                }
                break;
        }
        return browserName;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    /**
     * Each call overwrites the stored platform with the Wi-Fi data's platform, even when that is
     * null.
     */
    public String getPlatform() {
        if (wifiData != null) {
            platform = wifiData.getPlatform();
        }
        return platform;
    }

    public TrustDevice getTrustDevice() {
        return trustDevice;
    }

    public String getSocketAddress() {
        String socketAddr = null;
        if (wifiData != null) {
            socketAddr = wifiData.getSocketIp();
        }
        if (!TextUtils.isEmpty(socketAddr)) {
            return socketAddr;
        }
        // Fall back to the current host with the HTTP port swapped for 8899
        if (host != null) {
            return host.replace(AppNetwork.getInstance().getPort(), "8899");
        } else {
            return null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setRemoteWifiConnectionData(WifiConnectionData data) {
        if (wifiData != null && data != null) {
            String wifiDataDeviceId = wifiData.getDeviceId();
            if (!TextUtils.isEmpty(wifiDataDeviceId) && wifiDataDeviceId.equals(data.getDeviceId())) {
                String format = StringUtil.format("192.168.49.1:%1s", AppNetwork.getInstance().getPort());
                if (format.equals(host)) {
                    wifiData.setIp(host);
                    return;
                }
            }
        }
        wifiData = data;
        host = data != null ? data.getIp() : null;
        Logger.info(getClass(), "setRemoteWifiConnectionData当前IP切换到：" + host);
    }
}
