/*
 * Turns the system screen-on and screen-off broadcasts into ScreenStatusEventMessage objects
 * carrying "902" or "903" and hands them to the callback. Other actions, and a null callback, do
 * nothing.
 */
package com.zenrivio.anydroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anydroid.eventbus.ScreenStatusEventMessage;

public class ScreenStatusReceiver extends BroadcastReceiver {
    /**
     * These strings equal Intent.ACTION_SCREEN_ON and Intent.ACTION_SCREEN_OFF, the actions
     * RegisterBroadcast filters for.
     */
    String SCREEN_ON = "android.intent.action.SCREEN_ON";
    String SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    CallBack callBack;

    public ScreenStatusReceiver(CallBack cb) {
        callBack = cb;
    }

    /**
     * Runs on the main thread, so the callback must return quickly.
     */
    public void onReceive(Context context, Intent intent) {
        if (SCREEN_ON.equals(intent.getAction())) {
            if (callBack != null)
                callBack.screenChange(new ScreenStatusEventMessage("902"));
        } else if (SCREEN_OFF.equals(intent.getAction())) {
            if (callBack != null)
                callBack.screenChange(new ScreenStatusEventMessage("903"));
        }
    }

    public interface CallBack {
        void screenChange(ScreenStatusEventMessage message);
    }
}
