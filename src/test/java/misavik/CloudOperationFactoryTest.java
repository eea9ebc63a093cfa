package misavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.FileMetaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import misavik.basicmodel.CloudOperationFactory;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.basicmodel.UploadRequest;
import misavik.iclouddrive.iCloudDriveApi;
import misavik.standin.CloudDriveStandIn;

/** The factory's iCloud Drive operations against the stand-in, and its tags without move or metadata. */
@RunWith(RobolectricTestRunner.class)
public class CloudOperationFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudDriveStandIn drive;

    @Before
    public void setUp() throws Exception {
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        iCloudDriveApi.base = drive.base() + "/icloud/2";
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    @Test
    public void iCloudDriveOperationsFromTheFactory() throws Exception {
        HttpRequestData req = new HttpRequestData();
        req.setUrl(drive.base() + "/oauth2/token");
        req.setBody("code=finn");
        CloudUserAuth auth = new CloudUserAuth();
        auth.setCloudTag("iclouddrive");
        auth.setAccessToken(JsonParser.parseString(HttpClient.getInstance().postFromUrl(req).getBody())
                .getAsJsonObject().get("access_token").getAsString());
        CloudOperationFactory f = new CloudOperationFactory();
        String tag = auth.getCloudTag();
        assertEquals("finn@example.com", f.createCloudUserOp(tag).cloudUser(auth).getCloudUserInfo().getUserAccount());
        FileMetaData dir = f.createCreateFolderOp(tag).createFolder(auth, "/", "Pics").getFileMetaData();
        File local = tmp.newFile("a.png");
        Files.write(local.toPath(), new byte[]{9, 8, 7});
        UploadRequest up = new UploadRequest();
        up.setSource(local.getPath());
        up.setName("a.png");
        up.setTarget(dir.getFileId());
        CloudRespData res = f.createUploadOp(tag).upload(auth, up, null);
        assertTrue(res.isSuccess());
        assertTrue(f.createRenameOp(tag).rename(auth, res.getFileMetaData().getFileId(), "b.png", false).isSuccess());
        PageQuery q = new PageQuery();
        q.setFileId(dir.getFileId());
        List<FileMetaData> list = f.createCloudFileListOp(tag).pageList(auth, q);
        assertEquals("b.png", list.get(0).getFileName());
        assertTrue(f.createDeleteOp(tag).delete(auth, dir.getFileId(), true).isSuccess());
        assertFalse(new File(drive.accountDir("finn"), "Pics").exists());

        assertNull(f.createMoveOp(tag));
        assertNull(f.createFileMetaDataOp(tag));
        assertNull(f.createUploadOp("GoogleDrive"));
    }
}
