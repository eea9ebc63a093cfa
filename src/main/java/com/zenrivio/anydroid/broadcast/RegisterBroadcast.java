/*
 * Holds four receivers for one Activity: network, notification controls, screen state and USB. All
 * four are built in the constructor, attached with their filters by register, and detached by
 * unregister. The screen receiver forwards the caller's callback, and the others get no arguments.
 */
package com.zenrivio.anydroid.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Registers four receivers on one Activity. Call unregister only after register, and only once,
 * because unregistering a receiver that is not registered throws IllegalArgumentException.
 */
public class RegisterBroadcast {
    //网络变化的实例
    private NetworkConnectChangedReceiver mNetworkChangeListener;
    //打开通知类型的广播
    private BroadcastReceiver mMusicPlayReceiver;
    /**
     * The callback given to the constructor lives in this receiver, and screen events reach the
     * caller only through it.
     */
    private ScreenStatusReceiver mScreenStatusReceiver;
    private USBBroadcastReceiver mUsbReceiver;

    //上下文
    private Activity mActivity;

    /**
     * The receivers exist from construction, but none listens until register is called.
     */
    public RegisterBroadcast(Activity context, ScreenStatusReceiver.CallBack callBack) {
        mActivity = context;

        mNetworkChangeListener = new NetworkConnectChangedReceiver();
        mMusicPlayReceiver = new TaskBarBroadcastReceiver();
        mScreenStatusReceiver = new ScreenStatusReceiver(callBack);
        mUsbReceiver = new USBBroadcastReceiver();
    }

    /**
     * Registers in a fixed order. If any call throws, the receivers already registered stay
     * attached.
     */
    public void register() {
        internetBroadcast();
        musicPlayBroadcast();
        screenBroadcast();
        usbBroadcast();
    }

    /**
     * Unregisters against the same Activity used for registering, which Android requires for
     * context-registered receivers.
     */
    public void unregister() {
        if(mNetworkChangeListener != null) {
            mActivity.unregisterReceiver(mNetworkChangeListener);
        }
        if(mScreenStatusReceiver != null) {
            mActivity.unregisterReceiver(mScreenStatusReceiver);
        }
        if(mMusicPlayReceiver != null) {
            mActivity.unregisterReceiver(mMusicPlayReceiver);
        }
        if(mUsbReceiver != null) {
            mActivity.unregisterReceiver(mUsbReceiver);
        }
    }

    /**
     * 监听网络广播的实现
     */
    private void internetBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Three actions cover both general connectivity changes and Wi-Fi on/off and connection
        // changes in one receiver.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mActivity.registerReceiver(mNetworkChangeListener, filter);
    }

    /**
     * 注册通知类广播的实现
     */
    private void musicPlayBroadcast() {
        IntentFilter filter = new IntentFilter();
        // These custom actions must match the ones the notification sends exactly, or the receiver
        // never fires.
        filter.addAction("com.zenrivio.anydroid.broadcast.SHOWPLAYPAGE");
        filter.addAction("com.zenrivio.anydroid.broadcast.PLAYORSTOP");
        filter.addAction("com.zenrivio.anydroid.broadcast.PREMUSIC");
        filter.addAction("com.zenrivio.anydroid.broadcast.NEXTMUSIC");
        filter.addAction("com.zenrivio.anydroid.broadcast.REMOVE");
        // Not a system broadcast, so Android 13+ wants the receiver's exported state; only this
        // app's notification sends these.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mMusicPlayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mMusicPlayReceiver, filter);
        }
    }

    /**
     * 监听屏幕开关的广播
     */
    private void screenBroadcast() {
        IntentFilter filter = new IntentFilter();
        // Screen on and off can only be heard by receivers registered at runtime, which is why it
        // is done here and not in the manifest.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        mActivity.registerReceiver(mScreenStatusReceiver, filter);
    }

    /**
     * 监听USB插拔的广播 (an implicit broadcast, so only a runtime registration hears it)
     */
    private void usbBroadcast() {
        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        mActivity.registerReceiver(mUsbReceiver, filter);
    }
}
