/*
 * Wraps the application context and holds the shared objects that requests read: array pool,
 * engine, registry, listeners, transition options and default request options. All values are
 * fixed at construction except two. defaultRequestOptions is built on first request under the
 * instance lock, and the registry is read through the lazy holder on each getRegistry call.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.List;
import java.util.Map;

public class GlideContext extends ContextWrapper {
    /**
     * One shared instance, cast to the requested type and returned whenever getTransitionOptions
     * finds no match.
     */
    @VisibleForTesting
    static final i_2<?, ?> DEFAULT_TRANSITION = new a_2<>();

    private final k.b_2 arrayPool;
    private final z.f_2 imageViewTargetFactory;
    private final b_2.a_2 requestOptionsFactory;
    private final Map<Class<?>, i_2<?, ?>> transitionOptions;
    private final com.bumptech.glide.load.engine.h_2 engine;
    @GuardedBy("this")
    @Nullable
    private y.d_2 defaultRequestOptions;
    private final c0.e_2.b_2<Registry> registryLazy;
    private final e_2 h;
    private final int logLevel;
    private final List<y.c_2<Object>> defaultRequestListeners;

    public GlideContext(@NonNull Context context, @NonNull k.b_2 arrayPool, @NonNull c0.e_2.b_2<Registry> registryLazy,
                        @NonNull z.f_2 imageViewTargetFactory, @NonNull b_2.a_2 requestOptionsFactory,
                        @NonNull Map<Class<?>, i_2<?, ?>> transitionOptions,
                        @NonNull List<y.c_2<Object>> defaultRequestListeners, @NonNull com.bumptech.glide.load.engine.h_2 engine,
                        @NonNull e_2 settings, int logLevel) {
        // Because the application context is passed up rather than the given one, the wrapper
        // holds no reference to a shorter-lived context such as an activity.
        super(context.getApplicationContext());
        this.arrayPool = arrayPool;
        this.imageViewTargetFactory = imageViewTargetFactory;
        this.requestOptionsFactory = requestOptionsFactory;
        this.defaultRequestListeners = defaultRequestListeners;
        this.transitionOptions = transitionOptions;
        this.engine = engine;
        this.h = settings;
        this.logLevel = logLevel;


        // Only the result of c0.e_2.a is stored, not the holder passed in, and getRegistry reads
        // through that stored result.
        this.registryLazy = c0.e_2.a(registryLazy);
    }

    @NonNull
    public <X> z.i_2<ImageView, X> buildImageViewTarget(@NonNull ImageView imageView, @NonNull Class<X> transcodeClass) {
        return imageViewTargetFactory.a(imageView, transcodeClass);
    }

    @NonNull
    public k.b_2 getArrayPool() {
        return this.arrayPool;
    }

    public List<y.c_2<Object>> getDefaultRequestListeners() {
        return this.defaultRequestListeners;
    }

    /**
     * Synchronized so that concurrent first calls build the options only once. The factory result
     * passes through M() before it is cached, and later calls return that same object.
     */
    public synchronized y.d_2 getDefaultRequestOptions() {
        if (this.defaultRequestOptions == null) {
            this.defaultRequestOptions = this.requestOptionsFactory.build().M();
        }

        return this.defaultRequestOptions;
    }

    /**
     * An exact class key wins. Otherwise each entry whose key is a supertype of transcodeClass is
     * checked, and the last match in map iteration order is kept. For example, with keys Object
     * and Drawable and a request for BitmapDrawable, both keys match and the map's order decides
     * the winner. With no match, DEFAULT_TRANSITION is returned.
     */
    @NonNull
    public <T> i_2<?, T> getTransitionOptions(@NonNull Class<T> transcodeClass) {
        i_2<?, T> result = (i_2<?, T>) this.transitionOptions.get(transcodeClass);
        if (result == null) {
            for (Map.Entry<Class<?>, i_2<?, ?>> entry : this.transitionOptions.entrySet()) {
                if (entry.getKey().isAssignableFrom(transcodeClass)) {
                    result = (i_2<?, T>) entry.getValue();
                }
            }
        }

        return result == null ? (i_2<?, T>) DEFAULT_TRANSITION : result;
    }

    @NonNull
    public com.bumptech.glide.load.engine.h_2 getEngine() {
        return this.engine;
    }

    public e_2 g() {
        return this.h;
    }

    public int getLogLevel() {
        return this.logLevel;
    }

    @NonNull
    public Registry getRegistry() {
        return this.registryLazy.get();
    }


}
