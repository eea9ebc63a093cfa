package com.zenrivio.anydroid.view.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.eventbus.SwitchEventMessage;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.widget.CloudDetailsDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a drive: the cloud tab, CloudAddActivity, the drive's sign-in and the phone's token route;
 * then the drive's row and its details.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAddDriveTest {
    @Rule
    public CloudDrive drive = new CloudDrive();
    @Rule
    public PhoneServer phone = new PhoneServer();

    @Test
    public void addedDriveIsStoredListedAndDetailed() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        LoginManager.getInstance().setLoginState(true);
        // Granted before: the start-up permission request would otherwise stay open and take the
        // fragment's result in its place.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity's third page: switchClick(2).
        EventBus.getDefault().post(new SwitchEventMessage());
        shadowOf(Looper.getMainLooper()).idle();
        View noDrive = main.findViewById(R.id.add_user);
        assertEquals(View.VISIBLE, noDrive.getVisibility());
        noDrive.performClick();

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CloudAddActivity.class.getName(), pick.getComponent().getClassName());
        CloudAddActivity add = Robolectric.buildActivity(CloudAddActivity.class, pick).setup().get();
        RecyclerView kinds = add.findViewById(R.id.cloud_list);
        CloudDrive.tap(kinds, 2);
        assertTrue(add.isFinishing());
        assertEquals("dropbox", shadowOf(add).getResultIntent().getStringExtra("cloudTag"));
        shadowOf(main).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The browser opens the drive's sign-in, which sends it back to the phone's own server.
        Intent browser;
        do {
            browser = shadowOf(main).getNextStartedActivity();
        } while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction()));
        assertTrue(browser.getData().toString().startsWith("https://www.dropbox.com/oauth2/authorize"));
        String redirect = browser.getData().getQueryParameter("redirect_uri");
        assertEquals("http://127.0.0.1:9066/auth2code", redirect);
        HttpURLConnection c = (HttpURLConnection) new URL(redirect + "?code=" + Uri.encode("alice")).openConnection();
        assertEquals(200, c.getResponseCode());

        RecyclerView drives = main.findViewById(R.id.cloud_list);
        CloudDrive.await(() -> drives.getAdapter().getItemCount() == 1, "the drive is listed");
        assertEquals("alice@example.com", CloudAuth2Manager.getInstance().getUsers().get(0).getCloudUserInfo().getUserAccount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.group_no_data).getVisibility());
        View row = drives.getLayoutManager().findViewByPosition(0);
        assertEquals("alice@example.com", ((TextView) row.findViewById(R.id.cloud_account)).getText().toString());

        // The row's details.
        row.findViewById(R.id.cloud_arrow).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof CloudDetailsDialog && details.isShowing());
        assertEquals("Dropbox", ((TextView) details.findViewById(R.id.details_type)).getText().toString());
        assertEquals("alice@example.com", ((TextView) details.findViewById(R.id.details_account)).getText().toString());
    }
}
