package com.zenrivio.anydroid.model.device;

import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.broadcast.AdminReceiver;
import com.zenrivio.anydroid.eventbus.FactoryResetMessage;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import admin.AdminManager;

/** /deviceinfo, /reset, /openappinfo and /logcat on the phone's own data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DeviceRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private final Application app = RuntimeEnvironment.getApplication();

    private static JsonObject object(Reply reply) {
        assertEquals(reply.text(), 200, reply.code);
        return JsonParser.parseString(reply.text()).getAsJsonObject();
    }

    @Test
    public void deviceInfoTellsTheModelAndTheStorage() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 500);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 300, 200);

        JsonObject info = object(get("/deviceinfo"));
        assertEquals(Build.MODEL, info.get("deviceModel").getAsString());
        assertEquals(Build.BRAND, info.get("deviceBrand").getAsString());
        assertEquals(Build.VERSION.RELEASE, info.get("androidVersion").getAsString());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.get("deviceName").getAsString());
        assertTrue(info.get("screenSize").getAsString().matches("\\d+ x \\d+"));
        // No default SMS app: a device without SMS.
        assertEquals("aPid", info.get("subPlatform").getAsString());

        JsonArray storage = info.getAsJsonArray("storageDataList");
        assertEquals(2, storage.size());
        JsonObject internal = storage.get(0).getAsJsonObject();
        assertEquals("INTERNAL", internal.get("storageKind").getAsString());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, internal.get("totalSize").getAsLong());
        assertEquals(500L * ShadowStatFs.BLOCK_SIZE, internal.get("available").getAsLong());
        JsonObject sdcard = storage.get(1).getAsJsonObject();
        assertEquals("SDCARD", sdcard.get("storageKind").getAsString());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), sdcard.get("rootPath").getAsString());
        assertEquals(2000L * ShadowStatFs.BLOCK_SIZE, sdcard.get("totalSize").getAsLong());
    }

    /** What MainActivity (not in the build yet) does with the event. */
    public static class MainActivityStandIn {
        final Context context;

        MainActivityStandIn(Context context) {
            this.context = context;
        }

        @Subscribe
        public void onEvent(FactoryResetMessage message) {
            AdminManager.getInstance(context).requestAdmin();
        }
    }

    @Test
    public void resetAsksToBecomeDeviceAdminThenWipes() throws Exception {
        MainActivityStandIn main = new MainActivityStandIn(app);
        EventBus.getDefault().register(main);
        try {
            assertEquals("{\"code\":0,\"msg\":\"OK\"}", get("/reset").text());
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
            ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName.class);
            assertEquals(AdminReceiver.class.getName(), admin.getClassName());
            DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
            assertEquals(0, shadowOf(policy).getWipeCalledTimes());

            // The user makes the app an administrator: Android tells its receiver, and the reset goes on.
            shadowOf(policy).setActiveAdmin(admin);
            app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shadowOf(policy).getWipeCalledTimes());
        } finally {
            EventBus.getDefault().unregister(main);
        }
    }

    @Test
    public void openAppInfoOpensTheAppsSettingsScreen() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(app.getPackageManager()).installPackage(notes);

        assertEquals("{\"code\":1,\"message\":\"appInfo Opened\"}", get("/openappinfo?packageName=com.example.notes").text());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.notes", settings.getDataString());

        assertEquals("{\"code\":0,\"message\":\"appInfo Open failed\"}", get("/openappinfo?packageName=com.example.none").text());
    }

    @Test
    public void logcatListsTheCollectedLogFiles() throws Exception {
        File dir = app.getExternalFilesDir("log");
        assertTrue(new File(dir, "1700000000000.log").createNewFile());
        assertTrue(new File(dir, "1700000100000.log").createNewFile());

        JsonArray files = JsonParser.parseString(get("/logcat").text()).getAsJsonArray();
        Set<String> paths = new HashSet<>();
        files.forEach(f -> paths.add(f.getAsString()));
        Set<String> expected = new HashSet<>();
        expected.add(new File(dir, "1700000000000.log").getAbsolutePath());
        expected.add(new File(dir, "1700000100000.log").getAbsolutePath());
        assertEquals(expected, paths);
    }
}
