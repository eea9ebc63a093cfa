package misavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.cloud.CloudClient;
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
import java.io.FileOutputStream;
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
import misavik.googledrive.GoogleDriveApi;
import misavik.googledrive.GoogleDriveCreate;
import misavik.googledrive.GoogleDriveDelete;
import misavik.googledrive.GoogleDriveList;
import misavik.googledrive.GoogleDriveLoad;
import misavik.googledrive.GoogleDriveMove;
import misavik.googledrive.GoogleDriveRename;
import misavik.googledrive.GoogleDriveUpload;
import misavik.googledrive.GoogleDrvieUser;
import misavik.standin.CloudDriveStandIn;

/** Google Drive operations against the drive stand-in: resumable upload in ranges, paging, folder work. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudDriveStandIn drive;
    private CloudUserAuth auth;

    @Before
    public void setUp() throws Exception {
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        GoogleDriveApi.base = drive.base();
        GoogleDriveApi.tokenUrl = drive.base() + "/oauth2/token";
        HttpRequestData req = new HttpRequestData();
        req.setUrl(GoogleDriveApi.tokenUrl);
        req.setBody("code=bob&grant_type=authorization_code");
        JsonObject t = JsonParser.parseString(HttpClient.getInstance().postFromUrl(req).getBody()).getAsJsonObject();
        auth = new CloudUserAuth();
        auth.setCloudTag("googledrive");
        auth.setAccessToken(t.get("access_token").getAsString());
        auth.setRefershToken(t.get("refresh_token").getAsString());
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    @Test
    public void uploadInRangesThenBrowseMoveRenameDownloadDelete() throws Exception {
        assertEquals("bob@example.com", new GoogleDrvieUser().cloudUser(auth).getCloudUserInfo().getUserAccount());
        FileMetaData folder = new GoogleDriveCreate().createFolder(auth, "/", "Photos").getFileMetaData();
        assertTrue(folder.isFolder());

        byte[] data = new byte[2500];
        new Random(1).nextBytes(data);
        File local = tmp.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(data);
        }
        UploadRequest up = new UploadRequest();
        up.setSource(local.getPath());
        up.setName("p.jpg");
        up.setTarget("/");
        up.setCloudType("googledrive");
        up.setChunkSize(1000);
        up.setTaskId("g1");
        List<TaskEnum> states = new ArrayList<>();
        // The stand-in takes a range only if it follows the bytes already held, so three ranges in order land whole.
        CloudRespData res = new CloudClient().upload(new GoogleDriveUpload(), auth, up, p -> states.add(p.getTaskEnum()));
        assertTrue(res.isSuccess());
        assertEquals(TaskEnum.succeed, states.get(states.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(new File(drive.accountDir("bob"), "p.jpg").toPath()));

        String fileId = res.getFileMetaData().getFileId();
        CloudMoveConfig move = new CloudMoveConfig();
        move.setFileId(fileId);
        move.setFileName("p.jpg");
        move.setFromParantId("/");
        move.setToParentId(folder.getFileId());
        String movedId = new GoogleDriveMove().move(auth, move).getFileMetaData().getFileId();
        String renamedId = new GoogleDriveRename().rename(auth, movedId, "q.jpg", false).getFileMetaData().getFileId();

        PageQuery q = new PageQuery();
        q.setFileId(folder.getFileId());
        List<FileMetaData> inFolder = new GoogleDriveList().pageList(auth, q);
        assertEquals("q.jpg", inFolder.get(0).getFileName());
        assertEquals(folder.getFileId(), inFolder.get(0).getParentId());

        DownloadRequest down = new DownloadRequest();
        down.setFileId(renamedId);
        try (InputStream in = new GoogleDriveLoad().download(auth, down)) {
            byte[] got = new byte[2500];
            int n = 0;
            for (int r; n < got.length && (r = in.read(got, n, got.length - n)) > 0; ) n += r;
            assertArrayEquals(data, got);
        }

        assertTrue(new GoogleDriveDelete().delete(auth, folder.getFileId(), true).isSuccess());
        assertFalse(new File(drive.accountDir("bob"), "Photos").exists());
    }

    @Test
    public void pagesFollowTheNextPageToken() throws Exception {
        drive.pageSize = 2;
        for (String n : new String[]{"a", "b", "c"}) new GoogleDriveCreate().createFolder(auth, "/", n);
        PageQuery q = new PageQuery();
        assertEquals(2, new GoogleDriveList().pageList(auth, q).size());
        assertFalse(q.isPageOver());
        List<FileMetaData> last = new GoogleDriveList().pageList(auth, q);
        assertEquals("c", last.get(0).getFileName());
        assertTrue(q.isPageOver());
        assertNull(q.getNextPageToken());
    }
}
