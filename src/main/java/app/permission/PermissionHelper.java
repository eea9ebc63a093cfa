/*
 * Wraps Android runtime permission checks and requests around a stored Context. A
 * single-permission check is the base for the array check, the list of denied permissions and the
 * all-granted test. Requests and the rationale query work on a given Activity, and a
 * non-cancelable dialog can send the user to this app's system settings page. The outcome of a
 * request arrives in the Activity's own callback, not here.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.zenrivio.anydroid.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens the system app-details screen for the given context's package, where the user can
     * grant permissions by hand.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);//注意就是"package",不用改成自己的包名
        intent.setData(uri);
        context.startActivity(intent);
    }

    public boolean hasPermission(String permission) {
        boolean hasPermission;
        // Both branches compare against PERMISSION_GRANTED; only the checker class changes, with
        // API 23 (M) as the split.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0才用动态权限
            hasPermission = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    /**
     * Null or empty input throws IllegalArgumentException; otherwise results[i] is the grant state
     * of permissions[i].
     */
    public boolean[] checkPermissions(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            throw new IllegalArgumentException("参数不能为空，且必须有元素");
        }

        boolean results[] = new boolean[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            results[i] = hasPermission(permissions[i]);
        }

        return results;
    }

    /**
     * Keeps input order and duplicates; for example {CAMERA, RECORD_AUDIO} with only CAMERA
     * granted gives {RECORD_AUDIO}.
     */
    public String[] getDeniedPermissions(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            throw new IllegalArgumentException("参数不能为空，且必须有元素");
        }

        List<String> result = new ArrayList<>();
        boolean results[] = checkPermissions(permissions);

        for (int i = 0; i < permissions.length; i++) {
            if (!results[i]) {
                result.add(permissions[i]);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * True only when nothing is denied; because getDeniedPermissions rejects empty input, an empty
     * array throws instead of returning true.
     */
    public boolean hasAllPermissions(String[] permissions) {
        return getDeniedPermissions(permissions).length == 0;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True if any permission needs a rationale, as the OR over all of them; an empty array gives
     * false, and a null array throws a NullPointerException.
     */
    public boolean shouldShowRationale(Activity activity, String[] permissions) {
        boolean shouldShow = false;
        for (int i = 0; i < permissions.length; i++) {
            shouldShow |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
        }
        return shouldShow;
    }

    /**
     * Texts come from the helper's stored context, while the dialog is built with dialogContext,
     * which must be able to show a dialog and is also used to open settings.
     */
    public void showPermissionDialog(final Context dialogContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setNegativeButton(context.getString(R.string.title_cancel), null);
        builder.setPositiveButton(context.getString(R.string.go_to_setting_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(dialogContext);
            }
        });
        // Not cancelable, so only its buttons close it: cancel just dismisses, and the positive
        // button opens settings.
        builder.setCancelable(false);
        builder.show();
    }
}
