/*
 * Device-admin receiver that, when admin rights are enabled, reads the "wipe" preference and, only
 * if it is true, posts a FactoryResetMessage on the event bus for a subscriber to act on.
 */
package com.zenrivio.anydroid.broadcast;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.FactoryResetMessage;

import app.util2.PrefsUtil;

public class AdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {
        boolean wipe = PrefsUtil.getBoolean(context,"wipe");
        if(wipe){
            EventBusSendMsg.post(new FactoryResetMessage());
        }
    }
}
