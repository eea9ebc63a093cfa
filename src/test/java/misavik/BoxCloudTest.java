package misavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.PageQuery;
import misavik.basicmodel.UploadRequest;
import misavik.box.BoxApi;
import misavik.box.BoxCreate;
import misavik.box.BoxDelete;
import misavik.box.BoxList;
import misavik.box.BoxLoad;
import misavik.box.BoxMove;
import misavik.box.BoxRename;
import misavik.box.BoxUpload;
import misavik.box.BoxUser;
import misavik.standin.CloudDriveStandIn;

/** Box operations against the drive stand-in: form upload, session upload with per-part Digest, folder work. */
@RunWith(RobolectricTestRunner.class)
public class BoxCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudDriveStandIn drive;
    private CloudUserAuth auth;
    private final long threshold = BoxApi.sessionThreshold;

    @Before
    public void setUp() throws Exception {
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        BoxApi.base = drive.base() + "/box/2.0";
        BoxApi.uploadBase = drive.base() + "/box-upload/2.0";
        HttpRequestData req = new HttpRequestData();
        req.setUrl(drive.base() + "/oauth2/token");
        req.setBody("code=dave&grant_type=authorization_code");
        auth = new CloudUserAuth();
        auth.setCloudTag("box");
        auth.setAccessToken(JsonParser.parseString(HttpClient.getInstance().postFromUrl(req).getBody())
                .getAsJsonObject().get("access_token").getAsString());
    }

    @After
    public void tearDown() {
        BoxApi.sessionThreshold = threshold;
        drive.stop();
    }

    private CloudRespData upload(File f, String target, List<TaskEnum> states) throws Exception {
        UploadRequest up = new UploadRequest();
        up.setSource(f.getPath());
        up.setName(f.getName());
        up.setTarget(target);
        up.setCloudType("box");
        up.setTaskId("b-" + f.getName());
        return new BoxUpload().upload(auth, up, p -> states.add(p.getTaskEnum()));
    }

    private File local(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void formAndSessionUploadsThenFolderWork() throws Exception {
        assertEquals("dave@example.com", new BoxUser().cloudUser(auth).getCloudUserInfo().getUserAccount());
        FileMetaData dir = new BoxCreate().createFolder(auth, "/", "Work").getFileMetaData();

        File small = local("note.txt", 120);
        assertTrue(upload(small, dir.getFileId(), new ArrayList<>()).isSuccess());

        // The stand-in refuses a part whose Digest is not "sha=<base64 sha1>" or whose range does not follow.
        BoxApi.sessionThreshold = 0;
        drive.boxPartSize = 1000;
        File big = local("big.bin", 2500);
        List<TaskEnum> states = new ArrayList<>();
        CloudRespData res = upload(big, "/", states);
        assertTrue(res.isSuccess());
        assertEquals(TaskEnum.succeed, states.get(states.size() - 1));
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(drive.accountDir("dave"), "big.bin").toPath()));

        CloudMoveConfig mv = new CloudMoveConfig();
        mv.setFileId(res.getFileMetaData().getFileId());
        mv.setToParentId(dir.getFileId());
        String id = new BoxMove().move(auth, mv).getFileMetaData().getFileId();
        id = new BoxRename().rename(auth, id, "big2.bin", false).getFileMetaData().getFileId();

        drive.pageSize = 1;
        PageQuery q = new PageQuery();
        q.setFileId(dir.getFileId());
        assertEquals("big2.bin", new BoxList().pageList(auth, q).get(0).getFileName());
        assertFalse(q.isPageOver());
        assertEquals("note.txt", new BoxList().pageList(auth, q).get(0).getFileName());
        assertTrue(q.isPageOver());

        DownloadRequest down = new DownloadRequest();
        down.setFileId(id);
        try (InputStream in = new BoxLoad().download(auth, down)) {
            assertArrayEquals(Files.readAllBytes(big.toPath()), readAll(in));
        }
        assertTrue(new BoxDelete().delete(auth, dir.getFileId(), true).isSuccess());
        assertFalse(new File(drive.accountDir("dave"), "Work").exists());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
