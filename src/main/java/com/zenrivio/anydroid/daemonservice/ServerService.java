package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.daemonservice.base.BaseService;

/**
 * Hosts the phone's HTTP server (port 9066); started by ServiceManager.
 */
public class ServerService extends BaseService {
    private HttpServiceManager httpServiceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        httpServiceManager = new HttpServiceManager();
        httpServiceManager.restart();
    }

    @Override
    public void onDestroy() {
        httpServiceManager.stop();
        super.onDestroy();
    }
}
