/*
 * Stores string settings in a private SharedPreferences file through a lazily created singleton.
 * The one-argument read and the value-first writeOrupdate both use the fixed key
 * "secondary_sdcard".
 */
package com.zenrivio.anydroid.model.file.secondarysdcard;

import android.content.Context;
import android.content.SharedPreferences;

import log.Logger;

public class RecordUtil {
    private final static String TAG = RecordUtil.class.getName();
    private final static String xmlPath = "zenrivio_anytrans";
    private static volatile RecordUtil instance;
    private RecordUtil() {
    }

    public static RecordUtil getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check stops two threads from both creating one.
        if (instance == null) {
            synchronized (RecordUtil.class) {
                if (instance == null) {
                    instance = new RecordUtil();
                }
            }
        }
        return instance;
    }

    public String read(Context context) {
        return read(context, "secondary_sdcard");
    }

    public String read(Context context, String key) {
        String value = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(xmlPath, Context.MODE_PRIVATE);
            // A missing key yields an empty string; null comes back only when the preferences
            // lookup throws.
            value = sharedPreferences.getString(key, "");
        } catch (Exception ex) {
            Logger.e(TAG, "read config ex:" + ex.getMessage());
        }

        return value;
    }

    public void writeOrupdate(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(xmlPath, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            // commit() writes before returning, and any failure is only logged.
            editor.commit();
        } catch (Exception ex) {
            Logger.e(TAG, "write config ex:" + ex.getMessage());
        }
    }

    public void writeOrupdate(String value, Context context) {
        writeOrupdate(context, "secondary_sdcard", value);
    }
}
