/*
 * Loads config.properties from the app assets on every call and returns the property for the key.
 * It returns null when the key is absent or when anything fails, such as a missing context or
 * asset.
 */
package app.session;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenrivio.anydroid.MainApplication;

import java.io.InputStream;
import java.util.Properties;

public class ConfigReader {


    public String readConfig(String configKey) {
        Context context = MainApplication.getAppContext();
        Properties properties = new Properties();
        String value = null;
        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream inputStream = assetManager.open("config.properties")) {
                properties.load(inputStream);
            }
            value = properties.getProperty(configKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
