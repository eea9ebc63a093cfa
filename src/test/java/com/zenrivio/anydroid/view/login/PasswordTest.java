package com.zenrivio.anydroid.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.stub.signin.SignInService;
import com.zenrivio.anydroid.loginlistener.GoogleSignListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.account.BindAccountApi;
import app.account.LoginApi;
import welbezo.bean.LoginReqData;
import welbezo.bean.RegisterReqData;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PasswordTest {
    @Rule
    public AccountServerRule account = new AccountServerRule();

    /** Opens the profile, taps the password row and opens the screen it starts. */
    private static <T extends Activity> T passwordScreen(Class<T> expected) {
        Activity profile = Robolectric.buildActivity(PersonalInforActivity.class).setup().get();
        profile.findViewById(R.id.psw).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean canLogIn(String email, String password) throws Exception {
        LoginReqData req = new LoginReqData();
        req.setEmail(email);
        req.setPassword(password);
        return new LoginApi().login(req).isIs_success();
    }

    private static void changePassword(Activity screen, String old, String password, String again) {
        fill(screen, R.id.input_oldpsssword, old);
        fill(screen, R.id.input_newpassword, password);
        fill(screen, R.id.input_newpasswordc, again);
        screen.findViewById(R.id.done).performClick();
    }

    @Test
    public void changePasswordThenLogInAgain() throws Exception {
        account.logIn("ann@example.com", "secret1");
        ModifyPasswordActivity screen = passwordScreen(ModifyPasswordActivity.class);
        changePassword(screen, "secret1", "better2", "better2");
        assertEquals(screen.getString(R.string.modify_psw_success), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoginState());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(canLogIn("ann@example.com", "better2"));
        assertFalse(canLogIn("ann@example.com", "secret1"));
    }

    @Test
    public void changePasswordShowsWhyItFailed() throws Exception {
        account.logIn("ann@example.com", "secret1");
        ModifyPasswordActivity screen = passwordScreen(ModifyPasswordActivity.class);
        TextView error = screen.findViewById(R.id.modify_error);
        changePassword(screen, "secret1", "", "");
        assertEquals(screen.getString(R.string.input_new_password_please), error.getText().toString());
        changePassword(screen, "secret1", "short", "short");
        assertEquals(screen.getString(R.string.password_less_six), ShadowToast.getTextOfLatestToast());
        changePassword(screen, "secret1", "better2", "better3");
        assertEquals(screen.getString(R.string.error_password_not_same), error.getText().toString());
        changePassword(screen, "secret1", "secret1", "secret1");
        assertEquals(screen.getString(R.string.modify_psw_old_new_same), error.getText().toString());
        // 422 from the server for a wrong current password
        changePassword(screen, "wrong11", "better2", "better2");
        assertEquals(screen.getString(R.string.password_incorrect), error.getText().toString());
        assertTrue(LoginManager.getInstance().isLoginState());
        assertTrue(canLogIn("ann@example.com", "secret1"));
    }

    @Test
    public void setAPasswordForAnAccountWithoutOne() throws Exception {
        // An account made by linking a Google sign-in without a password ("skip")
        SignInService.googleSignIn("ann@gmail.example", "Ann", new GoogleSignListener() {
            public void googleLoginSuccess() {}
            public void googleLoginFail() {}
            public void googleLogoutSuccess() {}
            public void googleLogoutFail() {}
        });
        RegisterReqData req = new RegisterReqData();
        req.setEmail("ann@gmail.example");
        req.setService("google");
        req.setToken(SignInService.getAccount("google").token);
        LoginManager.getInstance().savaLoginState(RuntimeEnvironment.getApplication(), new BindAccountApi().bindAccount(req));

        SetPasswordActivity screen = passwordScreen(SetPasswordActivity.class);
        fill(screen, R.id.new_psw1, "first1");
        fill(screen, R.id.new_psw2, "first1");
        screen.findViewById(R.id.modify_psw_done).performClick();
        assertEquals(screen.getString(R.string.modyfy_success), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoginState());
        assertTrue(canLogIn("ann@gmail.example", "first1"));
    }
}
