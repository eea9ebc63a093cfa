/*
 * Android service that refuses binding by returning null from onBind and defines no other
 * behaviour.
 */
package com.zenrivio.anydroid.bean.sms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
