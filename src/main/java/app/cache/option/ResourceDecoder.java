/*
 * handles says whether a source and its options are supported, and decode builds a Recyclable
 * result at the given size or returns null.
 */
package app.cache.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resource.Recyclable;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {

    boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

    @Nullable
    Recyclable<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
            throws IOException;
}
