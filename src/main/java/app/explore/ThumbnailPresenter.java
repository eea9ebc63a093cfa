package app.explore;

import android.graphics.Bitmap;

import com.zenrivio.lambdainterfacelib.IConsumer;

import contract.DeleteRequest;
import contract.LoadRequest;
import contract.ThumbnailCallback;

import model.DataLoader;
import model.ImageLoader2;

/**
 * setLoader must run before any request, because loader is used without a null check. loadBitmap
 * also passes it to ImageLoader2.
 */
public class ThumbnailPresenter<T> extends ReferenceHolder<T> {
    private DataLoader loader;
    private ThumbnailCallback view;


    private ImageLoader2 thumbnailLoader = new ImageLoader2();


    public ThumbnailPresenter(ThumbnailCallback view) {
        this.view = view;
    }

    private void onThumbnailReady(Object data) {

       view.thumbnailReady(data);

    }


    private void onDataReady(Object resultData) {
        view.dataReady(resultData);
    }

    public void requestThumbnails() {

        loader.queryThumbnails((data) -> onThumbnailReady(data));

    }


    public void delete(DeleteRequest deleteRequest) {
        loader.remove(deleteRequest);
        view.delete();
    }

    public void loadData(LoadRequest loadRequest) {
        loader.load(loadRequest, (resultData) -> onDataReady(resultData));
    }

    public void setLoader(DataLoader loader) {
        this.loader = loader;
    }



    /**
     * Width and height pass through unchanged. The bitmap arrives through bitmapCallback, not
     * through view.
     */
    public void loadBitmap(String id, int width, int height, IConsumer<Bitmap> bitmapCallback) {
        thumbnailLoader.fetchBitmap(loader, id, width, height, bitmapCallback);

    }
}
