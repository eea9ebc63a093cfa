/*
 * Assembles WifiConnectionData that describes this phone. It reads identity, version, service id
 * and addresses from the AppNetwork singleton, the device name from AndroidDeviceInfo, and the
 * connected flag from ConnectionState. The ADB variant leaves the IP fields out, and
 * getWithoutService reuses the network variant with the service identifier as the token.
 */
package com.zenrivio.anydroid.model.connection;

import com.zenrivio.anydroid.model.device.AndroidDeviceInfo;
import com.zenrivio.protocol.WifiConnectionData;

import app.session.ConnectionState;
import app.session.AppNetwork;

public class BuildConnectionData {

    /**
     * Platform string sent in every record built here.
     */
    private final static String platForm = "Android";

    /**
     * Sets the same fields as getServiceConnectionInfo except ip and socketIp, which stay unset.
     */
    public WifiConnectionData getAdbServiceConnectionInfo(String token) {

        WifiConnectionData wifiConnectionData = new WifiConnectionData();
        wifiConnectionData.setDeviceId(AppNetwork.getInstance().getServiceIdentifier());
        wifiConnectionData.setToken(token);
        wifiConnectionData.setPlatform(platForm);
        wifiConnectionData.setVersion(AppNetwork.getInstance().getAppVersion());

        AndroidDeviceInfo androidDeviceInfo = new AndroidDeviceInfo();

        wifiConnectionData.setDeviceName(androidDeviceInfo.getDeviceName());

        wifiConnectionData.setServiceId(AppNetwork.getInstance().getServiceId());

        // Encoded as an int: 1 when ConnectionState reports a connection, otherwise 0.
        wifiConnectionData.setConnected(ConnectionState.getInstance().isConnected() ? 1 : 0);

        return wifiConnectionData;
    }

    public WifiConnectionData getServiceConnectionInfo(String token) {
        // ip comes from the HTTP address and socketIp from the alternate address, both read from
        // AppNetwork at call time.
        String locIp = AppNetwork.getInstance().getHttpAddress();
        WifiConnectionData wifiConnectionData = new WifiConnectionData();
        wifiConnectionData.setDeviceId(AppNetwork.getInstance().getServiceIdentifier());
        wifiConnectionData.setToken(token);
        wifiConnectionData.setIp(locIp);
        wifiConnectionData.setSocketIp(AppNetwork.getInstance().getAltAddress());
        wifiConnectionData.setPlatform(platForm);
        wifiConnectionData.setVersion(AppNetwork.getInstance().getAppVersion());

        AndroidDeviceInfo androidDeviceInfo = new AndroidDeviceInfo();

        wifiConnectionData.setDeviceName(androidDeviceInfo.getDeviceName());

        wifiConnectionData.setServiceId(AppNetwork.getInstance().getServiceId());

        wifiConnectionData.setConnected(ConnectionState.getInstance().isConnected() ? 1 : 0);

        return wifiConnectionData;
    }

    /**
     * No caller token exists here, so the service identifier fills both deviceId and token.
     */
    public WifiConnectionData getWithoutService() {
        String Identifier = AppNetwork.getInstance().getServiceIdentifier();
        return getServiceConnectionInfo(Identifier);
    }

}
