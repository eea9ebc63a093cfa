package com.zenrivio.anydroid.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.loginlistener.GoogleSignListener;
import com.zenrivio.anydroid.stub.signin.SignInService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import api.UserInfoApi;
import app.util2.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class BindAccountTest {
    @Rule
    public AccountServerRule account = new AccountServerRule();

    @Test
    public void bindAGoogleSignInThenUnbindIt() throws Exception {
        // Google sign-in answers; the bind screen gets what it returned
        SignInService.googleSignIn("ann@gmail.example", "Ann", new GoogleSignListener() {
            public void googleLoginSuccess() {}
            public void googleLoginFail() {}
            public void googleLogoutSuccess() {}
            public void googleLogoutFail() {}
        });
        SignInService.Account google = SignInService.getAccount("google");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingAccountActivity.class)
                .putExtra("category", "google").putExtra("third_token", google.token)
                .putExtra("nickname", google.nickname).putExtra("email", google.email).putExtra("avatar", google.avatar);
        Activity bind = Robolectric.buildActivity(BindingAccountActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.password)).setText("secret1");
        ((EditText) bind.findViewById(R.id.password_ex)).setText("secret1");
        bind.findViewById(R.id.confirm).performClick();

        assertTrue(bind.isFinishing());
        assertTrue(LoginManager.getInstance().isLoginState());
        assertEquals("google", LoginManager.getInstance().getOauths().get(0).getService());
        assertEquals(google.id, new UserInfoApi().fetchUserInfo(LoginManager.getInstance().getToken()).getOauths().get(0).getOauth_id());

        Intent unbindIntent = new Intent(RuntimeEnvironment.getApplication(), DeBindingAccountActivity.class)
                .putExtra("title", "Google").putExtra("category", "google");
        Activity unbind = Robolectric.buildActivity(DeBindingAccountActivity.class, unbindIntent).setup().get();
        unbind.findViewById(R.id.anydroid_fd_deBinding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        assertTrue(unbind.isFinishing());
        assertTrue(LoginManager.getInstance().getOauths().isEmpty());
        assertEquals("[]", PrefsUtil.getString(unbind, "login_oauth"));
        assertTrue(new UserInfoApi().fetchUserInfo(LoginManager.getInstance().getToken()).getOauths().isEmpty());
    }
}
