package com.zenrivio.anydroid.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.util2.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RegisterLoginTest {
    @Rule
    public AccountServerRule account = new AccountServerRule();

    private static Activity open(boolean register) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class);
        if (register) intent.putExtra("category", "register");
        return Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
    }

    private static void login(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login).performClick();
    }

    private static void register(Activity screen, String email, String password, String again) {
        ((EditText) screen.findViewById(R.id.email_register)).setText(email);
        ((EditText) screen.findViewById(R.id.psw_register)).setText(password);
        ((EditText) screen.findViewById(R.id.psw_ex_register)).setText(again);
        screen.findViewById(R.id.register).performClick();
    }

    @Test
    public void registerThenLogIn() {
        Activity screen = open(true);
        register(screen, "ann@example.com", "secret1", "secret1");
        assertTrue(screen.isFinishing());
        assertTrue(LoginManager.getInstance().isLoginState());
        assertTrue(PrefsUtil.getBoolean(screen, "login_state"));

        LoginManager.getInstance().removeLoginState(screen);
        screen = open(false);
        login(screen, "ann@example.com", "secret1");
        assertEquals(screen.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("ann@example.com", LoginManager.getInstance().getEmail());
        assertEquals(LoginManager.getInstance().getToken(), PrefsUtil.getString(screen, "login_token"));
    }

    @Test
    public void loginShowsWhyItFailed() throws Exception {
        account.signUp("ann@example.com", "secret1");
        Activity screen = open(false);
        login(screen, "ann@example.com", "");
        assertEquals(screen.getString(R.string.enter_email_and_password), ShadowToast.getTextOfLatestToast());
        login(screen, "ann@example", "secret1");
        assertEquals(screen.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        login(screen, "ann@example.com", "wrong12");
        assertEquals(screen.getString(R.string.login_wrong_credentials), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(LoginManager.getInstance().isLoginState());
    }

    @Test
    public void registerShowsWhyItFailed() throws Exception {
        account.signUp("ann@example.com", "secret1");
        Activity screen = open(true);
        register(screen, "bob@example.com", "", "");
        assertEquals(screen.getString(R.string.nick_hint), ShadowToast.getTextOfLatestToast());
        register(screen, "bob.example.com", "secret1", "secret1");
        assertEquals(screen.getString(R.string.login_email_hint), ShadowToast.getTextOfLatestToast());
        register(screen, "bob@example.com", "abc12", "abc12");
        assertEquals(screen.getString(R.string.psw_too_simple), ShadowToast.getTextOfLatestToast());
        register(screen, "bob@example.com", "secret1", "secret2");
        assertEquals(screen.getString(R.string.new_psw_different), ShadowToast.getTextOfLatestToast());
        // 422 from the server: its message for the email is shown
        register(screen, "ann@example.com", "secret1", "secret1");
        assertEquals("The email has already been taken.", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoginState());
    }
}
