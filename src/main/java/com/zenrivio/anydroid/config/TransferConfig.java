/*
 * Keeps a single keep-screen flag in a lazily created singleton built with double-checked locking;
 * the flag stays false until setKeepScreen is called.
 */
package com.zenrivio.anydroid.config;

public class TransferConfig {

    private static volatile TransferConfig instance;

    public static TransferConfig getInstance() {
        if (instance == null) {
            synchronized (TransferConfig.class) {
                if (instance == null) {
                    instance = new TransferConfig();
                }
            }
        }
        return instance;
    }

    private boolean keepScreen;

    public boolean isKeepScreen() {
        return keepScreen;
    }

    public void setKeepScreen(boolean keepScreen) {
        this.keepScreen = keepScreen;
    }
}
