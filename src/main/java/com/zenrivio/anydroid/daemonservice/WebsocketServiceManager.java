/*
 * Starts the websocket server on AppNetwork's alternate port and reports a successful start
 * through ServiceStartNotifier. A failed start pauses one second and retries, with retryCount
 * limiting the attempts. The request handler returns null for every request.
 */
package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.websocket.StartWebsocketService;

import app.session.AppNetwork;

import log.Logger;
import logging.ServiceStartNotifier;

/**
 * <p>
 * Description: websocket服务管理类，负责启动websocket服务及启动失败后的重试
 */
public class WebsocketServiceManager {
    private static final String TAG = WebsocketServiceManager.class.getName();
    private StartWebsocketService websocketService;
    private int retryCount;

    WebsocketServiceManager() {
        websocketService = new StartWebsocketService();
    }

    private void startWebsocket() {
        String port = AppNetwork.getInstance().getAltPort();

        // Integer.valueOf throws NumberFormatException for a null or non-numeric port.
        int port2 = Integer.valueOf(port);

        websocketService.Start(port2, data -> {
            return handleRequest(data);
        }, started -> {
            onWebsocketStarted(started);
        });
    }

    private static ResponseData handleRequest(RequestData data) {
        return null;
    }

    private void onWebsocketStarted(Boolean connected) {
        if(connected){
            ServiceStartNotifier connectTask = new ServiceStartNotifier();
            connectTask.websocketStarted();
        }else {
            Logger.e(TAG,"start websocket failed");
            try {
                // Sleeps on whatever thread delivers the start callback.
                Thread.sleep(1000L);
            }catch (Exception e){

            }
            retryStart();
        }

    }

    private void retryStart() {
        retryCount++;
        // restart() resets the counter to 0, so a first failure retries once and a second failure
        // stops, for two attempts in total.
        if(retryCount<2){
            startWebsocket();
        }
    }

    public void restart(){
        retryCount = 0;
        startWebsocket();
    }

    public void stop() {
        websocketService.stop();
    }



}
