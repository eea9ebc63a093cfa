/*
 * Starts the connection flow for QR pairing. scan() first starts the ServiceManager singleton,
 * then opens MyQrActivity through the given activity. It passes a boolean extra named "result"
 * whose value is isScan, which is true unless changed after construction. The context only serves
 * as the intent's package context.
 */
package com.zenrivio.anydroid.model.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anydroid.view.connect.MyQrActivity;

import com.zenrivio.anydroid.daemonservice.ServiceManager;

public class QrScan {
    private Context mContext;
    private Activity activity;
    private Boolean isScan = true;

    public QrScan(Activity activity,Context context) {
        this.mContext = context;
        this.activity = activity;
    }

    public void scan() {
        ServiceManager.getInstance().start();
        Intent intent = new Intent();
        intent.setClass(mContext, MyQrActivity.class);
        intent.putExtra("result",isScan);
        activity.startActivity(intent);
    }

}
