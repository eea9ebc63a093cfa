/*
 * Builds locale-dependent web links from the default locale's language code, falling back to the
 * default site for English and any language not listed.
 */
package com.zenrivio.anydroid.config;

import java.util.Locale;

/**
 * 跳转地址
 */
public class LinkConfig {

    public static String getLink() {
        // Read on every call, so a locale change takes effect the next time a link is built.
        String language = Locale.getDefault().getLanguage();
        String url = "www.vendor.example/anytrans/daa.htm";
        // English keeps the default; Japanese uses a separate domain, and French, German, Spanish
        // and Arabic add a language path segment.
        if (language.equals("en")) {

        } else if (language.equals("ja")) {
            url = "www.vendor-jp.example/anytrans/daa.htm";
        } else if (language.equals("fr")) {
            url = "www.vendor.example/fr/anytrans/daa.htm";
        } else if (language.equals("de")) {
            url = "www.vendor.example/de/anytrans/daa.htm";
        } else if (language.equals("es")) {
            url = "www.vendor.example/es/anytrans/daa.htm";
        } else if (language.equals("ar")) {
            url="www.vendor.example/ar/anytrans/daa.htm";
        }
        return url;
    }

    /**
     * 手机恢复精灵APP地址
     */
    public static String getPrAppLink() {
        String language = Locale.getDefault().getLanguage();
        String url = "www.vendor.example/phonerescue/index.htm?ref=ataapp";
        if (language.equals("en")) {

        } else if (language.equals("ja")) {
            url = "www.vendor-jp.example/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("fr")) {
            url = "www.vendor.example/fr/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("de")) {
            url = "www.vendor.example/de/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("es")) {
            url = "www.vendor.example/es/phonerescue/index.htm?ref=ataapp";
        } else if (language.equals("ar")) {
            url="www.vendor.example/ar/phonerescue/index.htm?ref=ataapp";
        }
        return "https://" + url;
    }

    /**
     * AT APP地址
     */
    public static String getAtAppLink() {
        // Fixed link with no per-language variant.
        String url = "www.vendor.example/anydroid/";
        return "https://" + url;
    }
}
