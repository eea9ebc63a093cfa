package com.zenrivio.anydroid.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.cloud.CloudDrive;
import com.zenrivio.anydroid.view.cloud.CloudFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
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
    public CloudDrive drive = new CloudDrive();
    @Rule
    public PhoneServer phone = new PhoneServer();

    @Before
    public void setUp() {
        CloudAuth2Manager.dropboxAuthorizeUrl = drive.drive.base() + "/oauth2/authorize";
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
        CloudDrive.await(() -> CloudAuth2Manager.getInstance().getUsers().size() == 1, "the account is stored");
        return CloudAuth2Manager.getInstance().getUsers().get(0);
    }

    @Test
    public void expiredTokenIsRefreshedAndKept() throws Exception {
        CloudUser alice = addAlice();
        String before = alice.getCloudUserAuth().getAccessToken();
        drive.drive.expireTokens();

        AtomicReference<Object> listed = new AtomicReference<>();
        CloudClientManager.getInstance().list(alice.getCloudUserAuth(), new PageQuery(), listed::set);
        CloudDrive.await(() -> listed.get() != null, "the listing");
        assertTrue(listed.get() instanceof List);
        String after = CloudAuth2Manager.getInstance().getUsers().get(0).getCloudUserAuth().getAccessToken();
        assertNotEquals(before, after);
    }
}
