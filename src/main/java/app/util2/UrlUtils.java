/*
 * String helpers that build URLs, trim or split their query parts, and encode or decode them with
 * UTF-8. parseQueryParams relies on extractQuery to isolate the text after '?'. The encode and
 * decode helpers return their input unchanged if UTF-8 is refused.
 */
package app.util2;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * https is unboxed, so null throws NullPointerException. A path without a leading '/' gets
     * one, so hostname "h" with path "a/b" ends in "h/a/b".
     */
    public static String buildUrl(String hostname, String path, Boolean https) {
        StringBuilder sb = new StringBuilder();
        if (https) {
            sb.append("https://");
        } else {
            sb.append("http://");
        }
        sb.append(hostname);
        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("/")) {
                sb.append("/");
            }
            sb.append(path);
        }
        return sb.toString();

    }

    /**
     * Cuts at the last '?'. Null or empty input returns null, and input without a '?' is returned
     * whole.
     */
    public static String stripQuery(String url) {
        String crl = null;
        if (TextUtils.isEmpty(url)) {
            return crl;
        }
        int end = url.lastIndexOf("?");
        if (end < 0) {
            return url;
        }
        crl = url.substring(0, end);
        return crl;
    }

    //截取url的最后一部分字符串
    public static String getLastSegment(String url) {
        // With no '/', lastIndexOf returns -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Returns the text between the first and second '?', or null when nothing follows a '?',
     * because split drops trailing empty strings. For example, "p?a=1" gives "a=1" and "p?" gives
     * null.
     */
    private static String extractQuery(String urlStr) {
        String query = null;
        urlStr = urlStr.trim();
        String[] splitarray = urlStr.split("[?]");
        if (urlStr.length() > 1 && splitarray.length > 1) {
            query = splitarray[1];
            if (query != null) {
                return query;
            }
        }
        return query;
    }

    public static String decodeUrl(String crl) {
        try {
            crl = URLDecoder.decode(crl, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return crl;
    }

    /**
     * URLEncoder turns spaces into '+'. Restoring "%2F" to '/' keeps path separators intact.
     */
    public static String encodeUrl(final String crl) {
        String url = crl;
        try {
            url = URLEncoder.encode(url, "utf-8");
            url = url.replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String escapeHash(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) {
            return urlPath;
        }
        return urlPath.replace("#", "%23");
    }

    /**
     * Expects a whole URL and returns an empty map when there is no '?'. Only the piece after the
     * first '=' becomes the value, so "a=b=c" maps a to "b". A repeated key keeps its last value,
     * and values are not decoded.
     */
    public static Map<String, String> parseQueryParams(String queryStr) {
        Map<String, String> map = new HashMap<>();
        String str = extractQuery(queryStr);
        if (str == null) {
            return map;
        }
        String[] splitarray = str.split("[&]");
        for (String temp: splitarray) {
            String[] temparr = temp.split("[=]");
            if (temparr.length > 1) {
                map.put(temparr[0], temparr[1]);
            } else {
                if (!temparr[0].isEmpty()) {//如果只有参数名则参数值为空(如:https://www.baidu.com/hello?p)
                    map.put(temparr[0], "");
                }
            }
        }
        return map;
    }

}
