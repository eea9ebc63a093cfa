package resource;

import androidx.annotation.NonNull;

/**
 * 可回收的
 *
 */
public interface Recyclable<Z> {
    @NonNull
    Class<Z> getResourceClass();

    @NonNull
    Z get();

    int getSize();

    void recycle();
}
