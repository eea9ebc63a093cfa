package mivenor;

/**
 * An abstract {@link ResourceRequestListener} with an empty {@link #onLoadCleared(Object)}.
 *
 * @param <ResourceT> The type of resource that will be loaded.
 */
@Deprecated
public abstract class AbstractRequestListener<ResourceT>
        implements ResourceRequestListener<ResourceT> {
    /**
     * Does nothing, so subclasses only implement the two result callbacks.
     */
    public void onLoadCleared(Object model) {
        // Default empty impl.
    }
}
