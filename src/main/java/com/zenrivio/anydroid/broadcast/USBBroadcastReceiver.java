/*
 * Watches USB state broadcasts. A plug-in is only logged. On unplug, if the current session code
 * is "801" or "600", ConnectionManager drops the USB link and then tells the UI that the
 * connection is gone.
 */
package com.zenrivio.anydroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import app.session.ConnectionState;

import log.Logger;

/**
 * <p>
 * Description: 监听USB热插拔广播
 */

public class USBBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = USBBroadcastReceiver.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.hardware.usb.action.USB_STATE")) {
            if (intent.getExtras().getBoolean("connected")) {
                Logger.e(TAG,"usb plug");
            } else {
                Logger.e(TAG,"usb unplug");
                String code = ConnectionState.getInstance().getCode();
                // Any other code, null included, leaves the connection alone. Putting the literal
                // first keeps a null code from throwing.
                if("801".equals(code) || "600".equals(code)){
                    ConnectionManager.getInstance().usbUnplugDisConnect();
                    NotifyConnectData data = new NotifyConnectData();
                    data.setConnect(false);
                    data.setCode(code);
                    // The UI gets connect=false with the same code, flagged as an active
                    // disconnect.
                    data.setActiveDisConnect(true);
                    ConnectionManager.getInstance().notifyUIConnectState(data);
                }
            }
        }
    }
}
