package com.zenrivio.anydroid.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AccountMailTest {
    @Rule
    public AccountServerRule account = new AccountServerRule();

    private static Activity forgetPasswordScreen() {
        Activity login = Robolectric.buildActivity(LoginRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class)).setup().get();
        login.findViewById(R.id.forget_psw).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
    }

    private static void send(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.send_email).performClick();
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        account.signUp("ann@example.com", "secret1");
        Activity screen = forgetPasswordScreen();
        send(screen, "ann@example.com");
        assertEquals(screen.getString(R.string.reset_email_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("reset:ann@example.com"), account.server.sentMails());
    }

    @Test
    public void forgotPasswordRejectsBadOrUnknownEmail() {
        Activity screen = forgetPasswordScreen();
        send(screen, "ann.example.com");
        assertEquals(screen.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.email_error).getVisibility());
        send(screen, "nobody@example.com");
        assertEquals(screen.getString(R.string.reset_email_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(account.server.sentMails().isEmpty());
    }

    @Test
    public void resendActivationMail() throws Exception {
        account.logIn("ann@example.com", "secret1");
        // The drawer shows the account as not verified; a tap on that line resends the mail
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerLayoutContent drawer = new DrawerLayoutContent(activity);
        TextView notVerified = drawer.findViewById(R.id.title3);
        assertEquals(activity.getString(R.string.user_no_verification), notVerified.getText().toString());
        notVerified.performClick();
        View shown = ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.account_verification_sent), ((TextView) shown).getText().toString());
        assertEquals(Collections.singletonList("activation:ann@example.com"), account.server.sentMails());
    }
}
