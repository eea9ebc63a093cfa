// Stand-in for the app's UPnP/DLNA renderer (play.video.UpnpPlayManager), a device-level feature that can't be had
// here: getInstance() starts nothing and stopUpnpService() has nothing to stop.
package com.zenrivio.anydroid.play.video;

import android.content.Context;

public class UpnpPlayManager {
    private static final UpnpPlayManager instance = new UpnpPlayManager();

    public static UpnpPlayManager getInstance() {
        return instance;
    }

    public void stopUpnpService(Context context) {
    }
}
