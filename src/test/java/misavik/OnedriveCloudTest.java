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
import misavik.onedrive.OneDriveUser;
import misavik.onedrive.OnedriveApi;
import misavik.onedrive.OnedriveCreate;
import misavik.onedrive.OnedriveDelete;
import misavik.onedrive.OnedriveList;
import misavik.onedrive.OnedriveLoad;
import misavik.onedrive.OnedriveMove;
import misavik.onedrive.OnedriveRename;
import misavik.onedrive.OnedriveUpload;
import misavik.standin.CloudDriveStandIn;

/** OneDrive operations against the drive stand-in: upload session in ranges, nextLink paging, folder work. */
@RunWith(RobolectricTestRunner.class)
public class OnedriveCloudTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudDriveStandIn drive;
    private CloudUserAuth auth;

    @Before
    public void setUp() throws Exception {
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        OnedriveApi.base = drive.base() + "/graph/v1.0";
        HttpRequestData req = new HttpRequestData();
        req.setUrl(drive.base() + "/oauth2/token");
        req.setBody("code=erin&grant_type=authorization_code");
        auth = new CloudUserAuth();
        auth.setCloudTag("onedrive");
        auth.setAccessToken(JsonParser.parseString(HttpClient.getInstance().postFromUrl(req).getBody())
                .getAsJsonObject().get("access_token").getAsString());
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    @Test
    public void uploadSessionThenFolderWork() throws Exception {
        assertEquals("erin@example.com", new OneDriveUser().cloudUser(auth).getCloudUserInfo().getUserAccount());
        FileMetaData dir = new OnedriveCreate().createFolder(auth, "/", "Docs").getFileMetaData();
        byte[] data = new byte[2500];
        new Random(3).nextBytes(data);
        File local = tmp.newFile("r.pdf");
        Files.write(local.toPath(), data);
        UploadRequest up = new UploadRequest();
        up.setSource(local.getPath());
        up.setName("r.pdf");
        up.setTarget(dir.getFileId());
        up.setCloudType("onedrive");
        up.setChunkSize(1000);
        up.setTaskId("o1");
        List<TaskEnum> states = new ArrayList<>();
        CloudRespData res = new OnedriveUpload().upload(auth, up, p -> states.add(p.getTaskEnum()));
        assertTrue(res.isSuccess());
        assertEquals(TaskEnum.succeed, states.get(states.size() - 1));

        String id = new OnedriveRename().rename(auth, res.getFileMetaData().getFileId(), "s.pdf", false).getFileMetaData().getFileId();
        CloudMoveConfig mv = new CloudMoveConfig();
        mv.setFileId(id);
        mv.setToParentId("/");
        id = new OnedriveMove().move(auth, mv).getFileMetaData().getFileId();

        drive.pageSize = 1;
        PageQuery q = new PageQuery();
        assertEquals("Docs", new OnedriveList().pageList(auth, q).get(0).getFileName());
        assertFalse(q.isPageOver());
        assertEquals("s.pdf", new OnedriveList().pageList(auth, q).get(0).getFileName());
        assertTrue(q.isPageOver());

        DownloadRequest down = new DownloadRequest();
        down.setFileId(id);
        down.setSavePath(new File(tmp.getRoot(), "dl/s.pdf").getPath());
        new OnedriveLoad().download(auth, down, null);
        assertArrayEquals(data, Files.readAllBytes(new File(down.getSavePath()).toPath()));

        assertTrue(new OnedriveDelete().delete(auth, dir.getFileId(), true).isSuccess());
        assertFalse(new File(drive.accountDir("erin"), "Docs").exists());
    }
}
