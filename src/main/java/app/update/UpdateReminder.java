/*
 * Runs a version check at most once every two days and stores the time of the last check in shared
 * preferences.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.anydroid.view.checkversion.CheckVersion;

public class UpdateReminder {

    public void checkForUpdate(Context context){
        if(isCheckDue(context)) {
            // The check time is written as the check starts, so the next one waits for the interval.
            context.getSharedPreferences("com.zenrivio.anydroid", 0).edit().putLong("checktime", System.currentTimeMillis()).apply();
            CheckVersion.getInstance(context, false).versionCheck();
        }
    }

    /**
     * 根据保存的检查时间判断是否需要检查更新
     */
    private boolean isCheckDue(Context context) {
        // Reads the same preferences file, in mode 0 (private), that checkForUpdate writes to.
        SharedPreferences settings = context.getSharedPreferences("com.zenrivio.anydroid", 0);
        long now = System.currentTimeMillis();
        long lastCheckTime = settings.getLong("checktime", 0);
        // The interval is 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, which fits in an int. A
        // missing key reads as 0 and counts as due.
        if(lastCheckTime == 0 || (now - lastCheckTime) > (1000 * 60 * 60 * 24 * 2)) {
            return true;
        } else {
            return false;
        }
    }
}
