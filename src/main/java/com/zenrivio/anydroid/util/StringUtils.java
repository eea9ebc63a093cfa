package com.zenrivio.anydroid.util;

import app.util2.StringUtil;

public class StringUtils {
    public static String format(String input, Object... args) {
        return StringUtil.format(input, args);
    }
}
