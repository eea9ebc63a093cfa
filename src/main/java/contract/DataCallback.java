package contract;

/**
 * View side of ThumbnailPresenter and FileOperationPresenter. T is the bucket (album/summary)
 * result, R the item list.
 */
public interface DataCallback<T, R> {
    default void onBucketsLoaded(T buckets) {
    }

    default void onDataLoaded(R data) {
    }

    void delete();
}
