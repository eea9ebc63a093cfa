package loader;

import android.graphics.Bitmap;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;

import java.util.Collection;

import request.DeleteRequest;
import request.LoadRequest;

/**
 * Base of the media loaders used by the presenters. Only load is required; the other members do
 * nothing unless a loader overrides them.
 */
public abstract class AppLoader<T> {

    public abstract void load(LoadRequest request, IConsumer<T> result);

    public void loadBuckets(IConsumer<Collection<BucketResponseData>> result) {
    }

    public void delete(DeleteRequest request) {
    }

    public AppStorageInfo getStorageInfo() {
        return new AppStorageInfo();
    }

    /**
     * Runs on a worker thread (see ImageLoader2); null when there is no icon.
     */
    public Bitmap loadIcon(String id, int width, int height) {
        return null;
    }
}
