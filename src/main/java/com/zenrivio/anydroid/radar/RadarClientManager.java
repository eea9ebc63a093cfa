/*
 * Holds one shared manager per process, built lazily by getInstance, through which callers reach
 * the scan, connect and stop entry points; the scan and stop methods lock on that instance, so
 * they never run at the same time.
 */
package com.zenrivio.anydroid.radar;

import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.concurrent.ScheduledFuture;

public class RadarClientManager {

    private final String TAG = RadarClientManager.class.getName();
    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check also sees a fully
     * constructed object.
     */
    private volatile static RadarClientManager instance;
    private SocketBroadcast socketBroadcast;

    private ScheduledFuture scheduledFuture;

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private RadarClientManager() {
    }

    public synchronized void scanScheduled() {

    }

    public synchronized void scanOnce() {

    }

    public static RadarClientManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the class
        // lock, keeps two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (RadarClientManager.class) {
                if (instance == null) {
                    instance = new RadarClientManager();
                }
            }
        }
        return instance;
    }

    public void requestConnect(WifiConnectionData wifiConnectionData, IConsumer<WifiConnectionData> result) {

    }

    public synchronized void stop() {
        LogMessagerUtil.logDebug(TAG, "Stop udp scan..........");
    }


}
