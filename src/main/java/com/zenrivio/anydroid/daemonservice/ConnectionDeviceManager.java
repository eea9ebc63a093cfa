/*
 * Tracks devices reached over Wi-Fi in two maps keyed by device id. online_devices holds those
 * currently counted as online, while online_offline_devices keeps every device ever added and is
 * never pruned here. addDeviceOrUpdate writes to both maps; refreshDevices probes stale entries
 * and removes unreachable ones from the online map only, posting a UI removal event for each.
 * Lookups for sending data use the wider map, so a device that went offline can still be
 * addressed.
 */
package com.zenrivio.anydroid.daemonservice;

import android.text.TextUtils;

import com.zenrivio.anydroid.cmodel.connection.CConnectModel;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


public class ConnectionDeviceManager {

    /**
     * Ten seconds in milliseconds; a device whose updateTime is older than this is probed again.
     */
    private static final int limitKeepTime = 10 * 1000;

    private Map<String, WifiConnectionData> online_devices = null;
    private List<String> removeKeys = null;
    private Map<String, WifiConnectionData> online_offline_devices;


    private static volatile ConnectionDeviceManager instance;

    public static ConnectionDeviceManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionDeviceManager.class) {
                if (instance == null) {
                    instance = new ConnectionDeviceManager();
                }
            }
        }
        return instance;
    }

    private ConnectionDeviceManager() {
        this.online_devices = new ConcurrentHashMap<>();
        this.online_offline_devices = new ConcurrentHashMap<>();

        cConnectModel = new CConnectModel();
    }


    public synchronized boolean deviceExist(String deviceId) {
        return this.online_devices.containsKey(deviceId);
    }

    public synchronized WifiConnectionData getDeviceByDeviceId(String deviceId) {
        return online_devices.get(deviceId);
    }

    public synchronized boolean addDeviceOrUpdate(WifiConnectionData device) {
        if (device == null)
            return false;

        this.online_devices.put(device.getDeviceId(), device);
        this.online_offline_devices.put(device.getDeviceId(), device);
        return true;
    }

    /**
     * Returns a copy, so callers can change it without touching the tracked set.
     */
    public synchronized Map<String, WifiConnectionData> getDevices() {
        Map<String, WifiConnectionData> rs = new HashMap<>();
        for (String key : this.online_devices.keySet()) {
            rs.put(key, this.online_devices.get(key));
        }
        return rs;
    }

    public synchronized List<WifiConnectionData> getListDevices() {
        return new ArrayList<WifiConnectionData>(online_devices.values());
    }

    public synchronized void refreshDevices() {
        long cutime = System.currentTimeMillis();
        for (String key : this.online_devices.keySet()) {
            // For example, an updateTime 12,000 ms in the past gives 12000 > 10000, so the device
            // is probed; at 8,000 ms it is left alone.
            if (cutime - online_devices.get(key).getUpdateTime() > limitKeepTime) {
                if (removeKeys == null)
                    removeKeys = new ArrayList<>();
                WifiConnectionData connectionData = online_devices.get(key);
                if (connectionData != null) {
                    // A failed check queues the key for removal and notifies the UI; a passed
                    // check refreshes updateTime, so the device isn't probed again for another ten
                    // seconds.
                    cConnectModel.checkonline(connectionData.getIp(), b -> {
                        if (!b) {
                            LogMessagerUtil.info(getClass(), "确认不在线，移除设备");
                            removeKeys.add(key);
                            RemoveDeviceFromUIMessage evt = new RemoveDeviceFromUIMessage();
                            evt.setWifiConnectionData(connectionData);
                            EventBusSendMsg.post(evt);
                        } else {
                            connectionData.setUpdateTime(System.currentTimeMillis());
                        }
                    });


                }

            }
        }
        // Queued keys are removed from the online map only, and the list is then cleared for the
        // next refresh.
        if (removeKeys != null) {
            for (String key : removeKeys) {
                online_devices.remove(key);
            }
            removeKeys.clear();
        }
    }

    private String currentDeviceId;

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        if (this.currentDeviceId != currentDeviceId) {
            this.currentDeviceId = currentDeviceId;
        }
    }

    /**
     * Same check as deviceExist.
     */
    public synchronized boolean deviceOnline(String deviceId) {
        return online_devices.containsKey(deviceId);
    }

    public synchronized WifiConnectionData getSendWifiData(String deviceId) {
        if (TextUtils.isEmpty(deviceId))
            return null;

        // Reads the map that also keeps offline devices, so a device dropped by refreshDevices is
        // still found.
        if (online_offline_devices.containsKey(deviceId)) {
            return online_offline_devices.get(deviceId);
        }

        return null;
    }

    public synchronized WifiConnectionData getCurrentWifiData() {
        if (TextUtils.isEmpty(currentDeviceId))
            return null;

        if (online_offline_devices.containsKey(currentDeviceId)) {
            return online_offline_devices.get(currentDeviceId);
        }

        return null;
    }

    public synchronized void addOrupdateOnline_OfflineDevices(WifiConnectionData device) {
        if (device == null)
            return;

        // If the device is online, the online map's object is stored instead of the one passed in,
        // so both maps hold the same entry.
        if (online_devices.containsKey(device.getDeviceId())) {
            online_offline_devices.put(device.getDeviceId(), online_devices.get(device.getDeviceId()));
        } else
            online_offline_devices.put(device.getDeviceId(), device);


    }

    private CConnectModel cConnectModel;
}
