package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.daemonservice.base.BaseService;

/**
 * Hosts the websocket server (port 9866); started by ServiceManager.
 */
public class WebsocketService extends BaseService {

    @Override
    public void onCreate() {
        super.onCreate();
        new WebsocketServiceManager().restart();
    }
}
