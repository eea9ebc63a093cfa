package com.zenrivio.anydroid.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.backup.BackupManager;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.view.cloud.CloudAddActivity;
import com.zenrivio.anydroid.view.cloud.CloudDrive;
import com.zenrivio.anydroid.view.login.LoginManager;

import java.io.File;
import java.time.Duration;

import com.google.gson.JsonObject;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.protocol.response.cloud.CloudToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.googledrive.GoogleDriveApi;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;
import welbezo.basicmodel.LoginResult;

/** The settings screen, opened from the drawer: its items change what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public CloudDrive drive = new CloudDrive();

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        // A check made just now keeps the start-up update check from asking the version server.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
    }

    private static CloudUser user(String tag, String account) {
        CloudUserAuth auth = new CloudUserAuth();
        auth.setCloudTag(tag);
        auth.setAccessToken("a-" + account);
        CloudUserInfo info = new CloudUserInfo();
        info.setCloudTag(tag);
        info.setUserAccount(account);
        CloudUser user = new CloudUser();
        user.setCloudUserAuth(auth);
        user.setCloudUserInfo(info);
        return user;
    }

    /** The drawer's settings item, as the user reaches it. */
    private static Activity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        main.findViewById(R.id.drawer_layout_content).findViewById(R.id.more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The switch settles on its state after its first layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return settings;
    }

    @Test
    public void itemsChangeWhatTheAppReads() throws Exception {
        LoginResult login = new LoginResult();
        login.setIs_success(true);
        login.setEmail("ann@example.com");
        login.setToken("t");
        LoginManager.getInstance().savaLoginState(RuntimeEnvironment.getApplication(), login);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.bin");
        assertTrue(cached.createNewFile());
        Activity settings = openSettings();

        // The new-photo prompt switch: off, then on again.
        assertFalse(BackupManager.getInstance().getNeverNoShowNewPhoto(settings));
        settings.findViewById(R.id.new_photo_backup).performClick();
        assertTrue(BackupManager.getInstance().getNeverNoShowNewPhoto(settings));
        settings.findViewById(R.id.new_photo_backup_switch).performClick();
        assertFalse(BackupManager.getInstance().getNeverNoShowNewPhoto(settings));

        settings.findViewById(R.id.clear_cache).performClick();
        assertFalse(cached.exists());

        settings.findViewById(R.id.exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(LoginManager.getInstance().isLoginState());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("common_config", Context.MODE_PRIVATE).contains("login_state"));

        settings.findViewById(R.id.about).performClick();
        assertEquals("com.zenrivio.anydroid.view.about.AboutActivity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.feedback).performClick();
        assertEquals("mailto:" + settings.getString(R.string.support_zenrivio), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.bbs).performClick();
        assertEquals(settings.getString(R.string.more_forum_link), shadowOf(settings).getNextStartedActivity().getStringExtra("URL"));
        settings.findViewById(R.id.recommend_anytrans).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.more_tv_sharelink), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theChosenDriveBecomesTheBackupDrive() {
        CloudAuth2Manager.getInstance().addOrUpdate(user("dropbox", "ann@example.com"));
        CloudAuth2Manager.getInstance().addOrUpdate(user("box", "bob@example.com"));
        Activity settings = openSettings();
        TextView account = settings.findViewById(R.id.account);
        assertEquals("ann@example.com", account.getText().toString());

        settings.findViewById(R.id.backup_layout).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(SelectBackUpCloudActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.cloud_list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(select.isFinishing());
        shadowOf(settings).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals("bob@example.com", account.getText().toString());
        CloudUser chosen = BackupManager.getInstance().getSortAndSelectCloud(settings).get(0);
        assertEquals("box", chosen.getCloudUserInfo().getCloudTag());
        assertTrue(SavePreference.getStr(settings, "last_time_select_cloud").contains("bob@example.com"));
    }

    @Test
    public void aDriveAddedWhileChoosingKeepsItsRefreshToken() throws Exception {
        // The token the /auth2code route gets from the drive and posts.
        JsonObject t = CloudDrive.token("carol");
        CloudToken token = new CloudToken();
        token.setCloudTag("dropbox");
        token.setAccess_token(t.get("access_token").getAsString());
        token.setRefresh_token(t.get("refresh_token").getAsString());

        Robolectric.buildActivity(SelectBackUpCloudActivity.class).setup();
        EventBusSendMsg.post(token);
        CloudDrive.await(() -> !CloudAuth2Manager.getInstance().getUsers().isEmpty(), "the account is stored");
        CloudUser added = CloudAuth2Manager.getInstance().getUsers().get(0);
        assertEquals("carol@example.com", added.getCloudUserInfo().getUserAccount());
        assertEquals(token.getRefresh_token(), added.getCloudUserAuth().getRefershToken());
    }

    @Test
    public void googleDriveSignsInThroughAppAuthAndIsListed() throws Exception {
        GoogleDriveApi.base = drive.drive.base();
        GoogleDriveApi.tokenUrl = drive.drive.base() + "/oauth2/token";
        LoginManager.getInstance().setLoginState(true);
        // The phone's browser, which AppAuth looks for.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("00")};
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, "org.example.browser.Browser");
        packages.addActivityIfNotPresent(page);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(page, web);

        // Settings' backup account, its add item, then Google Drive.
        Activity select = Robolectric.buildActivity(SelectBackUpCloudActivity.class).setup().get();
        ListView list = select.findViewById(R.id.cloud_list_view);
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        CloudAddActivity add = Robolectric.buildActivity(CloudAddActivity.class, pick).setup().get();
        CloudDrive.tap(add.findViewById(R.id.cloud_list), 0);
        shadowOf(select).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // AppAuth opens the browser; the sign-in sends it back to the app with a code.
        Intent signIn = shadowOf(select).getNextStartedActivityForResult().intent;
        ActivityController<AuthorizationManagementActivity> appAuth = Robolectric.buildActivity(AuthorizationManagementActivity.class, signIn).setup();
        Uri signInPage = shadowOf(appAuth.get()).getNextStartedActivity().getData();
        assertTrue(signInPage.toString().startsWith(CloudAuth2Manager.googleAuthorizeUrl));
        Uri redirect = Uri.parse(CloudAuth2Manager.appAuthRedirect + "?code=dave&state=" + signInPage.getQueryParameter("state"));
        RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create().get();
        appAuth.pause().stop().newIntent(shadowOf(receiver).getNextStartedActivity()).restart().start().resume();
        assertTrue(appAuth.get().isFinishing());
        shadowOf(select).receiveResult(signIn, shadowOf(appAuth.get()).getResultCode(), shadowOf(appAuth.get()).getResultIntent());

        // The code is traded for tokens at the drive, and the account is listed.
        CloudDrive.await(() -> !CloudAuth2Manager.getInstance().getUsers().isEmpty(), "the account is stored");
        assertEquals("googledrive", CloudAuth2Manager.getInstance().getUsers().get(0).getCloudUserInfo().getCloudTag());
        assertEquals(2, list.getCount());
    }
}
