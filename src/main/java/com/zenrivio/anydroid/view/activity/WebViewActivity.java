package com.zenrivio.anydroid.view.activity;

/**
 * The app's web screen for a page given by the "URL" extra (WebViewUtil.open). It is the guide web
 * screen without a "TITLE" extra, so its title line stays empty.
 */
public class WebViewActivity extends GuideWebViewActivity {
}
