package com.zenrivio.anydroid.model.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an APK to the system installer, or a package to the system uninstaller.
 */
public class ApkInstallOrUnInstall {

    /**
     * Opens the installer for the APK at path; the result comes back to the activity with
     * requestCode. From Android 7 the file goes out as a content uri of the app's FileProvider.
     */
    public void installAppCallback(Activity activity, String path, int requestCode) {
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the system to uninstall packageName. The context may be the application's.
     */
    public void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the system to uninstall packageName; the activity hears back in onActivityResult.
     */
    public void uninstallCallback(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        activity.startActivityForResult(intent, UNINSTALL_REQUEST);
    }

    public static final int UNINSTALL_REQUEST = 0x1e;
}
