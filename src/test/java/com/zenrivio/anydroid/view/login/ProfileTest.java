package com.zenrivio.anydroid.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import api.UserInfoApi;
import app.account.LoginApi;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.LoginReqData;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ProfileTest {
    @Rule
    public AccountServerRule account = new AccountServerRule();

    private PersonalInforActivity profile;

    /** Logs in, opens the profile, taps a row and opens the editor it starts. */
    private <T extends Activity> T editor(int row, Class<T> expected) throws Exception {
        account.logIn("ann@example.com", "secret1");
        profile = Robolectric.buildActivity(PersonalInforActivity.class).setup().get();
        profile.findViewById(row).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static UserInfoData onServer() throws Exception {
        return new UserInfoApi().fetchUserInfo(LoginManager.getInstance().getToken());
    }

    @Test
    public void changeNickname() throws Exception {
        ModifyNickNameActivity screen = editor(R.id.nickname, ModifyNickNameActivity.class);
        ((EditText) screen.findViewById(R.id.input_nickname)).setText("Annie");
        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(R.string.user_infor_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Annie", onServer().getNickname());
        assertEquals("Annie", ((TextView) profile.findViewById(R.id.real_nickname)).getText().toString());
    }

    @Test
    public void changeEmail() throws Exception {
        ModifyEmailActivity screen = editor(R.id.email, ModifyEmailActivity.class);
        ((EditText) screen.findViewById(R.id.input_email)).setText("ann@example.org");
        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(R.string.toast_modify_email_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        LoginReqData req = new LoginReqData();
        req.setEmail("ann@example.org");
        req.setPassword("secret1");
        assertTrue(new LoginApi().login(req).isIs_success());
    }

    @Test
    public void changeCountry() throws Exception {
        ModifyCountryActivity screen = editor(R.id.country, ModifyCountryActivity.class);
        RecyclerView list = screen.findViewById(R.id.locale_list);
        TextView row = list.getChildAt(1).findViewById(R.id.country);
        String country = row.getText().toString();
        ((android.view.View) row.getParent()).performClick();
        assertEquals(country, onServer().getCountry());
        assertEquals(country, ((TextView) profile.findViewById(R.id.real_country)).getText().toString());
    }

    @Test
    public void uploadAvatar() throws Exception {
        account.logIn("ann@example.com", "secret1");
        profile = Robolectric.buildActivity(PersonalInforActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(profile);
        profile.findViewById(R.id.head).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The crop app writes the cropped picture to the "output" file it was given
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        String avatar = onServer().getAvatar();
        assertTrue(avatar, avatar.startsWith(account.server.getBaseUrl() + "/avatars/"));
        assertEquals(avatar, LoginManager.getInstance().getAvatar());

        // Recreated while the crop app was open, the screen has no crop file: its result (request
        // 2) changes nothing.
        Robolectric.buildActivity(PersonalInforActivity.class).setup().get().onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(avatar, onServer().getAvatar());
    }
}
