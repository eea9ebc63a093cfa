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

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
