package com.zenrivio.anydroid.cloud;

import com.zenrivio.anydroid.KeptJobs;
import static com.zenrivio.anydroid.cloud.CloudAccountTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.daemonservice.CloudLoadJobService;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.sqlite.CloudDownloadTb;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.dropbox.DropboxApi;
import misavik.standin.CloudDriveStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Uploads and downloads through the cloud jobs (CenterManager, the tables and the job services)
 * against the drives' stand-in, and a desktop's /cloudtranfer request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = KeptJobs.class)
public class CloudTransferJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public PhoneServer phone = new PhoneServer();
    private CloudDriveStandIn drive;
    private CloudUserAuth auth;


    @Before
    public void setUp() throws Exception {
        KeptJobs.work.clear();
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        DropboxApi.apiBase = drive.base() + "/dropbox/2";
        DropboxApi.contentBase = drive.base() + "/dropbox/2";
        DropboxApi.tokenUrl = drive.base() + "/oauth2/token";
        auth = new CloudUserAuth();
        auth.setCloudTag("dropbox");
        auth.setAccessToken(signIn("alice"));
        auth.setRefershToken("");
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    private String signIn(String account) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(DropboxApi.tokenUrl).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("grant_type=authorization_code&code=" + account).getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("access_token").getAsString();
    }

    /** Hands the queued work to the service and waits for the task's last progress. */
    private ProgressData runJob(Class<? extends Service> service, String taskId) throws Exception {
        until(() -> KeptJobs.work.size() == 1);
        Service s = Robolectric.buildService(service).create().get();
        Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(s, KeptJobs.work.remove(0).getIntent());
        until(() -> finished(taskId) != null);
        return finished(taskId);
    }

    private static ProgressData finished(String taskId) {
        for (ProgressData p : CenterManager.getInstance().getProgresses()) {
            if (p.getMemberId().equals(taskId) && (p.getTaskEnum() == TaskEnum.succeed || p.getTaskEnum() == TaskEnum.failed)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void desktopAsksThePhoneToFetchADriveFile() throws Exception {
        Files.write(new File(drive.accountDir("alice"), "c.txt").toPath(), "for the phone".getBytes(StandardCharsets.UTF_8));
        DownloadRequest request = new DownloadRequest();
        request.setFileId("/c.txt");
        request.setSavePath("c.txt");
        request.setFrom("pc");
        String job = new Gson().toJson(new DownloadJob("desk1", auth, request));

        PhoneServer.Reply reply = PhoneServer.post("/cloudtranfer", job);
        assertEquals(200, reply.code);
        assertTrue(reply.text(), JsonParser.parseString(reply.text()).getAsJsonObject().get("state").getAsBoolean());
        ProgressData done = runJob(CloudLoadJobService.class, "desk1");
        assertEquals(TaskEnum.succeed, done.getTaskEnum());
        assertEquals("for the phone", new String(Files.readAllBytes(new File(done.getPath()).toPath()), StandardCharsets.UTF_8));
        // A desktop's download keeps no row.
        assertNull(new CloudDownloadTb().query(null, "desk1"));
    }

    @Test
    public void previewStreamsTheDriveFileThroughCloudplay() throws Exception {
        Files.write(new File(drive.accountDir("alice"), "v.txt").toPath(), "to preview".getBytes(StandardCharsets.UTF_8));
        java.util.concurrent.atomic.AtomicReference<String> url = new java.util.concurrent.atomic.AtomicReference<>();
        CloudClientManager.getInstance().getDownloadUrl(auth, "/v.txt", "v.txt", url::set);
        assertTrue(url.get(), url.get().startsWith("http://127.0.0.1:9066/cloudplay?q="));

        PhoneServer.Reply reply = PhoneServer.get(url.get().substring("http://127.0.0.1:9066".length()));
        assertEquals(200, reply.code);
        assertEquals("to preview", reply.text());
    }
}
