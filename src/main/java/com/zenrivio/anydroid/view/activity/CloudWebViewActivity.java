/*
 * Loads the URL given as the launching intent's data into an AgentWeb view that fills the layout
 * container, and after each page finishes it injects a script that rewrites element text. Links
 * with http or https schemes load in the same view. Any other scheme is handed to the system as an
 * ACTION_VIEW intent, after which cookies are cleared and the screen closes. The activity
 * registers with EventBus and finishes when a CloudToken event arrives; onDestroy clears cookies
 * and history, tears down the web view and unregisters.
 */
package com.zenrivio.anydroid.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.protocol.response.cloud.CloudToken;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class CloudWebViewActivity extends BaseActivity {

    private AgentWeb mAgentWeb;

    /**
     * Removes all cookies, logging the boolean result, then closes the activity; createInstance is
     * called before CookieManager is used.
     */
    private void clearCloudDrive() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookies(value -> Logger.debug(getClass(), value.toString()));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cloudwebview);
        findViewById(R.id.btn_menu_back).setOnClickListener(v -> {
            finish();
        });
        // In the layout params, -1 is MATCH_PARENT for both width and height. The intent's data
        // must be non-null when go is reached, since toString is called on it.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.ll_h5Layout), new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(Color.parseColor("#27A1FF"))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // The script replaces every occurrence of replaceKey with replacement in
                        // each element's innerHTML, using a global regex; an element that throws
                        // is skipped by the empty catch.
                        String replaceKey="AnyTrans";
                        String replacement="AnyDroid";

                        StringBuilder jsTemplateBuilder = new StringBuilder();
                        jsTemplateBuilder.append("javascript:function replaceAnytrans(){var arr=document.getElementsByTagName(\"*\");\n").
                                append("for(var t in arr){\n").
                                append("\ttry{\n").
                                append("\t\tvar text=arr[t].innerHTML.replace(/").
                                append(replaceKey).
                                append("/g,'").
                                append(replacement).
                                append("');\n").
                                append("\t\tconsole.log(text);\n").
                                append("\t\tarr[t].innerHTML=text;\n").
                                append("    }catch(error){\n").
                                append("\t\t\n").
                                append("\t}\n").
                                append("}}replaceAnytrans();");

                        // Loading a javascript: URL runs the script in the current page instead of
                        // navigating away.
                        view.loadUrl(jsTemplateBuilder.toString());

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                        String url = "";
                        // On API levels below LOLLIPOP, the request's own toString is used as the
                        // URL.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            url = request.getUrl().toString();
                        } else {
                            url = request.toString();
                        }

                        // A non-web scheme goes to another app. If no activity can handle it,
                        // startActivity throws, and the empty catch leaves the page open and the
                        // cookies untouched.
                        if (!(url.startsWith("http://") || url.startsWith("https://"))) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                clearCloudDrive();
                            } catch (Exception e) {
                            }

                        } else {
                            view.loadUrl(url);
                        }

                        // Returning true tells the WebView that this client handled every
                        // navigation, because http(s) URLs were loaded explicitly above.
                        return true;
                    }
                })
                .createAgentWeb()
                .ready()
                .go(getIntent().getData().toString());

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        // The same cookie wipe as clearCloudDrive, but without finish, so cookies do not outlive
        // the screen.
        CookieManager.getInstance().removeAllCookies(value -> Logger.debug(getClass(), value.toString()));
        mAgentWeb.getWebCreator().getWebView().clearHistory();
        mAgentWeb.getWebLifeCycle().onDestroy();
        // The check avoids unregistering a subscriber that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudToken result) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; only keys it does not consume reach the default handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web lifecycle is paused before super.onPause, and resumed before super.onResume
        // below.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
