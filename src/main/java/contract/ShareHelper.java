package contract;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Hands a loaded list of urls to the system share sheet, one url per line.
 */
public class ShareHelper {

    public static void onListLoaded(Fragment fragment, List urls) {
        if (fragment.getActivity() != null) {
            share(fragment.getActivity(), urls);
        }
    }

    public static void share(Activity activity, List urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", urls));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
