/*
 * Stores and reads typed values in one private SharedPreferences file, "common_config", with
 * optional expiry: putWithTimeLimit keeps a JSON list of TimedEntry records under "SaveTimeLimit"
 * and, on each timed put, deletes the values whose limit has passed. Expiry is checked only during
 * a timed put, so reads can still return expired values. Writes use apply and commit in the
 * background.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrefsUtil {
    /**
     * Missing keys read as false here and as "" in getString.
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("common_config", 0).getBoolean(key, false);
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences("common_config", 0).getString(key, "");
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences("common_config", 0).edit().remove(key).apply();
    }

    @SuppressLint("UseValueOf")
    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences("common_config", 0);
        if (object instanceof Boolean) {
            sp.edit().putBoolean(key, ((Boolean) object).booleanValue()).apply();
            return;
        }
        String value;
        if (object instanceof String) {
            value = (String) object;
            sp.edit().putString(key, value).apply();
            return;
        } else if (object instanceof Integer) {
            sp.edit().putInt(key, ((Integer) object).intValue()).apply();
            return;
        } else if (object instanceof Double) {
            sp.edit().putFloat(key, new Float((float) ((Double) object).doubleValue()).floatValue()).apply();
            return;
        } else if (object instanceof Long) {
            sp.edit().putLong(key, ((Long) object).longValue()).apply();
            return;
        } else if (!(object instanceof List)) {
            return;
        } else {
            value = new Gson().toJson((List) object);
            sp.edit().putString(key, value).apply();
            return;
        }
    }

    /**
     * Synchronized on the class so two timed puts in this process can't both read the list and
     * lose each other's entries. A null entry stores nothing, not even the value. The caller must
     * set the entry's key to key and its saveTime, since later cleanup matches and ages entries by
     * those fields.
     */
    public static synchronized void putWithTimeLimit(Context context, String key, Object object, TimedEntry timedEntry) {
        if (timedEntry == null) {
            return;
        }
        String entriesString = getString(context, "SaveTimeLimit");
        List<TimedEntry> entries;
        if (TextUtils.isEmpty(entriesString)) {
            entries = new ArrayList<>();
        } else {
            remove(context, "SaveTimeLimit");
            entries = JsonUtils.fromJsonList(entriesString, TimedEntry.class);
            long currentTime = System.currentTimeMillis();
            // drop expired entries, and an earlier entry for this key, together with their stored
            // values; the new value is put below
            Iterator<TimedEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                TimedEntry i = iterator.next();
                // With the default limit, an entry saved at 1,000 ms is dropped once the current
                // time exceeds 86,401,000 ms.
                if (currentTime - i.getSaveTime() > i.getTimeLimit() || key.equals(i.getKey())) {
                    iterator.remove();
                    remove(context, i.getKey());
                }
            }
        }
        entries.add(timedEntry);
        put(context, key, object);
        entriesString = JsonUtils.toJson(entries);
        put(context, "SaveTimeLimit", entriesString);
    }
}
