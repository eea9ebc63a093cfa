package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.daemonservice.base.BaseService;

/**
 * Hosts the websocket server (port 9866); started by ServiceManager.
 */
public class WebsocketService extends BaseService {
    private WebsocketServiceManager websocketServiceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        websocketServiceManager = new WebsocketServiceManager();
        websocketServiceManager.restart();
    }

    @Override
    public void onDestroy() {
        websocketServiceManager.stop();
        super.onDestroy();
    }
}
