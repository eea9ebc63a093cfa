package com.zenrivio.anydroid.model.media;

import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.file.BuildFileMeta;
import com.zenrivio.anydroid.model.flyshare.FlyShareModel;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util2.JsonUtils;
import app.util2.PrefsUtil;
import app.util2.TimedEntry;

/** The fly-share routes as a browser on the network opens a shared link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FlyShareRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    @Test
    public void pageListDownloadAndTheAppItself() throws Exception {
        File shared = file("Share/report.pdf", "pdf bytes");
        new FlyShareModel().saveFlyShare("s42", Arrays.asList(new BuildFileMeta().getFileMetaData(shared.getPath())));

        Reply page = get("/shareindex?shareid=s42");
        assertEquals(200, page.code);
        assertTrue(page.header("Content-Type").startsWith("text/html"));
        assertTrue(page.text().contains("/flysharelist?shareid="));

        JsonArray files = JsonParser.parseString(get("/flysharelist?shareid=s42").text()).getAsJsonArray();
        assertEquals(1, files.size());
        assertEquals("report.pdf", files.get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals("pdf bytes", get(files.get(0).getAsJsonObject().get("downloadUrl").getAsString()).text());
        assertEquals(404, get("/flysharelist?shareid=nothing").code);

        File me = file("app/base.apk", "the app");
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        app.versionName = "1.0";
        app.applicationInfo.sourceDir = me.getPath();
        Reply apk = get("/sharemeapk");
        assertEquals(200, apk.code);
        assertEquals("attachment;filename=anytrans.apk", apk.header("Content-Disposition"));
        assertArrayEquals("the app".getBytes(), apk.body);
    }

    @Test
    public void aShareSavedAgainOutlivesItsFirstSave() throws Exception {
        List<FileMetaData> files = Arrays.asList(new BuildFileMeta().getFileMetaData(file("Share/a.txt", "a").getPath()));
        // First saved nearly a day ago, so that save runs out in a moment.
        TimedEntry first = new TimedEntry();
        first.setKey("s7");
        first.setSaveTime(System.currentTimeMillis() - 86_400_000L + 300);
        PrefsUtil.putWithTimeLimit(RuntimeEnvironment.getApplication(), "s7", JsonUtils.toJson(files), first);
        new FlyShareModel().saveFlyShare("s7", files);
        Thread.sleep(400);
        new FlyShareModel().saveFlyShare("s8", files);
        assertEquals(200, get("/flysharelist?shareid=s7").code);
    }
}
