/*
 * Collects optional parts and, in a(), fills each part left null with a default before
 * constructing com.bumptech.glide.b_2 from them. Defaults are written back into the fields, so a
 * second call to a() reuses the first call's instances. The order matters: memorySizeCalculator is
 * set before the three values sized from it, and the engine is created after every value it takes.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.manager.t_2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import k.j_2;
import k.l_2;

public final class GlideBuilder {
    private final Map<Class<?>, i_2<?, ?>> transitionOptions = new ArrayMap<>();
    private com.bumptech.glide.load.engine.h_2 engine;
    private k.e_2 bitmapPool;
    private k.b_2 arrayPool;
    private l.h_2 memoryCache;
    private m.a_2 g;
    private m.a_2 h;
    private l.a_2.a_3 diskCacheFactory;
    private l.i_2 memorySizeCalculator;
    private com.bumptech.glide.manager.d_2 connectivityMonitorFactory;
    private int logLevel = 4;
    @Nullable
    private t_2.b_2 requestManagerFactory;
    private m.a_2 animationExecutor;
    private boolean p;
    @Nullable
    private List<y.c_2<Object>> defaultRequestListeners;
    private final com.bumptech.glide.e_2.a_2 b = new com.bumptech.glide.e_2.a_2();
    /**
     * Produces a new y.d_2 on each build call.
     */
    private com.bumptech.glide.b_2.a_2 requestOptionsFactory = new com.bumptech.glide.b_2.a_2() {
        @Override
        @NonNull
        public y.d_2 build() {
            return new y.d_2();
        }
    };

    @NonNull
    com.bumptech.glide.b_2 a(@NonNull Context context, List<w.b_2> manifestModules, w.a_2 annotationGeneratedModule) {
        if (this.g == null) {
            this.g = m.a_2.g();
        }

        if (this.h == null) {
            this.h = m.a_2.e();
        }

        if (this.animationExecutor == null) {
            this.animationExecutor = m.a_2.c();
        }

        if (this.memorySizeCalculator == null) {
            this.memorySizeCalculator = (new l.i_2.a_2(context)).a();
        }

        if (this.connectivityMonitorFactory == null) {
            this.connectivityMonitorFactory = new com.bumptech.glide.manager.f_2();
        }

        // Sized from memorySizeCalculator.b(). A positive size, for example 4096, builds
        // l_2(4096); zero or a negative value falls back to k.f_2, which takes no size.
        if (this.bitmapPool == null) {
            int size = this.memorySizeCalculator.b();
            if (size > 0) {
                this.bitmapPool = new l_2(size);
            } else {
                this.bitmapPool = new k.f_2();
            }
        }

        if (this.arrayPool == null) {
            this.arrayPool = new j_2(this.memorySizeCalculator.a());
        }

        if (this.memoryCache == null) {
            this.memoryCache = new l.g_2(this.memorySizeCalculator.d());
        }

        if (this.diskCacheFactory == null) {
            this.diskCacheFactory = new l.f_2(context);
        }

        // Takes memoryCache, diskCacheFactory, h and g, so this block must stay after the blocks
        // that default those fields. An engine set by the caller is kept, and those fields are not
        // passed to it.
        if (this.engine == null) {
            this.engine = new com.bumptech.glide.load.engine.h_2(this.memoryCache, this.diskCacheFactory, this.h, this.g, m.a_2.h(), this.animationExecutor, this.p);
        }

        // A null list becomes the shared empty list. A supplied list is wrapped read-only, so
        // nothing can be added to it through this field.
        List<y.c_2<Object>> requestListeners = this.defaultRequestListeners;
        if (requestListeners == null) {
            this.defaultRequestListeners = Collections.emptyList();
        } else {
            this.defaultRequestListeners = Collections.unmodifiableList(requestListeners);
        }

        com.bumptech.glide.e_2 settings = b.b();
        // requestManagerFactory may still be null at this point; it is passed on unchanged,
        // together with the settings built from b.
        t_2 requestManagerRetriever = new t_2(this.requestManagerFactory,settings);
        return new com.bumptech.glide.b_2(context, this.engine, this.memoryCache, this.bitmapPool, this.arrayPool, requestManagerRetriever, this.connectivityMonitorFactory, this.logLevel, this.requestOptionsFactory, this.transitionOptions, this.defaultRequestListeners, manifestModules, annotationGeneratedModule, settings);
    }

    void setRequestManagerFactory(@Nullable t_2.b_2 factory) {
        this.requestManagerFactory = factory;
    }

    public static final class d_2 {

    }

    public static final class c_3 {

    }

    static final class b_2 {

    }

    public static final class e_2 {
        private e_2() {
        }

    }
}
