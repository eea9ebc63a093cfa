/*
 * Bound service that, on creation, takes a Wi-Fi multicast lock and opens a UDP socket on the port
 * from AppNetwork.getWsPort, with a 4096-byte receive packet ready. onDestroy releases the lock
 * and closes the socket. Binding returns an empty RadarBinder.
 */
package com.zenrivio.anydroid.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import app.session.AppNetwork;

import com.zenrivio.anydroid.daemonservice.base.BaseService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class RadarService extends BaseService {

    private static final String TAG = RadarService.class.getName();
    private boolean running;
    private byte[] buffer = new byte[4096];
    private DatagramPacket packet;
    private DatagramSocket socket;
    private int port;
    private WifiManager.MulticastLock multicastLock;
    @Override
    public IBinder onBind(Intent intent) {
        return new RadarBinder();
    }

    public class RadarBinder extends Binder {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("localWifi");
        // Held from onCreate until onDestroy; without it the Wi-Fi stack filters out multicast
        // packets not addressed to this device.
        multicastLock.acquire();
        port = AppNetwork.getInstance().getWsPort();
        try {
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // The packet wraps the whole 4096-byte buffer, so a longer datagram would be truncated on
        // receive.
        packet = new DatagramPacket(buffer, buffer.length);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            if (multicastLock != null) {
                multicastLock.release();
            }
            // Cleared before close, so a loop that checks running can see the stop.
            running = false;
            socket.close();
        }
    }
}
