package mivenor;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.option.Key;
import resource.TransitionFactory;

/**
 * Each static factory returns a new instance, except forAnimation, which hands out shared cached
 * ones.
 */
public class ImageRequestOptions extends com.bumptech.glide.request.a_2<ImageRequestOptions> {
    @Nullable
    private static ImageRequestOptions cachedEnabled;
    @Nullable
    private static ImageRequestOptions cachedDisabled;

    /**
     * Returns an {@link ImageRequestOptions} object where the given {@link Class} is set
     * by calling {@link #d(Class)}.
     *
     * @param clazz The {@link Class} to set.
     */
    @NonNull
    @CheckResult
    public static ImageRequestOptions ofDecodeType(@NonNull Class<?> clazz) {
        return new ImageRequestOptions().d(clazz);
    }

    /**
     * Returns an {@link ImageRequestOptions} object where the given {@link TransitionFactory} is
     * set by calling {@code e}.
     *
     * @param transitionFactory The {@link TransitionFactory} to set.
     */
    @NonNull
    @CheckResult
    public static ImageRequestOptions withTransition(@NonNull TransitionFactory transitionFactory) {
        return new ImageRequestOptions().e(transitionFactory);
    }

    /**
     * Returns an {@link ImageRequestOptions} object where the given {@link Key} is set
     * by calling {@code Y}.
     *
     * @param key The {@link Key} to set.
     */
    @NonNull
    @CheckResult
    public static ImageRequestOptions withKey(@NonNull Key key) {
        return new ImageRequestOptions().Y(key);
    }

    /**
     * Returns a cached, auto-cloned {@link ImageRequestOptions} object built by calling
     * {@code a0} with the given flag.
     *
     * @param isEnabled The flag passed to {@code a0}.
     */
    @NonNull
    @CheckResult
    public static ImageRequestOptions forAnimation(boolean isEnabled) {
        // One cached instance exists per flag value, so true and false never share an object.
        if (isEnabled) {
            if (cachedEnabled == null) {
                cachedEnabled = new ImageRequestOptions().a0(true).b();
            }
            return cachedEnabled;
        } else {
            if (cachedDisabled == null) {
                cachedDisabled = new ImageRequestOptions().a0(false).b();
            }
            return cachedDisabled;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Requires this subclass, so it is never equal to a plain base instance with the same
        // settings.
        return o instanceof ImageRequestOptions && super.equals(o);
    }

    @Override
    public int hashCode() {
        // Delegates to the base class, matching equals, which also relies on super.equals.
        return super.hashCode();
    }
}
