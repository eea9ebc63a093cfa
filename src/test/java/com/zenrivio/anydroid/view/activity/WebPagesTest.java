package com.zenrivio.anydroid.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.login.LoginRegisterActivity;

import java.util.Collections;
import java.util.Map;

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
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(login.getString(R.string.login_privacy_policy_url), shadowOf(webView).getLastLoadedUrl());

        // A missing picture leaves the page shown; a missing page shows the error view.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedHttpError(webView, request(false), new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_net).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.rs_empty).getVisibility());
        client.onReceivedHttpError(webView, request(true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, web.findViewById(R.id.rs_empty).getVisibility());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(mainFrame ? "https://example.com/page" : "https://example.com/logo.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
