/*
 * Chooses a user icon's drawable id from an os string, matching numeric codes first and then
 * platform names.
 */
package app.util2;

import android.text.TextUtils;

import com.zenrivio.anydroid.R;

// Values returned are drawable resource ids.
public class PlatformIconRes {

    public static int getPlatformIconRes(String os) {
        int iconRes = R.mipmap.user_android;
        // A null or empty os gets the Android icon. Code "500" does too, because it breaks out
        // with the default still set.
        if (TextUtils.isEmpty(os)) {
            return iconRes;
        }
        switch (os) {
            case "500":
                break;
            case "600":
            case "601":
            case "800":
            case "801":
                iconRes = R.mipmap.user_pc;
                break;
            case "700":
                iconRes = R.mipmap.user_iphone;
                break;
            // Any other code is matched by name instead, and an unknown name gets user_web.
            default:
                iconRes = getOsIconRes(os);
        }
        return iconRes;
    }

    /**
     * Names must match exactly and case-sensitively, and "mac" and "win" share the pc icon.
     */
    private static int getOsIconRes(String os) {
        int iconRes = R.mipmap.user_web;
        if (TextUtils.isEmpty(os)) {
            return iconRes;
        }
        switch (os) {
            case "Android":
                iconRes = R.mipmap.user_android;
                break;
            case "iOS":
                iconRes = R.mipmap.user_iphone;
                break;
            case "mac":
                iconRes = R.mipmap.user_pc;
                break;
            case "win":
                iconRes = R.mipmap.user_pc;
                break;
        }
        return iconRes;
    }
}
