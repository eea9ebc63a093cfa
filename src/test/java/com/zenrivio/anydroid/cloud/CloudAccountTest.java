package com.zenrivio.anydroid.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.cloud.CloudFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;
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
 * Adding a Dropbox account: the browser goes to the drive's sign-in with the phone's own token
 * route as redirect; the route trades the code with the drive (its stand-in) and the cloud tab
 * stores and lists the account. Then an expired token is refreshed and kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CloudAccountTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public PhoneServer phone = new PhoneServer();
    private CloudDriveStandIn drive;

    @Before
    public void setUp() throws Exception {
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        DropboxApi.apiBase = drive.base() + "/dropbox/2";
        DropboxApi.contentBase = drive.base() + "/dropbox/2";
        DropboxApi.tokenUrl = drive.base() + "/oauth2/token";
        CloudAuth2Manager.dropboxAuthorizeUrl = drive.base() + "/oauth2/authorize";
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("came in time", done.getAsBoolean());
    }

    private CloudUser addAlice() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CloudFragment tab = new CloudFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        CloudAuth2Manager.getInstance().auth("dropbox", tab);
        Uri signIn = shadowOf(host).getNextStartedActivity().getData();
        assertTrue(signIn.toString().startsWith(CloudAuth2Manager.dropboxAuthorizeUrl));
        String redirect = signIn.getQueryParameter("redirect_uri");
        assertEquals("http://127.0.0.1:9066/auth2code", redirect);

        // The drive's sign-in sends the browser back to the redirect with a code (it names the account).
        assertEquals(200, PhoneServer.get(Uri.parse(redirect).getPath() + "?code=alice").code);
        until(() -> CloudAuth2Manager.getInstance().getUsers().size() == 1);
        return CloudAuth2Manager.getInstance().getUsers().get(0);
    }

    @Test
    public void expiredTokenIsRefreshedAndKept() throws Exception {
        CloudUser alice = addAlice();
        String before = alice.getCloudUserAuth().getAccessToken();
        drive.expireTokens();

        AtomicReference<Object> listed = new AtomicReference<>();
        CloudClientManager.getInstance().list(alice.getCloudUserAuth(), new PageQuery(), listed::set);
        until(() -> listed.get() != null);
        assertTrue(listed.get() instanceof List);
        String after = CloudAuth2Manager.getInstance().getUsers().get(0).getCloudUserAuth().getAccessToken();
        assertNotEquals(before, after);
    }
}
