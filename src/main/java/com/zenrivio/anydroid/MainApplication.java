/*
 * Sets up process-wide state when the app starts: it stores the application context in a static
 * field, configures the shared image loader, restores a saved login into LoginManager from
 * preferences and starts log collection. A lifecycle callback counts started activities. When the
 * app goes from no visible activity to one, or back, the callback notifies the connection manager
 * and posts a floating-player event. The same callback records each activity's resume and pause
 * through RecordUtils and keeps a public static flag for whether the permission activity is
 * showing.
 */
package com.zenrivio.anydroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anydroid.usagerecord.RecordMode;
import com.zenrivio.anydroid.usagerecord.RecordUtils;
import com.zenrivio.anydroid.view.activity.PermissionActivity;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import app.session.AppNetwork;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.JsonUtils;
import app.util2.LogCollector;
import app.util2.PrefsUtil;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.Oauths;

/**
 * Application 入口
 */
public class MainApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so code that reads it before the application is created gets null.
     */
    private static Context appContext;
    public static ImageLoader imageLoader;

    /**
     * Bitmap 缓存
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * 权限页面是否显示
     */
    public static boolean permissionActivityShown = false;

    // 已启动 (started) 的 Activity 数量
    int startedActivityCount;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the same object as getAppContext; both give null before onCreate runs.
     */
    public static Context getContext() {
        return appContext;
    }

    /*
     * ImageLoader 初始化
     */
    private void initImageLoader() {
        // The external cache is preferred; when getExternalCacheDir returns null because external
        // storage is unavailable, the internal cache directory is used.
        File cacheDir = getExternalCacheDir() == null ?
                getCacheDir() : getExternalCacheDir();
        // Limits are 10000 cached files and 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB), with
        // 10 loader threads; the builder needs appContext, which onCreate sets before calling
        // this.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(appContext)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileCount(10000)
                .diskCacheSize(1024 * 1024 * 1024)
                .threadPoolSize(10)
                .build();
        L.writeLogs(false);
        L.writeDebugLogs(false);
        // The loader is a library singleton; other classes reach it through the static imageLoader
        // field once this has run.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    private void restoreLoginState() {

        // Values are copied into LoginManager only when the saved login_state flag is true;
        // otherwise its state is left as it is.
        if (PrefsUtil.getBoolean(appContext, "login_state")) {

            LoginResult loginResult = new LoginResult();

            loginResult.setIs_success(true);

            LoginManager.getInstance().setLoginState(true);
            LoginManager.getInstance().setEmail(PrefsUtil.getString(appContext, "login_email"));
            LoginManager.getInstance().setNickname(PrefsUtil.getString(appContext, "login_nickName"));
            LoginManager.getInstance().setLang(PrefsUtil.getString(appContext, "login_lang"));
            LoginManager.getInstance().setCountry(PrefsUtil.getString(appContext, "login_country"));
            LoginManager.getInstance().setToken(PrefsUtil.getString(appContext, "login_token"));
            LoginManager.getInstance().setActiveState(PrefsUtil.getBoolean(appContext, "login_isactive"));
            LoginManager.getInstance().setAvatar(PrefsUtil.getString(appContext, "login_avastar_url"));
            LoginManager.getInstance().setPasswordLogin(PrefsUtil.getBoolean(appContext, "login_ispswlogin"));

            // The OAuth bindings are stored as a JSON array string and turned back into a list of
            // Oauths.
            List<Oauths> oauths = JsonUtils.fromJsonList(PrefsUtil.getString(appContext, "login_oauth"), Oauths.class);
            LoginManager.getInstance().setOauths(oauths);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first, because initImageLoader and restoreLoginState both read appContext.
        appContext = getApplicationContext();
        // 设置时间戳
        AppNetwork.getInstance().setTimestamp(System.currentTimeMillis());
        initImageLoader();

        // 记录应用前后台切换，以及权限页面是否显示
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (activity instanceof PermissionActivity) {
                    permissionActivityShown = true;
                }

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // A count of zero means no other activity is started, so the app is entering the
                // foreground; starting A then B gives counts 1 and 2, and only A's start sends the
                // message.
                if (startedActivityCount == 0) {
                    // 应用从后台重新进入前台
                    ConnectionManager.getInstance().sendMesssageToClient("900");
                    showMusicPlayFloat(true);
                }
                ++startedActivityCount;
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                RecordUtils.getInstance().record(RecordMode.enter, activity.getClass());
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                RecordUtils.getInstance().record(RecordMode.leave, activity.getClass());
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Decremented before the check, so when the last started activity stops the count
                // returns to zero and the background message is sent.
                --startedActivityCount;
                if (startedActivityCount == 0) {
                    // 应用从前台进入后台
                    ConnectionManager.getInstance().sendMesssageToClient("901");
                    showMusicPlayFloat(false);
                }
                // Cleared on stop rather than on destroy, pairing with the flag set in
                // onActivityCreated.
                if (activity instanceof PermissionActivity) {
                    permissionActivityShown = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }

            // Posts an event bus message carrying the show flag; existShow is set to true for both
            // showing and hiding.
            private void showMusicPlayFloat(boolean show) {
                MusicPlayFloatEventMessage musicPlayFloatEventMessage = new MusicPlayFloatEventMessage();
                musicPlayFloatEventMessage.setShow(show);
                musicPlayFloatEventMessage.setExistShow(true);
                EventBusSendMsg.post(musicPlayFloatEventMessage);
            }
        });

        // Runs after the lifecycle callback is registered and needs appContext to read
        // preferences.
        restoreLoginState();

        LogCollector.startLogCollection(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (intent.getComponent() != null) {
            if (TextUtils.isEmpty(intent.getComponent().getClassName())) {
                return;
            }
        }
    }
}
