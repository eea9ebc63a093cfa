/*
 * Looks up a single value from the bundled assets file config.properties.
 */
package com.zenrivio.anydroid.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenrivio.anydroid.MainApplication;

import java.io.InputStream;
import java.util.Properties;

public class PropConfig {

    /**
     * Reopens and parses the file on every call; a missing key or any read failure yields null,
     * with the exception's stack trace printed.
     */
    public String getPropertiesURL(String propertiesKey) {
        String properURL = null;
        Context context = MainApplication.getContext();
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            AssetManager assets = context.getAssets();
            inputStream = assets.open("config.properties");
            properties.load(inputStream);
            properURL = properties.getProperty(propertiesKey);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed whatever happened, and errors from closing are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return properURL;
    }
}
