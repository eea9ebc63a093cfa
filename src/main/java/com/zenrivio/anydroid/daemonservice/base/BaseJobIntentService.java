/*
 * Base for JobIntentService subclasses that logs each lifecycle callback under the concrete
 * subclass's class name. On create and destroy it also saves that step in preferences and reports
 * running or stop to the ServiceManager singleton. Subclasses keep this bookkeeping only if their
 * overrides call through to super. onHandleWork here only logs, so a subclass must override it to
 * do real work.
 */
package com.zenrivio.anydroid.daemonservice.base;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zenrivio.anydroid.daemonservice.ServiceLifecycle;

import com.zenrivio.anydroid.daemonservice.ServiceManager;

import app.util2.PrefsUtil;

import log.Logger;

public class BaseJobIntentService extends JobIntentService {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(this.getClass().getName(), "..........onCreate..........");
        // The preference key is the runtime class name, so each subclass keeps its own last step,
        // and onDestroy overwrites the same key.
        PrefsUtil.put(this,this.getClass().getName(),"onCreate");
        // getClass() resolves to the subclass, so ServiceManager tracks each concrete service
        // separately rather than this base class.
        ServiceManager.getInstance().updateServiceState(this.getClass().getName(), ServiceLifecycle.running);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this.getClass().getName(), "..........onDestroy..........");
        PrefsUtil.put(this,this.getClass().getName(),"onDestroy");
        ServiceManager.getInstance().updateServiceState(this.getClass().getName(), ServiceLifecycle.stop);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info(this.getClass().getName(), "..........onLowMemory..........");
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.info(this.getClass().getName(), "..........onRebind..........");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(this.getClass().getName(), "..........onStartCommand..........");
        // Logs before delegating and returns the superclass's value, so start and restart
        // behaviour is unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        Logger.info(this.getClass().getName(), "..........onTaskRemoved..........");
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Only logs; the intent is never read.
        Logger.info(this.getClass().getName(), "..........onHandleWork..........");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is appended after '>' so it appears in the log line.
        Logger.info(this.getClass().getName(), "..........onTrimMemory..........>"+level);
    }
}
