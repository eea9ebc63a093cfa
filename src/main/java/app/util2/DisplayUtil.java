/*
 * Converts dp and sp values to whole pixels with the system display metrics, and reads the screen
 * width from a context's resources.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {
    public static int dpToPx(float dp) {
        try {
            // The float result is truncated, e.g. 3dp at density 1.5 gives 4.5 and returns 4; any
            // failure gives 0.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int spToPx(float sp) {
        // SP uses the scaled density, so the font size setting changes the result; failures here
        // are not caught.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
