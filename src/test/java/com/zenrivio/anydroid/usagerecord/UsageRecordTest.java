package com.zenrivio.anydroid.usagerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.stub.account.AccountServer;
import com.zenrivio.anydroid.view.about.AboutActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.view.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import account.RegisterApi;
import app.account.LoginApi;
import welbezo.basicmodel.UrlConfig;
import welbezo.bean.LoginReqData;
import welbezo.bean.RegisterReqData;

/** The screens a logged-in user visits are recorded and the record is uploaded as the app exits. */
@RunWith(RobolectricTestRunner.class)
public class UsageRecordTest {
    private AccountServer server;

    @After
    public void stop() {
        LoginManager.getInstance().removeLoginState(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void visitedScreensAreRecordedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new AccountServer(0);
        server.start();
        UrlConfig.setBaseUrl(server.getBaseUrl());
        logIn("ann@example.com", "secret1");
        // Checked for updates a moment ago, so the start does not ask the version server
        app.getSharedPreferences("com.zenrivio.anydroid", 0).edit().putLong("checktime", System.currentTimeMillis()).commit();
        ShadowEnvironment.addExternalDir("sdcard");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(main.get());
        while (shadow.getNextStartedActivity() != null) {
        }
        Thread.sleep(1100);
        main.get().findViewById(R.id.drawer_layout_content).findViewById(R.id.menu_version).performClick();
        Intent aboutIntent = shadow.getNextStartedActivity();
        main.pause();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup();
        Thread.sleep(1100);
        about.pause();

        // As MainActivity.exit does on the second back press
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        RecordUtils.getInstance().setCallBack(uploaded::set).record(RecordMode.APP_STOP, MainActivity.class);
        for (int i = 0; i < 100 && uploaded.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(Boolean.TRUE, uploaded.get());
        assertEquals(1, server.records().size());
        JsonArray logs = JsonParser.parseString(server.records().get(0)).getAsJsonObject().getAsJsonArray("logs");
        Map<String, Integer> durations = new HashMap<>();
        for (int i = 0; i < logs.size(); i++) {
            JsonObject log = logs.get(i).getAsJsonObject();
            durations.put(log.get("title").getAsString(), log.get("duration").getAsInt());
        }
        assertEquals(2, durations.size());
        assertTrue(durations.get("首页Activity") >= 1);
        assertTrue(durations.get("关于页") >= 1);
        // An uploaded record is not kept for another try
        String[] left = new File(app.getExternalCacheDir(), "record").list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    private static void logIn(String email, String password) throws Exception {
        RegisterReqData reg = new RegisterReqData();
        reg.setEmail(email);
        reg.setPassword(password);
        reg.setPassword_confirmation(password);
        reg.setProduct("AnyDroid (Android)");
        new RegisterApi().register(reg);
        LoginReqData req = new LoginReqData();
        req.setEmail(email);
        req.setPassword(password);
        LoginManager.getInstance().savaLoginState(RuntimeEnvironment.getApplication(), new LoginApi().login(req));
    }
}
