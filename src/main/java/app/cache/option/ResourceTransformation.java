/*
 * Maps a Recyclable resource to one for the given output size and, being a Key, can contribute to
 * cache keys.
 */
package app.cache.option;

import android.content.Context;

import androidx.annotation.NonNull;

import resource.Recyclable;

public interface ResourceTransformation<T> extends Key {
    @NonNull
    Recyclable<T> transform(@NonNull Context context,
                            @NonNull Recyclable<T> resource,
                            int outWidth,
                            int outHeight);
}
