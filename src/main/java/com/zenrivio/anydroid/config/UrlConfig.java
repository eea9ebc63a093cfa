/*
 * Holds fixed endpoint URLs for version checks, sharing, Wi-Fi connection, media search and
 * download, promotion, login, registration and file services; callers read them as static
 * constants.
 */
package com.zenrivio.anydroid.config;

public class UrlConfig {

    /**
     * Ends with '?', so query parameters are appended straight onto it; it is the only plain HTTP
     * entry here.
     */
    public static final String host = "http://service.vendor.example/?";
    public static final String versionCheck = "https://service.vendor.example/api/anydroid/version/check";//版本检测
    public static final String createShareUrl = "https://service.vendor.example/api/share";//创建分享链接
    public static final String shareCreateUrl = "https://cdn.vendor.example/api/share/create";//创建分享链接(CDN)

    public static final String connectUrl = "https://service.vendor.example/api/wifi";

    public static final String searchUrl = "https://media.partner.example/api/search";//搜索

    public static final String searchDetailrul = "https://media.partner.example/api/download";

    public static final String schoolMarketingUrl = "https://service.vendor.example/api/promotion001";

    /**
     * Same URL as schoolMarketingUrl, so both names reach one endpoint.
     */
    public static final String schoolMarketInfo = "https://service.vendor.example/api/promotion001";

    public static final String schoolMarketStatusUrl = "https://service.vendor.example/api/promotion001/status";

    public static final String schoolMarketTokenUrl = "https://service.vendor.example/api/auth/login";

    public static final String schoolMarketregisterUrl = "https://auth.vendor.example/auth/register";

    public static final String schoolShareFileUrl = "https://service.vendor.example/api/file";

    public static final String rankingListUrl = "https://service.vendor.example/api/promotion001/top";//获取学校营销排名列表

}
