package misavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.PageQuery;
import misavik.basicmodel.UploadRequest;
import misavik.pcloud.PcloudApi;
import misavik.pcloud.PcloudCreate;
import misavik.pcloud.PcloudDelete;
import misavik.pcloud.PcloudFileMetaData;
import misavik.pcloud.PcloudList;
import misavik.pcloud.PcloudLoad;
import misavik.pcloud.PcloudMove;
import misavik.pcloud.PcloudRename;
import misavik.pcloud.PcloudUpload;
import misavik.pcloud.PcloudUser;
import misavik.standin.CloudDriveStandIn;

/** pCloud operations against the drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PcloudCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudDriveStandIn drive;
    private CloudUserAuth auth;

    @Before
    public void setUp() throws Exception {
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        PcloudApi.base = drive.base() + "/pcloud";
        HttpRequestData req = new HttpRequestData();
        req.setUrl(drive.base() + "/oauth2/token");
        req.setBody("code=carol");
        auth = new CloudUserAuth();
        auth.setCloudTag("pcloud");
        auth.setAccessToken(JsonParser.parseString(HttpClient.getInstance().postFromUrl(req).getBody())
                .getAsJsonObject().get("access_token").getAsString());
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    private UploadRequest request(File f, String target) {
        UploadRequest up = new UploadRequest();
        up.setSource(f.getPath());
        up.setName(f.getName());
        up.setTarget(target);
        up.setCloudType("pcloud");
        up.setTaskId("p-" + f.getName());
        return up;
    }

    @Test
    public void uploadBrowseRenameMoveDownloadDelete() throws Exception {
        assertEquals("carol@example.com", new PcloudUser().cloudUser(auth).getCloudUserInfo().getUserAccount());
        FileMetaData dir = new PcloudCreate().createFolder(auth, "/", "Music").getFileMetaData();
        File local = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("la la la\r\n--not a boundary".getBytes("UTF-8"));
        }
        CloudRespData up = new PcloudUpload().upload(auth, request(local, "/"), null);
        assertTrue(up.isSuccess());
        String id = up.getFileMetaData().getFileId();
        id = new PcloudRename().rename(auth, id, "tune.mp3", false).getFileMetaData().getFileId();
        CloudMoveConfig mv = new CloudMoveConfig();
        mv.setFileId(id);
        mv.setToParentId(dir.getFileId());
        id = new PcloudMove().move(auth, mv).getFileMetaData().getFileId();
        PageQuery q = new PageQuery();
        q.setFileId(dir.getFileId());
        List<FileMetaData> list = new PcloudList().pageList(auth, q);
        assertEquals("tune.mp3", list.get(0).getFileName());
        assertTrue(q.isPageOver());
        assertTrue(new PcloudFileMetaData().getFileMetaData(auth, null, "/", true).isFolder());

        DownloadRequest down = new DownloadRequest();
        down.setFileId(id);
        down.setSavePath(new File(tmp.getRoot(), "out/tune.mp3").getPath());
        new PcloudLoad().download(auth, down, null);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(down.getSavePath()).toPath()));

        assertTrue(new PcloudDelete().delete(auth, dir.getFileId(), true).isSuccess());
        assertFalse(new File(drive.accountDir("carol"), "Music").exists());
    }

    @Test
    public void refusedUploadEndsFailed() throws Exception {
        File local = tmp.newFile("x.txt");
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        // A port that nothing listens on refuses the upload.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            PcloudApi.base = "http://127.0.0.1:" + closed.getLocalPort() + "/pcloud";
        }
        List<TaskEnum> states = new ArrayList<>();
        CloudRespData res = new PcloudUpload().upload(auth, request(local, "/"), p -> states.add(p.getTaskEnum()));
        assertFalse(res.isSuccess());
        assertEquals(TaskEnum.failed, states.get(states.size() - 1));
    }
}
