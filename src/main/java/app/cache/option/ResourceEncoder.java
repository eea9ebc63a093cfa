/*
 * Encoder for Recyclable resources that also reports, for given Options, which EncodeStrategy it
 * uses.
 */
package app.cache.option;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;

import resource.Recyclable;

public interface ResourceEncoder<T> extends DatabaseManager<Recyclable<T>> {
    @NonNull
    EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
