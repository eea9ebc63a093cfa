package app.util2;

import android.text.TextUtils;

// Values returned are drawable resource ids.
public class PlatformIconRes {

    /**
     * Numeric codes are checked first, and any other string, OS names included, goes on to
     * getOsIconRes. Null, empty and "500" all get the same icon as "Android".
     */
    public static int getPlatformIconRes(String os) {
        int iconRes = 2131624386;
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
                iconRes = 2131624389;
                break;
            case "700":
                iconRes = 2131624388;
                break;
            default:
                iconRes = getOsIconRes(os);
        }
        return iconRes;
    }

    /**
     * Unknown names get their own fallback icon. Matching is case-sensitive, so "ios" does not
     * match "iOS".
     */
    private static int getOsIconRes(String os) {
        int iconRes = 2131624390;
        if (TextUtils.isEmpty(os)) {
            return iconRes;
        }
        switch (os) {
            case "Android":
                iconRes = 2131624386;
                break;
            case "iOS":
                iconRes = 2131624388;
                break;
            case "mac":
                iconRes = 2131624389;
                break;
            case "win":
                iconRes = 2131624389;
                break;
        }
        return iconRes;
    }
}
