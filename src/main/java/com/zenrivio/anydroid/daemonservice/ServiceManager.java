package com.zenrivio.anydroid.daemonservice;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.anydroid.MainApplication;
import app.session.AppNetwork;
import com.zenrivio.anydroid.play.video.UpnpPlayManager;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    private static final String TAG = ServiceManager.class.getName();
    private static volatile ServiceManager instance;
    private       Map<String, ServiceLifecycle> servicesCycleState;

    private ServiceManager() {
        servicesCycleState = new HashMap<String, ServiceLifecycle>();
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        try {

            this.startHttpServer();
            this.startWebsocketServer();
            this.startHeartbeatServer();
            startUpnpTVPlayServer();
        } catch (IllegalStateException ex) {
            LogMessagerUtil.logERROR(TAG, "Start service illegalStateException ex:" + ex.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Start service ex:" + ex.getMessage());
        }
    }

    /**
     * 开启http 服务
     */
    private void startHttpServer() {
        if (serviceRunning(ServerService.class.getName())) return;
        Context         context         = MainApplication.getContext();
        Intent          mainServiceIntent = new Intent(context, ServerService.class);
        context.startService(mainServiceIntent);
    }

    private boolean serviceRunning(String serviceName) {
        ServiceLifecycle httpState = null;
        if (servicesCycleState.containsKey(serviceName)) {
            httpState = servicesCycleState.get(serviceName);
            return (httpState == ServiceLifecycle.running);
        }

        servicesCycleState.put(serviceName, ServiceLifecycle.preRunning);
        return false;
    }

    /**
     * 开启心跳保持服务
     */
    public synchronized void startHeartbeatServer() {
        if (serviceRunning(HeartbeatCheckService.class.getName())) return;
        Context         context         = MainApplication.getContext();
        Intent          mainServiceIntent = new Intent(context, HeartbeatCheckService.class);
        context.startService(mainServiceIntent);
    }

    /**
     * 开启 websocket 服务
     */
    public synchronized void startWebsocketServer() {
        if (serviceRunning(WebsocketService.class.getName())) return;
        Context         context         = MainApplication.getContext();
        Intent          mainServiceIntent = new Intent(context, WebsocketService.class);
        context.startService(mainServiceIntent);
    }

    public synchronized void updateServiceState(String name, ServiceLifecycle state) {
        servicesCycleState.put(name, state);
    }

    public synchronized void startUpnpTVPlayServer() {
        try {
            UpnpPlayManager.getInstance();
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Start UpnpPlay service ex:" + ex.getMessage());
        }
    }

    public void stopUpnpServer() {
        UpnpPlayManager.getInstance().stopUpnpService(MainApplication.getContext());
    }
}
