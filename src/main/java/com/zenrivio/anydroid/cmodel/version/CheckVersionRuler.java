/*
 * Runs a version check through CheckVersion only when a stored last-check time shows one is due.
 */
package com.zenrivio.anydroid.cmodel.version;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.anydroid.view.checkversion.CheckVersion;

public class CheckVersionRuler {

    public void check(Context context) {
        if (autoCheck(context)) {
            CheckVersion.getInstance(context, false).versionCheck();
        }
    }

    /**
     * 检测是否需要自动检查
     */
    private boolean autoCheck(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE);
        long cutTime = System.currentTimeMillis();
        long lastCheckTime = sharedPreferences.getLong("checktime", 0L);
        // Due when no time is stored, read as 0, or more than 48 hours (172,800,000 ms) have
        // passed; nothing here updates the stored time.
        return (lastCheckTime == 0 || cutTime - lastCheckTime > 48 * 60 * 60 * 1000L);
    }
}
