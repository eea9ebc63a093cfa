package web;

import android.content.Context;

import com.zenrivio.anydroid.cmodel.web.WebViewUtil;

/**
 * Another name for cmodel.web.WebViewUtil: opens pages in the app's web screens. A page without a
 * title opens in WebViewActivity; a titled one (terms, privacy, guides) in GuideWebViewActivity.
 */
public class WebOpener {

    public static void open(Context context, String url) {
        WebViewUtil.open(context, url);
    }

    public static void open(Context context, String url, String title) {
        WebViewUtil.openGuideView(context, url, title);
    }

    public static void openUrl(Context context, String url, String title) {
        WebViewUtil.lookTermsAndPrivacy(context, url, title);
    }
}
