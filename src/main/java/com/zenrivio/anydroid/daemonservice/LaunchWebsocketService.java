/*
 * Starts the websocket server on AppNetwork's alternate port with a message handler that returns
 * null for every message, and reports a successful start through ServiceStartNotifier. A failed
 * start waits one second and triggers a retry, with the same limit as the HTTP launcher.
 */
package com.zenrivio.anydroid.daemonservice;

import app.session.AppNetwork;
import logging.ServiceStartNotifier;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.websocket.StartWebsocketService;

public class LaunchWebsocketService {
    private StartWebsocketService startWebsocketService;


    private static final String TAG = LaunchHttpService.class.getName();
    private int retryCount;

    LaunchWebsocketService() {
        startWebsocketService = new StartWebsocketService();
    }

    public void launch() {
        retryCount = 0;
        internalLaunch();
    }

    private void internalLaunch() {
        String socketPort = AppNetwork.getInstance().getAltPort();
        // valueOf throws if the alternate port isn't numeric.
        startWebsocketService.Start(Integer.valueOf(socketPort), data -> {
            return null;
        }, result -> {
            if (result) {
                //上报日志
                new ServiceStartNotifier().websocketStarted();
            } else {
                LogMessagerUtil.logERROR(TAG, "start websocket failed");
                //重试前睡下
                try {
                    Thread.sleep(1 * 1000L);
                } catch (Exception exception) {
                }
                retryLaunch();
            }
        });


    }

    private void retryLaunch() {
        retryCount++;
        // Only one retry runs per launch, because retryCount reaches 2 on the second failure.
        if (retryCount < 2)
            internalLaunch();
    }
}
