/*
 * Wraps android.util.Base64 with flag 2, NO_WRAP, so encoded text has no line breaks; empty or
 * null input returns null instead of throwing.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Helper {
    public static String decodeBase64(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Both the input string and the decoded bytes are converted with the platform default
        // charset.
        return new String(Base64.decode(data.getBytes(), 2));
    }

    public static String encodeBase64(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, 2);
    }
}
