/*
 * Static helpers that open an in-app web page: each packs the URL, and for the guide variants a
 * title, into a Bundle and starts an activity from the given context. Failures are logged and
 * swallowed, so callers get no signal that nothing opened.
 */
package com.zenrivio.anydroid.cmodel.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.activity.GuideWebViewActivity;
import com.zenrivio.anydroid.view.activity.WebViewActivity;

public class WebViewUtil {
    private static final String TAG = WebViewUtil.class.getName();

    public static void open(Context context, String url) {
        try {
            Bundle bundle = new Bundle();
            // The "URL" key, and "TITLE" in the guide variants, are the extras the target
            // activities are opened with.
            bundle.putString("URL", url);
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtras(bundle);
            // Errors from startActivity, such as ActivityNotFoundException, land in the catch
            // below instead of reaching the caller.
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }

    /**
     * Opens GuideWebViewActivity with both URL and title, unlike open, which sends only the URL to
     * WebViewActivity.
     */
    public static void openGuideView(Context context, String url, String titleName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", titleName);
            Intent intent = new Intent(context, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }

    /**
     * Builds the same intent as openGuideView.
     */
    public static void downPcAnyTrans(Context context, String url, String titleName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", titleName);
            Intent intent = new Intent(context, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }

    /**
     * Also the same intent as openGuideView, differing only by name.
     */
    public static void lookTermsAndPrivacy(Context context, String url, String titleName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", titleName);
            Intent intent = new Intent(context, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + ex.getMessage());
        }
    }
}
