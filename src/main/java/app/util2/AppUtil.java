/*
 * Package helpers over PackageManager and activity intents that check whether a package is
 * installed, start its launcher activity or open its app-details settings page, each reporting
 * success as a boolean instead of throwing.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import log.Logger;

public class AppUtil {
    /**
     * Returns true only when PackageManager resolves the package; an unknown name raises
     * NameNotFoundException, leaves info null and gives false.
     */
    public static boolean isAppInstalled(Context context, String pn) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(pn, 0);
            Logger.log(AppUtil.class.getClass(), "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.log(AppUtil.class.getClass(), "");
        }
        return info != null;
    }

    /**
     * Any exception while resolving or starting the launch intent is printed and turned into
     * false.
     */
    public static boolean launchApp(Context context, String pn) {
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pn));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Installation is checked first, so an unknown package returns false without opening settings;
     * NEW_TASK lets a non-activity context start the screen.
     */
    public static boolean openAppSettings(Context context, String packageName) {
        if (!isAppInstalled(context, packageName)) {
            return false;
        }
        try {
            Intent mIntent = new Intent();
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            mIntent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(mIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
