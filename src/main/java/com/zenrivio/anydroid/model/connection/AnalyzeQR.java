/*
 * Classifies a scanned QR string and reports it through the callback as a ScanResult that carries
 * the raw text and a category. Two fixed URLs are matched first, then Wi-Fi strings, old-client
 * links and query parameters. Text that matches none of these falls back to "open_web" for http(s)
 * text or "show_content" otherwise. The do/while(true) runs once and uses break to jump to the
 * final category assignment. A null string gets no callback.
 */
package com.zenrivio.anydroid.model.connection;

import android.text.TextUtils;

import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.Map;

import app.util2.UrlUtils;

import log.Logger;

/**
 * AnalyzeQR  分析二维码扫描的结果
 */
public class AnalyzeQR {

    private static final String TAG = AnalyzeQR.class.getName();

    public void anlayze(String scanResultStr, IConsumer<ScanResult> scanCallback) {
        ScanResult scanResult = new ScanResult(); // 封装扫描结果
        scanResult.setData(scanResultStr);
        String phonePlatform;
        do {
            // The exact-URL checks call equals on the constant, so they run before the null check
            // without throwing.
            if ("https://www.vendor.example/?p=school_game".equals(scanResultStr)) {
                phonePlatform = "school_market";
                break;
            }


            if ("http://product.example/".equals(scanResultStr)) {
                phonePlatform = "open_apk_loadpage";
                break;
            }

            if (scanResultStr == null) {
                return;
            }

            try {
                // Both the "WIFI:T:WPA;S" prefix and a "DATA" substring are required;
                // "WIFI:T:WPA;S:x;P:y;;" alone falls through to the later rules. The category
                // "hostpot" is set as spelled.
                if (scanResultStr.startsWith("WIFI:T:WPA;S") && scanResultStr.contains("DATA")) {
                    scanResult.setCategory("hostpot");
                    scanCallback.accept(scanResult);
                    return;
                }

                if (scanResultStr.contains("http://product.example/?arg={") || scanResultStr.contains("https://www.vendor.example/transfer/download-android-win-apk.htm?arg={")) {
                    scanResult.setCategory("old_client");
                    scanCallback.accept(scanResult);
                    return;
                }

                // If parsing throws, the catch logs the error and the string drops to the fallback
                // rules. "ip" is checked before "token", so a URL carrying both is classed "phone"
                // and submits nothing.
                Map<String, String> params = UrlUtils.parseQueryParams(scanResultStr);
                String tokenName = "token";
                if (params != null) {
                    if (params.containsKey("ip")) {
                        scanResult.setCategory("phone");
                        scanCallback.accept(scanResult);
                        return;
                    } else {
                        if (params.containsKey(tokenName)) {
                            String mToken = params.get("token");
                            if (params.containsKey("platform")) {
                                String platForm = params.get("platform");
                                // The category is the platform value exactly as the QR carries it,
                                // so it can be any string.
                                scanResult.setCategory(platForm);
                            } else {
                                scanResult.setCategory("web");
                            }

                            scanCallback.accept(scanResult);
                            // The callback runs before Submit. If Submit throws, the catch logs it
                            // and execution continues to the fallback rules, which invoke the
                            // callback again with a new category.
                            new SubmitConnectInfoToConnectionServer().Submit(mToken);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "analyze qr result ex:" + e.getMessage());
            }

            if (TextUtils.isEmpty(scanResultStr)) {
                phonePlatform = "show_content";
                break;
            } else if (scanResultStr.startsWith("http://") || scanResultStr.startsWith("https://")) {
                phonePlatform = "open_web";
                break;
            } else {
                phonePlatform = "show_content";
                break;
            }
        } while (true);

        scanResult.setCategory(phonePlatform);
        scanCallback.accept(scanResult);
    }
}
