/*
 * Keeps the state of the one connected remote peer: host, ids, platform, connection code and its
 * WifiConnectionData. updateRemoteWifiConncetionData applies connect and disconnect notifications,
 * setRemoteWifiConnectionData applies Wi-Fi connection data, and several getters prefer that Wi-Fi
 * data when set, writing its value back into the cached field. Only singleton creation is
 * synchronized.
 */
package com.zenrivio.anydroid.config;

import android.text.TextUtils;

import com.zenrivio.anydroid.model.connection.TrustDevice;
import app.util2.DeviceId;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

/**
 * 记录远程服务的相关信息
 */
public class RemoteServerConfig {
    private static volatile RemoteServerConfig instance;
    private String host;
    private String platform;
    private String deviceName;
    private String deviceId;
    private String groupId;
    private boolean connectState;
    private String connectCode;
    private WifiConnectionData remoteWifiConnectionData;
    private TrustDevice trustDevice=new TrustDevice();

    public static RemoteServerConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteServerConfig.class) {
                if (instance == null) {
                    instance = new RemoteServerConfig();
                }
            }
        }
        return instance;
    }

    private RemoteServerConfig() {

    }

    public String getPlatform() {
        return platform;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public String getConnectCode() {
        return connectCode;
    }

    /**
     * Uses the Wi-Fi data's socket IP when non-empty; otherwise rewrites the host's port text to
     * 8899, e.g. "ip:P" with server port P becomes "ip:8899", or returns null with no host.
     */
    public String getWebScoketHost() {
        String socketIp = null;
        if (remoteWifiConnectionData != null) {
            socketIp = remoteWifiConnectionData.getSocketIp();
        }
        if (!TextUtils.isEmpty(socketIp)) {
            return socketIp;
        }
        if (host != null) {
            return host.replace(ServerConfig.getInstance().getPort(), "8899");
        }
        return null;
    }

    public String getHost() {
        return host;
    }

    /**
     * An empty host leaves the field unchanged; a host without a colon gets ":" and the server
     * port appended. The log shows the argument, not the stored value.
     */
    private void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (host.contains(":")) {
                this.host = host;
            } else {
                this.host = host + ":" + ServerConfig.getInstance().getPort();
            }
        }
        LogMessagerUtil.info(this.getClass(), "setHost当前IP切换到：" + host);
    }

    /**
     * Unlike getPlatform, refreshes the cached platform from the Wi-Fi data when it is set.
     */
    public String getPlatForm() {
        if (remoteWifiConnectionData != null) {
            platform = remoteWifiConnectionData.getPlatform();
        }
        return platform;
    }

    public void updateRemoteWifiConncetionData(NotifyConnectData connectData) {
        if (connectData == null) {
            return;
        }
        connectState = connectData.isConnect();
        // A disconnect clears the Wi-Fi data and sets host, code, device id, platform and group id
        // to empty; deviceName is left as it was.
        if (!connectState) {
            remoteWifiConnectionData = null;
            host = "";
            connectCode = "";
            deviceId = "";
            platform = "";
            groupId = "";
            return;
        }
        setHost(connectData.getRemoteIp());

        // Device id and platform are only filled from the connection code when empty, so an
        // earlier value survives later connect notifications; connectCode is always replaced.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = connectData.getCode();
        }
        if (TextUtils.isEmpty(platform)) {
            platform = connectData.getCode();
        }
        connectCode = connectData.getCode();
        // Each connect notification produces a fresh group id.
        groupId = DeviceId.generateFallbackId();
    }

    public void setRemoteWifiConnectionData(WifiConnectionData remoteWifiConnectionData) {
        // Same device id as the stored data and a host equal to the fixed formatted address with
        // the server port: keep the stored data, set its IP to the current host, replace nothing.
        if (this.remoteWifiConnectionData != null&&remoteWifiConnectionData!=null){
            String localDeviceId=this.remoteWifiConnectionData.getDeviceId();
            if (!TextUtils.isEmpty(localDeviceId)) {
                if (localDeviceId.equals(remoteWifiConnectionData.getDeviceId())){
                    if (StringUtils.format("192.168.49.1:%1s", ServerConfig.getInstance().getPort()).equals(this.host)) {
                        this.remoteWifiConnectionData.setIp(host);//同一设备且当前为192.168.49.1地址时保留当前IP
                        return;
                    }
                }
            }
        }
        this.remoteWifiConnectionData = remoteWifiConnectionData;
        // Otherwise the host is taken as-is from the new data's IP, null when the data is null,
        // without setHost's port handling.
        host = null;
        if (this.remoteWifiConnectionData != null) {
            host = this.remoteWifiConnectionData.getIp();
        }
        LogMessagerUtil.info(this.getClass(), "setRemoteWifiConnectionData当前IP切换到：" + host);
    }

    /**
     * Prefers the Wi-Fi data's device id, then its platform, caching the result; without Wi-Fi
     * data it returns the cached value, e.g. the connection code set on connect.
     */
    public String getDeviceId() {
        if (remoteWifiConnectionData != null) {
            deviceId = remoteWifiConnectionData.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = remoteWifiConnectionData.getPlatform();
            }
        }
        return deviceId;
    }


    public String getDeviceName() {
        // An empty connection code gives ""; codes map to fixed client or browser names.
        if (TextUtils.isEmpty(connectCode)) {
            return "";
        }
        switch (connectCode) {
            case "801":
            case "800":
                deviceName = "Windows Client";
                break;
            /**
             * MAC Client
             */
            case "601":
            case "600":
                deviceName = "Mac Client";
                break;
            case "201":
                /**
                 * 谷歌内核
                 */
                deviceName = "chrome";
                break;
            case "202":
                /**
                 * 苹果内核
                 */
                deviceName = "safri";
                break;
            case "203":
                /**
                 * 火狐内核
                 */
                deviceName = "firefox";
                break;
            case "204":
                /**
                 * IE内核
                 */
                deviceName = "IE";
                break;
            case "205":
                /**
                 * EDGE内核
                 */
                deviceName = "edge";
                break;
            case "206":
                /**
                 * OPERA内核
                 */
                deviceName = "opera";
                break;
            case "207":
                /**
                 * UNKNOWN内核
                 */
                deviceName = "browser";
                break;
            // Any other code uses the remote device name, cut to 20 characters plus "...": a
            // 25-character name becomes 23 characters. Without Wi-Fi data the previous deviceName
            // is returned.
            default:
                if (remoteWifiConnectionData != null) {
                    deviceName = remoteWifiConnectionData.getDeviceName();
                    if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 20) {
                        deviceName = deviceName.substring(0, 20) + "...";
                    }
                }
                break;
        }
        return deviceName;
    }

    public TrustDevice getTrustDevice() {
        return trustDevice;
    }

    public void setTrustDevice(TrustDevice trustDevice) {
        this.trustDevice = trustDevice;
    }
}
