package app.loader;

import android.graphics.Bitmap;

import com.zenrivio.lambdainterfacelib.IConsumer;

import loader.AppLoader;
import rx.RxHelper;

/**
 * Runs loader.loadIcon off the main thread and hands the bitmap (null when there is none) to the
 * callback on the main thread.
 */
public class ImageLoader2 {

    public void loadBitmap(AppLoader loader, String id, int width, int height, IConsumer<Bitmap> callback) {
        new RxHelper<String, Bitmap>().subscribeFunction(id, key -> loader.loadIcon(key, width, height), callback);
    }
}
