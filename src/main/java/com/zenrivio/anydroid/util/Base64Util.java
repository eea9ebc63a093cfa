/*
 * Converts between raw bytes and Base64 text without line breaks, and returns null for null input
 * (encode) or empty input (decode) rather than calling the platform codec.
 */
package com.zenrivio.anydroid.util;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Util {

    public static String ecode(byte[] value){
        if (value == null)
            return null;
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    public static String decode(String value){
        if(TextUtils.isEmpty(value))
            return null;
        // The decoded bytes become a String in the platform default charset, so the result reads
        // correctly only if the encoded bytes were text in that charset.
        return new String(Base64.decode(value.getBytes(), Base64.NO_WRAP));
    }
}
