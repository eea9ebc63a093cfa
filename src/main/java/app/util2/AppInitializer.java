package app.util2;

import android.app.Activity;

/**
 * Start-up shared by every screen: BaseActivity.onCreate calls init then setup, and MainActivity
 * calls init once more. The process-wide set-up (application context, image loader, login state,
 * log collection) runs once in MainApplication.onCreate, and each screen sets up its own views, so
 * there is nothing left to do here per screen.
 */
public class AppInitializer {

    public static void init(Activity activity) {
    }

    public static void setup(Activity activity) {
    }
}
