/*
 * Option names a setting by a non-empty string key, with an optional default value and an Updater
 * that writes the key bytes and a chosen value into a MessageDigest, so that options can take part
 * in a cache key. Equality and hash code use only the key, so two options with the same key but
 * different defaults or updaters count as the same map key. The key's encoded bytes are computed
 * on the first update and then reused.
 */
package app.cache.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {

    /**
     * One shared updater, cast to any type by emptyUpdater, so options built by withKeyOnly or
     * withDefault leave the digest unchanged when updated.
     */
    private static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
        @Override
        public void update(@NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest) {
            // Adds nothing to the digest.
        }
    };
    @NonNull
    private final String key;
    @Nullable
    private final T value;
    private final Updater<T> updater;

    /**
     * Volatile and filled lazily; if two threads fill it at once, both encode the same key with
     * the same charset, so the race only costs repeated work.
     */
    private volatile byte[] keyBytes;

    private Option(@NonNull String key, @Nullable T value, @NonNull Updater<T> updater) {
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    @NonNull
    public static <T> Option<T> of(@NonNull String key, @Nullable T value, @NonNull Updater<T> updater) {
        return new Option<>(key, value, updater);
    }

    @NonNull
    private static <T> Updater<T> emptyUpdater() {
        return (Updater<T>) EMPTY_UPDATER;
    }

    @NonNull
    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    @NonNull
    public static <T> Option<T> withKeyOnly(@NonNull String key) {
        return new Option<>(key, null, Option.<T>emptyUpdater());
    }

    @NonNull
    public static <T> Option<T> withDefault(@NonNull String key, @NonNull T value) {
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }

    @Nullable
    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    public void update(@NonNull T value, @NonNull MessageDigest messageDigest) {
        this.updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{"
                + "key='" + key + '\''
                + '}';
    }

    public interface Updater<T> {
        void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }
}
