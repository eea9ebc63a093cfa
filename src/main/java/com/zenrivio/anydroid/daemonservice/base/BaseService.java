package com.zenrivio.anydroid.daemonservice.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenrivio.anydroid.daemonservice.ServiceLifecycle;
import com.zenrivio.anydroid.daemonservice.ServiceManager;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

public abstract class BaseService extends Service {
    public BaseService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogMessagerUtil.info(getClass(),"..........onCreate..........");
        SavePreference.save(this,getClass().getName(), "onCreate");
        ServiceManager.getInstance().updateServiceState(getClass().getName(), ServiceLifecycle.running);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogMessagerUtil.info(getClass(),"..........onBind..........");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogMessagerUtil.info(getClass(),"..........onUnbind..........");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogMessagerUtil.info(getClass(),"..........onStartCommand..........");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogMessagerUtil.info(getClass(),"..........onDestroy..........");
        SavePreference.save(this, getClass().getName(), "onDestroy");
        ServiceManager.getInstance().updateServiceState(getClass().getName(), ServiceLifecycle.stop);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogMessagerUtil.info(getClass(),"..........onLowMemory..........");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogMessagerUtil.info(getClass(),"..........onRebind..........");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogMessagerUtil.info(getClass(),"..........onTaskRemoved..........");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogMessagerUtil.info(getClass(),"..........onTrimMemory..........>"+level);
    }
}
