package com.zenrivio.anydroid.util;

import android.content.Context;

import app.util2.PrefsUtil;

public class SavePreference {
    public static void save(Context context, String key, Object object) {
        PrefsUtil.put(context, key, object);
    }

    public static String getStr(Context context, String key) {
        return PrefsUtil.getString(context, key);
    }

    public static boolean getBoolean(Context context, String key) {
        return PrefsUtil.getBoolean(context, key);
    }

    public static long getLong(Context context, String key) {
        return context.getSharedPreferences("common_config", 0).getLong(key, 0);
    }
}
