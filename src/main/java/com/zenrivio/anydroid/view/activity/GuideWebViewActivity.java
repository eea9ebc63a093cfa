/*
 * Shows a web page from the launching intent inside a WebView, with a title bar, a progress bar, a
 * return button, and a swap to an empty view when the page fails. onCreate reads the "URL" and
 * "TITLE" extras. It then binds the views, configures the WebView, loads the URL and wires the
 * return button, in that order. Network images stay blocked until the first page finishes. A
 * main-frame 404 or 500, or a page title that reads as an error, shows rs_empty in place of
 * layout_net. The reload button loads the stored URL again.
 */
package com.zenrivio.anydroid.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;

import log.Logger;

public class GuideWebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getName();
    private WebView webView;
    /**
     * Both are filled from intent extras in onCreate before findView runs, since findView puts
     * titleName on screen straight away.
     */
    private String url, titleName;
    private ProgressBar progressBar;
    private TextView title;
    private ImageButton ibReturn;

    /**
     * Needs setContentView to have run first, or every lookup returns null and the setText call
     * throws.
     */
    private void findView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        title =findViewById(R.id.tv_title);
        title.setText(titleName);
        ibReturn = findViewById(R.id.ibReturn);

    }
    /**
     * Uses webView, progressBar and ibReturn, so findView must run before this method.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Fixes text scaling at 100 percent.
        settings.setTextZoom(100);
        // Images are blocked until the page has finished loading
        settings.setBlockNetworkImage(true);
        // Open JavaScript
        settings.setJavaScriptEnabled(true);
        // Use localStorage
        settings.setDomStorageEnabled(true);
        // Display zoom function
        settings.setBuiltInZoomControls(true);
        // The sudden zoom control displayed when the scaling ratio is enlarged
        settings.setDisplayZoomControls(false);
        // Automatically adapt the screen and completely display the web page
        settings.setUseWideViewPort(true);
        // Zoom so that the load of the webpage fits to the screen
        settings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Unblocking images here lets images load only after the page text is complete;
                // the captured settings object is the same one configured above.
                progressBar.setVisibility(View.GONE);
                settings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The return button is shown on every page start, so it stays hidden until the
                // first load begins.
                progressBar.setVisibility(View.VISIBLE);
                ibReturn.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("http://")||url.contains("https://")){
                }

                // Every link navigation is loaded into this same WebView, and returning true stops
                // the default handling of the URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Covers network-level failures such as no connection; the user gets a toast and
                // the return button so the screen can still be left.
                Logger.d(TAG, "webView loadUrl failed:"+failingUrl);
                ibReturn.setVisibility(View.VISIBLE);
                Toast.makeText(GuideWebViewActivity.this,"fail",Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // A failed image or other sub-resource leaves the page as it is.
                if (!request.isForMainFrame()) {
                    return;
                }
                int code = errorResponse.getStatusCode();
                // Only 404 and 500 show the empty view; any other status, for example 403, keeps
                // layout_net visible.
                if (404 == code || 500 == code) {
                    findViewById(R.id.rs_empty).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_net).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rs_empty).setVisibility(View.GONE);
                    findViewById(R.id.layout_net).setVisibility(View.VISIBLE);
                }
            }
        });
        // Downloads are not saved here; the URL is handed to an outside app through a browsable
        // ACTION_VIEW intent.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and drives the bar, which onPageFinished hides.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // This is a substring test, so any title containing one of these phrases, for
                // example "Server Error", counts as a failed page.
                if (title.contains("404") || title.contains("500") || title.contains("Error")
                        || title.contains("找不到网页") || title.contains("网页无法打开")
                        || title.contains("Página web no disponible") || title.contains("Webseite nicht verfügbar")
                        || title.contains("ウェブページへのアクセス不可") || title.contains("Webpage not available")) {
                    findViewById(R.id.rs_empty).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_net).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rs_empty).setVisibility(View.GONE);
                    findViewById(R.id.layout_net).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.tv_reload).setOnClickListener(v -> {
            try {
                // This reloads the URL from the launching intent, not whatever page the user
                // navigated to.
                webView.loadUrl(url);
            } catch (Exception e) {
                Logger.d(TAG, "webView loadUrl failed:"+e.getMessage());
            }
        });


    }
    private void setListenner(){
        ibReturn.setOnClickListener(
                v ->onKeyDown(KeyEvent.KEYCODE_BACK,null)
        );
    }

    private void webViewLoadUrl() {
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            Logger.d(TAG, "webView loadUrl failed:"+e.getMessage());
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_web_view);
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("URL");
        titleName=bundle.getString("TITLE");
        findView();
        initWebView();
        webViewLoadUrl();
        setListenner();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Replacing the content with an empty document stops the current page before the view
            // is taken apart.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            webView.setTag(null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Clearing the field makes a second onDestroy pass skip this block.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once rather than stepping back through WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }
}
