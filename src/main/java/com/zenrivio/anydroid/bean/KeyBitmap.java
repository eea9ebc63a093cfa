package com.zenrivio.anydroid.bean;

import android.graphics.Bitmap;

/**
 * A bitmap with the key (file path) it was made for, so a callback can check that its view still
 * shows that key. The bitmap may be null.
 */
public class KeyBitmap {
    private final String key;
    private final Bitmap bitmap;

    public KeyBitmap(String key, Bitmap bitmap) {
        this.key = key;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getKey() {
        return key;
    }
}
