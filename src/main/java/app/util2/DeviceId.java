/*
 * Returns the Android ID from system settings. A generated ID is used instead when the value
 * equals a listed invalid ID or when the lookup throws. The generated ID is created once per
 * process and returned on every later fallback.
 */
package app.util2;

import android.provider.Settings;

import com.zenrivio.anydroid.MainApplication;

import java.text.SimpleDateFormat;

public class DeviceId {

    /**
     * Incremented before use and reset to 100 once it passes 999, so the suffix is always three
     * digits: the first is 101, and 999 is followed by 100.
     */
    private static int counter = 100;

    private static String fallbackId;

    /**
     * Synchronized, so concurrent first fallbacks share one generated ID.
     */
    private static synchronized String getFallbackId() {
        if (fallbackId == null) {
            fallbackId = generateFallbackId();
        }
        return fallbackId;
    }

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public static String getDeviceId() {
        String deviceId;
        try {
            deviceId = Settings.System.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("9774d56d682e549c".equals(deviceId)) { // 该值视为无效id，改用生成的id
                deviceId = getFallbackId();
            }
        } catch (Exception e) {
            deviceId = getFallbackId();
        }
        return deviceId;
    }

    public static String generateFallbackId() {
        counter++;
        long time = System.currentTimeMillis();
        String y = new SimpleDateFormat("yyyy").format(time);
        String s = time + "";
        if (counter > 999) {
            counter = 100;
        }
        // A four-digit year, then the millisecond time without its first two digits, then the
        // counter. A 13-digit time therefore gives 4 + 11 + 3 = 18 characters.
        return y+s.substring(2) + counter;
    }
}
