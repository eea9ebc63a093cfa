package com.zenrivio.anydroid.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.login.LoginRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The privacy policy and terms links of the sign-up form open in the app's web screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void thePrivacyPolicyOpensInTheWebScreen() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Checked for updates a moment ago, so the start does not ask the version server
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", 0).edit()
                .putLong("checktime", System.currentTimeMillis()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.drawer_layout_content).findViewById(R.id.menu_login).performClick();
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class,
                shadow.getNextStartedActivity()).setup().get();
        login.findViewById(R.id.register).performClick();

        TextView regulation = login.findViewById(R.id.regulation);
        Spanned text = (Spanned) regulation.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(regulation);

        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(GuideWebViewActivity.class.getName(), page.getComponent().getClassName());
        GuideWebViewActivity web = Robolectric.buildActivity(GuideWebViewActivity.class, page).setup().get();
        assertEquals(login.getString(R.string.login_privacy_policy),
                ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(login.getString(R.string.login_privacy_policy_url),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
