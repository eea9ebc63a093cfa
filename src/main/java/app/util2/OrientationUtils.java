/*
 * Keeps process-wide orientation state in static fields and requests screen orientations from an
 * Activity. Only rotationEnabled changes behavior, by gating lockToLandscape. lockedOrientation
 * and landscapeMode are only stored and returned for callers to read.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OrientationUtils {
    private static int lockedOrientation;
    private static boolean landscapeMode;
    private static boolean rotationEnabled = true;

    public static int getLockedOrientation() {
        return lockedOrientation;
    }

    public static boolean isLandscapeMode() {
        return landscapeMode;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void lockToLandscape(Activity activity) {
        // Does nothing when the activity is null or rotation is disabled.
        if (activity != null && rotationEnabled) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void setLandscapeMode(boolean landscapeMode) {
        OrientationUtils.landscapeMode = landscapeMode;
    }

    public static void setLockedOrientation(int orientation) {
        lockedOrientation = orientation;
    }

    public static void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * Chooses from the current configuration, so any state that is not portrait requests portrait.
     * Unlike lockToLandscape, it ignores rotationEnabled and needs a non-null activity.
     */
    public static void toggleOrientation(Activity activity) {
        activity.setRequestedOrientation(isPortrait(activity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
