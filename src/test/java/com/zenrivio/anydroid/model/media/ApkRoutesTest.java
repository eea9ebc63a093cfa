package com.zenrivio.anydroid.model.media;

import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static com.zenrivio.anydroid.model.media.PhoneServer.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The APK routes as the desktop client calls them, on the apps installed on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ApkRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    /** The install and uninstall requests the models post for MainActivity. */
    public static class Requests {
        public final List<AppInstallOrUnInstallEventMessage> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(AppInstallOrUnInstallEventMessage message) {
            posted.add(message);
        }
    }

    @Test
    public void listIconInstallAndUninstall() throws Exception {
        File apk = file("apps/notes.apk", "not really an apk");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        JsonArray apps = JsonParser.parseString(post("/apklist", "").text()).getAsJsonObject().getAsJsonArray("dataList");
        JsonObject notes = null;
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getAsJsonObject().get("packageName").getAsString().equals("com.example.notes")) notes = apps.get(i).getAsJsonObject();
        }
        assertNotNull(apps.toString(), notes);
        assertEquals("Notes", notes.get("name").getAsString());
        assertEquals(apk.length(), notes.get("size").getAsLong());

        Reply icon = get("/" + notes.get("thumbnailUrl").getAsString());
        assertEquals(200, icon.code);
        assertNotNull(BitmapFactory.decodeByteArray(icon.body, 0, icon.body.length));
        // An APK file on storage shows the icon it carries.
        Reply diskIcon = get(apk.getPath() + "?filetype=diskapk");
        assertEquals(200, diskIcon.code);
        assertNotNull(BitmapFactory.decodeByteArray(diskIcon.body, 0, diskIcon.body.length));

        Requests requests = new Requests();
        EventBus.getDefault().register(requests);
        try {
            Reply uploaded = upload("/apkupload?sessionId=s1&size=3", "game.apk", new byte[]{1, 2, 3});
            assertEquals(uploaded.text(), 200, uploaded.code);
            File saved = new File(Environment.getExternalStorageDirectory(), "apkInstallPageTmp/game.apk");
            assertTrue(saved.isFile());
            assertTrue(requests.posted.get(0).isInstall());
            assertEquals(saved.getPath(), requests.posted.get(0).getExtraData());

            Reply removed = post("/deleteapk", "{\"packageName\":\"com.example.notes\"}");
            assertEquals("{\"result\":\"ok\"}", removed.text());
            assertEquals(false, requests.posted.get(1).isInstall());
            assertEquals("com.example.notes", requests.posted.get(1).getExtraData());
        } finally {
            EventBus.getDefault().unregister(requests);
        }
    }
}
