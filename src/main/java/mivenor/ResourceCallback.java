package mivenor;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import resource.Recyclable;

/**
 * Receives the result of a resource load: onReady with the loaded Recyclable and its DataSource,
 * or onFailure with the GlideException.
 */
public interface ResourceCallback {
    Object getLock();

    /**
     * Called when the load of a resource has completed.
     *
     * @param resource  The loaded {@link Recyclable} resource.
     * @param dataSource The {@link DataSource} of the loaded resource.
     * @param isLoadedFromAlternateCacheKey Whether the resource was loaded under an alternate cache key.
     */
    void onReady(Recyclable<?> resource,
                 DataSource dataSource,
                 boolean isLoadedFromAlternateCacheKey);

    /**
     * Called when a load fails.
     *
     * @param e The exception from the failure.
     */
    void onFailure(GlideException e);
}
