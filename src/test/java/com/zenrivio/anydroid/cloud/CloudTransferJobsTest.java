package com.zenrivio.anydroid.cloud;

import com.zenrivio.anydroid.KeptJobs;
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
import com.zenrivio.anydroid.view.cloud.CloudDrive;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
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
    public CloudDrive drive = new CloudDrive();
    @Rule
    public PhoneServer phone = new PhoneServer();
    private CloudUserAuth auth;

    @Before
    public void setUp() throws Exception {
        KeptJobs.work.clear();
        auth = new CloudUserAuth();
        auth.setCloudTag("dropbox");
        auth.setAccessToken(CloudDrive.token("alice").get("access_token").getAsString());
        auth.setRefershToken("");
    }

    /** Hands the queued work to the service and waits for the task's last progress. */
    private ProgressData runJob(Class<? extends Service> service, String taskId) throws Exception {
        CloudDrive.await(() -> KeptJobs.work.size() == 1, "the queued work");
        Service s = Robolectric.buildService(service).create().get();
        Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(s, KeptJobs.work.remove(0).getIntent());
        CloudDrive.await(() -> finished(taskId) != null, "the task's end");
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
        Files.write(drive.file("alice", "c.txt").toPath(), "for the phone".getBytes(StandardCharsets.UTF_8));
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
        Files.write(drive.file("alice", "v.txt").toPath(), "to preview".getBytes(StandardCharsets.UTF_8));
        java.util.concurrent.atomic.AtomicReference<String> url = new java.util.concurrent.atomic.AtomicReference<>();
        CloudClientManager.getInstance().getDownloadUrl(auth, "/v.txt", "v.txt", url::set);
        assertTrue(url.get(), url.get().startsWith("http://127.0.0.1:9066/cloudplay?q="));

        PhoneServer.Reply reply = PhoneServer.get(url.get().substring("http://127.0.0.1:9066".length()));
        assertEquals(200, reply.code);
        assertEquals("to preview", reply.text());
    }
}
