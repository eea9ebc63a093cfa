/*
 * Wraps an IConsumer so NetWorkChangeNotifyManager can keep it in its list; notify passes the
 * network info straight to that consumer.
 */
package com.zenrivio.anydroid.model.connection;

import com.zenrivio.lambdainterfacelib.IConsumer;

public class InternetObserver {
    private IConsumer<AndroidInternetInfo> listener;

    public InternetObserver(IConsumer<AndroidInternetInfo> listener) {
        this.listener = listener;
    }

    public void notify(AndroidInternetInfo info) {
        listener.accept(info);
    }
}
