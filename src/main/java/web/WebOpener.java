package web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import log.Logger;

/**
 * Opens web pages in the device's browser. The title of the two-argument forms names the page for
 * the caller; the browser shows the page's own title.
 */
public class WebOpener {
    private static final String TAG = WebOpener.class.getName();

    public static void open(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception ex) {
            // No app can show the page: only logged, as the other web helpers do.
            Logger.e(TAG, "open url ex:" + ex.getMessage());
        }
    }

    public static void open(Context context, String url, String title) {
        open(context, url);
    }

    public static void openUrl(Context context, String url, String title) {
        open(context, url);
    }
}
