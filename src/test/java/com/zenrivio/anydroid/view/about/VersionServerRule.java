package com.zenrivio.anydroid.view.about;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.stub.version.VersionServer;
import com.zenrivio.anydroid.view.activity.LaunchActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Installs the app as version {@link #APP_VERSION}, starts the version server stand-in on a free loopback port
 * when a test asks for it and points the app's version server setting at it.
 */
public class VersionServerRule extends ExternalResource {
    static final String APP_VERSION = "1.2.0";
    static final String PREFS = "com.zenrivio.anydroid";
    VersionServer server;

    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = APP_VERSION;
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @Override
    protected void after() {
        System.clearProperty("anydroid.version.base");
        if (server != null) server.stop();
    }

    /** Starts the stand-in, which knows newest as the latest version. */
    VersionServer start(String newest) throws IOException {
        server = new VersionServer(0, newest, "Faster transfers", "http://127.0.0.1/download");
        server.start();
        System.setProperty("anydroid.version.base", server.getBaseUrl());
        return server;
    }

    /** Stores the time of the last automatic check. */
    static void lastCheckedAt(long time) {
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0).edit().putLong("checktime", time).commit();
    }

    static long lastCheck() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0).getLong("checktime", 0);
    }

    /** Starts the app from its launcher, as a tap on its icon does, and returns the main screen. */
    static MainActivity launch() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) {
        }
        return activity;
    }

    /** The intent the drawer item starts. */
    static Intent fromDrawer(MainActivity main, int item) {
        main.findViewById(R.id.drawer_layout_content).findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
