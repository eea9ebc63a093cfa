/*
 * On every network connectivity broadcast, refreshes the cached Wi-Fi settings and then tells
 * NetWorkChangeNotifyManager that the internet state changed.
 */
package com.zenrivio.anydroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anydroid.model.connection.NetWorkChangeNotifyManager;

import app.network.WifiSettingsStore;

/**
 * <p>
 * Description: 接收网络连接状态发生改变时广播信息
 */

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the notification below, so anything that notification triggers which reads
        // WifiSettingsStore sees refreshed data.
        WifiSettingsStore.getInstance().refresh();
        NetWorkChangeNotifyManager.getInstance().InternetStateChanged();
    }
}
