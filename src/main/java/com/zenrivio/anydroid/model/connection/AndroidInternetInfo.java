/*
 * Holds the current network's Wi-Fi name, IP and type; CheckWiFi treats a null type as no
 * connection.
 */
package com.zenrivio.anydroid.model.connection;

public class AndroidInternetInfo {
    public String wifiName;
    public String ip;
    public InternetType internetType;
}
