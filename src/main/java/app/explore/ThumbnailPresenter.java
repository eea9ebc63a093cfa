/*
 * Routes bucket, item and bitmap loads and deletes through an AppLoader, and passes results to a
 * DataCallback. Every method other than setLoader uses the loader, so setLoader must be called
 * first.
 */
package app.explore;

import android.graphics.Bitmap;

import com.zenrivio.lambdainterfacelib.IConsumer;

import request.DeleteRequest;
import request.LoadRequest;
import contract.DataCallback;

import loader.AppLoader;
import app.loader.ImageLoader2;

public class ThumbnailPresenter<T> extends ReferenceHolder<T> {
    private AppLoader loader;
    private DataCallback view;


    private ImageLoader2 thumbnailLoader = new ImageLoader2();


    public ThumbnailPresenter(DataCallback view) {
        this.view = view;
    }

    /**
     * Bucket results go to onBucketsLoaded, while results from loadData go to onDataLoaded.
     */
    private void onThumbnailReady(Object data) {

       view.onBucketsLoaded(data);

    }


    private void onDataReady(Object resultData) {
        view.onDataLoaded(resultData);
    }

    public void requestThumbnails() {

        loader.loadBuckets((data) -> onThumbnailReady(data));

    }


    public void delete(DeleteRequest deleteRequest) {
        loader.delete(deleteRequest);
        view.delete();
    }

    public void loadData(LoadRequest loadRequest) {
        loader.load(loadRequest, (resultData) -> onDataReady(resultData));
    }

    public void setLoader(AppLoader loader) {
        this.loader = loader;
    }



    /**
     * Passes the loader that is current at call time, together with the id and the size.
     */
    public void loadBitmap(String id, int width, int height, IConsumer<Bitmap> bitmapCallback) {
        thumbnailLoader.loadBitmap(loader, id, width, height, bitmapCallback);

    }
}
