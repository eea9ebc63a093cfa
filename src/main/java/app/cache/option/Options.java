/*
 * Options maps Option keys to the values callers set and acts as a Key. updateDigest feeds each
 * stored entry through its option's updater in map order. get falls back to the option's default
 * when no value was set. set overwrites any earlier value and returns this for chaining, and merge
 * copies another instance's entries over existing ones. Equality and hash come from the map
 * contents.
 */
package app.cache.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    /**
     * Captures T so that the stored Object can be passed to the option's typed updater.
     */
    private static <T> void updateWith(@NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest digest) {
        option.update((T) value, digest);
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            updateWith(values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }

    @Nullable
    public <T> T get(@NonNull Option<T> option) {
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void merge(@NonNull Options options) {
        values.putAll(options.values);
    }

    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
}
