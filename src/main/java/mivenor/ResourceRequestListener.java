package mivenor;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import target.Target;

/**
 * A listener for the result of a resource load.
 *
 * @param <R> The type of the loaded resource.
 */
public interface ResourceRequestListener<R> {

    /**
     * Called when a resource has been loaded.
     *
     * @param resource The resource that was loaded. (真正加载到的图片文件)
     * @param model    The model that was loaded.     (图片文件地址)
     * @param target   The target the model was loaded into.
     * @param dataSource  The data source the resource was loaded from.
     * @param isFirstResource Whether this is the first resource loaded for the given model.
     * @return True if the listener handled the result.
     */
    boolean onResourceReady(R resource,
                            Object model,
                            Target<R> target,
                            DataSource dataSource,
                            boolean isFirstResource);

    /**
     * Called when loading the requested resource has failed.
     *
     * @param e The potentially {@code null} {@link GlideException} describing the failure.
     * @param model The model we were loading the resource for.
     * @param target The Target the model was loading into.
     * @param isFirstResource Whether this is the first failure for the given model.
     * @return True if the listener handled the result.
     */
    boolean onLoadFailed(@Nullable GlideException e,
                         Object model,
                         Target<R> target,
                         boolean isFirstResource);

}
