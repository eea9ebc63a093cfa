package com.zenrivio.anydroid.viewmodel.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One page of the photo preview: the image address and, while the page is shown, its view and
 * decoded bitmap.
 */
public class ImageViewData {
    private String url;
    private Bitmap bitmap;
    private ImageView imageView;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
