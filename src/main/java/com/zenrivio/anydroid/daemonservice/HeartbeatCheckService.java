package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.daemonservice.base.BaseService;
import com.zenrivio.commonsharelib.BeatManager;

/**
 * Hosts the websocket heartbeat check (BeatManager); started by ServiceManager. The check is closed
 * with this service.
 */
public class HeartbeatCheckService extends BaseService {

    @Override
    public void onDestroy() {
        BeatManager.getInstance().openOrCloseBeatLister(false);
        super.onDestroy();
    }
}
