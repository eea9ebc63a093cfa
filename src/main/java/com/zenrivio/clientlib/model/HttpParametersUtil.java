package com.zenrivio.clientlib.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class HttpParametersUtil {

    public static String wrapUlr(String domain, String path, Map<String, String> urlParams, boolean is_https) {
        String header = "http://";
        if (is_https) {
            header = "https://";
        }
        StringBuilder builder = new StringBuilder(header);
        builder.append(domain).append(path);
        builder = new StringBuilder(wrapUlr(builder.toString(), urlParams));
        return builder.toString();
    }

    /**
     * Appends urlParams to headString as a query string:
     * key1=value1&key2=value2&key3=value3
     *
     * @param headString header-string
     * @param urlParams query parameters
     * @return httpparams path
     */
    public static String wrapUlr(String headString, Map<String, String> urlParams) {
        StringBuilder builder = new StringBuilder(headString);
        if (urlParams != null && urlParams.size() > 0) {
            // A "?" is appended without checking whether headString already contains one.
            builder.append("?");
            Set<String> keySet = urlParams.keySet();
            for (String key : keySet) {
                // Keys and values are URL-encoded as UTF-8, their order follows the map's iteration,
                // and a null value appears as "null".
                builder.append(encodeParam(String.valueOf(key))).append("=")
                        .append(encodeParam(String.valueOf(urlParams.get(key)))).append("&");
            }
        }
        String temp = builder.toString();
        // drop the trailing "&" only when parameters were appended
        if (urlParams != null && urlParams.size() > 0) {
            // E.g. {a: "x y"} builds "?a=x+y&", which becomes "?a=x+y", since URLEncoder turns
            // spaces into "+".
            builder = new StringBuilder(temp.substring(0, temp.length() - 1));
        }
        return builder.toString();
    }

    private static String encodeParam(String s) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String wrapform(Map<String, String> formParams) {
        StringBuilder builder = new StringBuilder();
        if (formParams != null && formParams.size() > 0) {
            Set<String> keySet = formParams.keySet();
            for (String key : keySet) {
                builder.append(encodeParam(String.valueOf(key))).append("=")
                        .append(encodeParam(String.valueOf(formParams.get(key)))).append("&");
            }
        }
        String temp = builder.toString();
        if (formParams != null && formParams.size() > 0) {
            builder = new StringBuilder(temp.substring(0, temp.length() - 1));
        }
        return builder.toString();
    }
}
