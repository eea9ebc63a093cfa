package misavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.cloud.CloudClient;
import com.zenrivio.anydroid.cloud.MoveResult;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.PageQuery;
import misavik.basicmodel.UploadRequest;
import misavik.dropbox.DropboxApi;
import misavik.dropbox.DropboxCreate;
import misavik.dropbox.DropboxDelete;
import misavik.dropbox.DropboxList;
import misavik.dropbox.DropboxLoad;
import misavik.dropbox.DropboxMove;
import misavik.dropbox.DropboxRename;
import misavik.dropbox.DropboxUpload;
import misavik.dropbox.DropboxUser;
import misavik.standin.CloudDriveStandIn;

/** The Dropbox operations through CloudClient against the drive stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class DropboxCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudDriveStandIn drive;
    private CloudUserAuth auth;
    private final CloudClient client = new CloudClient();

    @Before
    public void setUp() throws Exception {
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        DropboxApi.apiBase = drive.base() + "/dropbox/2";
        DropboxApi.contentBase = drive.base() + "/dropbox/2";
        DropboxApi.tokenUrl = drive.base() + "/oauth2/token";
        // The token exchange the /auth2code route makes.
        HttpRequestData req = new HttpRequestData();
        req.setUrl(DropboxApi.tokenUrl);
        req.setBody("client_id=x&client_secret=y&code=alice&grant_type=authorization_code");
        HttpResponseData token = HttpClient.getInstance().postFromUrl(req);
        JsonObject t = JsonParser.parseString(token.getBody()).getAsJsonObject();
        auth = new CloudUserAuth();
        auth.setCloudTag("dropbox");
        auth.setAccessToken(t.get("access_token").getAsString());
        auth.setRefershToken(t.get("refresh_token").getAsString());
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    private static <T> T await(AtomicReference<T> ref, boolean[] done) {
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue("callback came", done[0]);
        return ref.get();
    }

    private List<FileMetaData> list(String folder) {
        AtomicReference<List<FileMetaData>> ref = new AtomicReference<>();
        boolean[] done = {false};
        PageQuery q = new PageQuery();
        q.setFileId(folder);
        client.pageList(new DropboxList(), auth, q, r -> { ref.set(r); done[0] = true; });
        return await(ref, done);
    }

    private File localFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private CloudRespData upload(File f, String target, int chunk, List<ProgressData> events) {
        UploadRequest up = new UploadRequest();
        up.setSource(f.getPath());
        up.setName(f.getName());
        up.setTarget(target);
        up.setCloudType("dropbox");
        up.setChunkSize(chunk);
        up.setSize(f.length());
        up.setTaskId("t-" + f.getName());
        return client.upload(new DropboxUpload(), auth, up, p -> events.add(copyState(p)));
    }

    private static ProgressData copyState(ProgressData p) {
        ProgressData c = new ProgressData();
        c.setCurrentSize(p.getCurrentSize());
        c.setTaskEnum(p.getTaskEnum());
        return c;
    }

    @Test
    public void browseCreateUploadRenameMoveDownloadDelete() throws Exception {
        AtomicReference<CloudUser> user = new AtomicReference<>();
        boolean[] got = {false};
        client.cloudUser(new DropboxUser(), auth, u -> { user.set(u); got[0] = true; });
        assertEquals("alice@example.com", await(user, got).getCloudUserInfo().getUserAccount());

        AtomicReference<FileMetaViewData> folder = new AtomicReference<>();
        boolean[] made = {false};
        client.createFolder(new DropboxCreate(), auth, "/", "Docs", f -> { folder.set(f); made[0] = true; });
        FileMetaViewData docs = await(folder, made);
        assertTrue(docs.isFolder());
        assertTrue(new File(drive.accountDir("alice"), "Docs").isDirectory());

        // 2500 bytes in 1000-byte chunks: session start, append, finish.
        File local = localFile("a.bin", 2500);
        List<ProgressData> events = new ArrayList<>();
        CloudRespData res = upload(local, "/", 1000, events);
        assertTrue(res.isSuccess());
        assertEquals(2500, res.getFileMetaData().getSize());
        assertEquals(TaskEnum.succeed, events.get(events.size() - 1).getTaskEnum());
        assertArrayEquals(Files.readAllBytes(local.toPath()),
                Files.readAllBytes(new File(drive.accountDir("alice"), "a.bin").toPath()));

        List<FileMetaData> root = list("/");
        assertEquals(2, root.size());
        assertEquals("/", root.get(0).getParentId());

        FileMetaViewData item = new FileMetaViewData();
        item.setFileId("/a.bin");
        item.setName("a.bin");
        item.setParentId("/");
        AtomicReference<FileMetaViewData> renamed = new AtomicReference<>();
        boolean[] rn = {false};
        client.rename(new DropboxRename(), auth, item, "b.bin", r -> { renamed.set(r); rn[0] = true; });
        assertEquals("/b.bin", await(renamed, rn).getFileId());

        AtomicReference<MoveResult> moved = new AtomicReference<>();
        boolean[] mv = {false};
        client.move(new DropboxMove(), auth, Collections.singletonList(item), docs.getFileId(), r -> { moved.set(r); mv[0] = true; });
        assertEquals(1, await(moved, mv).getSuccessCount());
        assertEquals("b.bin", list(docs.getFileId()).get(0).getFileName());

        DownloadRequest down = new DownloadRequest();
        down.setFileId("/Docs/b.bin");
        down.setSavePath(new File(tmp.getRoot(), "got/b.bin").getPath());
        down.setTaskId("d1");
        List<ProgressData> dEvents = new ArrayList<>();
        client.download(new DropboxLoad(), auth, down, p -> dEvents.add(copyState(p)));
        assertEquals(TaskEnum.succeed, dEvents.get(dEvents.size() - 1).getTaskEnum());
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(down.getSavePath()).toPath()));

        AtomicReference<Object> over = new AtomicReference<>();
        boolean[] del = {false};
        FileMetaViewData folderItem = new FileMetaViewData();
        folderItem.setFileId(docs.getFileId());
        folderItem.setFolder(true);
        client.delete(new DropboxDelete(), auth, Collections.singletonList(folderItem), null, r -> del[0] = true);
        await(over, del);
        assertFalse(new File(drive.accountDir("alice"), "Docs").exists());
    }

    @Test
    public void oneChunkUploadIsFinishedAndChunksGoInOrder() throws Exception {
        List<ProgressData> events = new ArrayList<>();
        File small = localFile("small.txt", 300);
        assertTrue(upload(small, "/", 1000, events).isSuccess());
        assertEquals(300, new File(drive.accountDir("alice"), "small.txt").length());

        // An exact multiple of the chunk size: the last full chunk finishes the session.
        events.clear();
        File exact = localFile("exact.bin", 3000);
        assertTrue(upload(exact, "/", 1000, events).isSuccess());
        List<Long> sizes = new ArrayList<>();
        for (ProgressData p : events) sizes.add(p.getCurrentSize());
        assertEquals(java.util.Arrays.asList(1000L, 2000L, 3000L, 3000L), sizes);
        assertArrayEquals(Files.readAllBytes(exact.toPath()),
                Files.readAllBytes(new File(drive.accountDir("alice"), "exact.bin").toPath()));
    }

    @Test
    public void failuresStillEndTheCall() throws Exception {
        // A delete batch with a failing item still completes.
        FileMetaViewData missing = new FileMetaViewData();
        missing.setFileId("/nothing");
        AtomicReference<Object> none = new AtomicReference<>();
        boolean[] del = {false};
        client.delete(new DropboxDelete(), auth, Collections.singletonList(missing), null, r -> del[0] = true);
        await(none, del);

        // Creating a folder that exists gives null, not silence.
        AtomicReference<FileMetaViewData> again = new AtomicReference<>();
        boolean[] made = {false};
        client.createFolder(new DropboxCreate(), auth, "/", "X", f -> made[0] = true);
        await(again, made);
        made[0] = false;
        client.createFolder(new DropboxCreate(), auth, "/", "X", f -> { again.set(f); made[0] = true; });
        assertNull(await(again, made));
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        String old = auth.getAccessToken();
        drive.expireTokens();
        List<FileMetaData> root = list("/");
        assertNotNull(root);
        assertFalse(old.equals(auth.getAccessToken()));

        // Without a refresh token the expired call fails (null list).
        drive.expireTokens();
        auth.setRefershToken(null);
        assertNull(list("/"));
    }
}
