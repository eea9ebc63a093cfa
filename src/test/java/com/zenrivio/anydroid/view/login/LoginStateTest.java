package com.zenrivio.anydroid.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.widget.DrawerLayoutContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util2.PrefsUtil;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import welbezo.basicmodel.LoginResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoginStateTest {
    @Rule
    public AccountServerRule account = new AccountServerRule();

    @Test
    public void logOutFromTheProfile() throws Exception {
        account.logIn("ann@example.com", "secret1");
        Activity profile = Robolectric.buildActivity(PersonalInforActivity.class).setup().get();
        profile.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.confirm);
        assertEquals(profile.getString(R.string.logout), confirm.getText().toString());
        confirm.performClick();
        assertEquals(profile.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertFalse(LoginManager.getInstance().isLoginState());
        assertFalse(PrefsUtil.getBoolean(profile, "login_state"));
        assertEquals("", PrefsUtil.getString(profile, "login_token"));
    }

    @Test
    public void theDrawerLogsOutWhenTheTokenHasExpired() throws Exception {
        LoginResult stale = account.logIn("ann@example.com", "secret1");
        stale.setToken("expired-token");
        LoginManager.getInstance().savaLoginState(RuntimeEnvironment.getApplication(), stale);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's answer reaches the drawer through the main looper, after it is built
        RxAndroidPlugins.reset();
        DrawerLayoutContent drawer = new DrawerLayoutContent(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.token_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoginState());
        assertFalse(PrefsUtil.getBoolean(host, "login_state"));
        assertEquals(host.getString(R.string.please_login_register), ((TextView) drawer.findViewById(R.id.title2)).getText().toString());
    }

    @Test
    public void refreshingWithAnExpiredTokenLogsOut() throws Exception {
        LoginResult stale = account.logIn("ann@example.com", "secret1");
        stale.setToken("expired-token");
        LoginManager.getInstance().savaLoginState(RuntimeEnvironment.getApplication(), stale);
        Activity screen = Robolectric.buildActivity(DeBindingAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeBindingAccountActivity.class)
                        .putExtra("title", "Google").putExtra("category", "google")).setup().get();
        screen.findViewById(R.id.refresh).performClick();
        assertEquals(screen.getString(R.string.anydroid_except_21), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoginState());
        assertFalse(PrefsUtil.getBoolean(screen, "login_state"));
    }

    @Test
    public void theLoginSurvivesARestartAndTheDrawerShowsTheUser() throws Exception {
        account.logIn("ann@example.com", "secret1");
        String token = LoginManager.getInstance().getToken();
        // A new process: nothing in memory, then the application starts again
        LoginManager.getInstance().setLoginState(false);
        LoginManager.getInstance().setEmail(null);
        LoginManager.getInstance().setToken(null);
        LoginManager.getInstance().setOauths(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(LoginManager.getInstance().isLoginState());
        assertEquals("ann@example.com", LoginManager.getInstance().getEmail());
        assertEquals(token, LoginManager.getInstance().getToken());
        assertTrue(LoginManager.getInstance().getOauths().isEmpty());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerLayoutContent drawer = new DrawerLayoutContent(host);
        assertEquals("ann", ((TextView) drawer.findViewById(R.id.title1)).getText().toString());
        assertEquals("ann@example.com", ((TextView) drawer.findViewById(R.id.title2)).getText().toString());
    }
}
