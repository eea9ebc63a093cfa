/*
 * Wraps androidx Pools.Pool instances so that acquire creates a new object through a Factory when
 * the pool is empty, and release runs a Resetter before handing the object back. For Poolable
 * objects, the owner's recycled flag is cleared on acquire and set on release.
 * createSynchronizedPool builds such a pool for Poolable types with a reset that does nothing.
 * createListPool and createListPoolWithSize build synchronized pools of ArrayLists that are
 * cleared on release.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * 带创建工厂和重置逻辑的对象池工具类
 */
public final class FactoryPools {

    public interface Factory<T> {
        T create();
    }

    /**
     * Runs on every release, before the object goes back into the pool.
     */
    public interface Resetter<T> {
        void reset(@NonNull T object);
    }

    public interface Poolable{
        @NonNull
        DaoSupport getOwner();
    }

    /**
     * Resetter无实际操作对象
     */
    private static final  Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(@NonNull Object object) {
                    // Do nothing.
                }
            };

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool,
                                             @NonNull Factory<T> factory) {
        return newFactoryPool(pool, factory, FactoryPools.<T>noOpResetter());
    }


    @NonNull
    private static  <T> Pools.Pool<T> newFactoryPool(@NonNull Pools.Pool<T> pool,
                                                       @NonNull Factory<T> factory,
                                                       @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private static <T> Resetter<T> noOpResetter() {
        // The unchecked cast cannot fail at use, because reset never touches its argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }


    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int maxPoolSize,@NonNull final Factory<T> factory) {
        return wrapPool(new Pools.SynchronizedPool<T>(maxPoolSize), factory);
    }


    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        // Keeps at most 20 idle lists.
        return createListPoolWithSize(20);
    }


    @NonNull
    public static <T> Pools.Pool<List<T>> createListPoolWithSize(int size) {
        // The size caps how many released lists are kept; a release beyond that returns false and
        // the list is dropped.
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<>(size);
        Factory<List<T>> factory =
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                };
        Resetter<List<T>> resetter =
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                            // Cleared on release so the next acquirer always gets an empty list.
                            object.clear();
                    }
                };
        return newFactoryPool(pool, factory, resetter);
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {

        private final Factory<T> factory;

        private final Resetter<T> resetter;

        private final Pools.Pool<T> pool;

        FactoryPool(@NonNull Pools.Pool<T> pool,
                    @NonNull Factory<T> factory,
                    @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            // Null when no idle instance is held, which sends acquire to the factory.
            Object object = pool.acquire();
            if (object == null) {
                object = factory.create();
                // The log line is built only when verbose logging is enabled for this tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", new StringBuilder().append("Created new ").append(object.getClass()).toString());
                }
            }

            // Runs for new and reused objects alike, so every acquired Poolable starts out marked
            // as not recycled.
            if (object instanceof Poolable) {
                ((Poolable) object).getOwner().setRecycled(false);
            }

            return (T) object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean release(@NonNull T object) {
            // The flag is set even if the pool is full and then drops the object.
            if (object instanceof Poolable) {
                ((Poolable) object).getOwner().setRecycled(true);
            }
            //重置对象状态后再放回池中
            resetter.reset(object);
            // Returns false when the wrapped pool has no room left.
            return pool.release(object);
        }
    }

}
