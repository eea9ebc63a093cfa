package callback;

/**
 * Single-value result handed from a presenter to its view.
 */
public interface ResultCallback<T> {
    default void onResult(T result) {
    }
}
