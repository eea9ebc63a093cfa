/*
 * Runs an ApkQuery for a list of app metadata on an RxJava IO thread and hands the result to a
 * callback on the Android main thread. On any failure the callback receives null instead. It also
 * decodes one app's icon bytes into a bitmap of a requested size. It sums a storage figure from
 * the app list plus the external Android folder. The delete and bucket-loading methods do nothing.
 */
package apps;

import android.graphics.Bitmap;
import android.os.Environment;

import com.zenrivio.anydroid.model.apk.ApkQuery;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.BucketResponseData;

import request.DeleteRequest;
import request.LoadRequest;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.BitmapUtil;
import app.util2.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import log.Logger;

import rx.ResultObserver;

import loader.AppLoader;
import loader.AppStorageInfo;

public  class AppDataLoader extends AppLoader<List<AppMetaData>> {
    private static final String TAG = AppDataLoader.class.getName();

    @Override
    public   void    load(
        LoadRequest request, final IConsumer<List<AppMetaData>> rCallback) {
        ResultObserver<List<AppMetaData>> resObserver = new ResultObserver<List<AppMetaData>>() {

            @Override
            public  void    onNext(List<AppMetaData> result) {
                if (rCallback != null) {
                    rCallback.accept(result);
                }
            }

            // If ApkQuery.list returns null, the RxJava emitter rejects the null value and this
            // path runs, so the caller gets null for both a failure and a missing list.
            @Override
            public  void    onError(Throwable error) {
                if (rCallback != null) {
                    rCallback.accept(null);
                }
            }
        };

        // Observable.create routes anything thrown by queryApps to resObserver.onError, and
        // observeOn ensures both callbacks run on the main thread.
        Observable.<List<AppMetaData>>create( (re) -> queryApps(re))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(resObserver);
    }

    @Override
    public  void    delete(DeleteRequest request
        ) {
    }

    /**
     * Returns null when the query yields no bytes or when reading or decoding throws; BitmapUtil
     * receives the target width and height for sampling.
     */
    @Override
    public  Bitmap    loadIcon(String uri, int width, int height) {
        ApkQuery query = new ApkQuery();
        try {
            byte[] content = query.queryAppIcon(uri);
            if (content != null) {
                InputStream bi = new ByteArrayInputStream(content);
                return BitmapUtil.decodeSampledStream(bi, width, height);
            }
        } catch (Exception e) {
            Logger.e(TAG, "get apk icon ex:"+e.getMessage());
        }

        return null;
    }

    @Override
    public  void    loadBuckets(
            final IConsumer<Collection<BucketResponseData>> rCallback) {
    }

    /**
     * Runs synchronously on the caller's thread, and when the list is null the returned info keeps
     * its default count and size.
     */
    @Override
    public  AppStorageInfo    getStorageInfo() {
        ApkQuery query = new ApkQuery();
        List<AppMetaData> list = query.list();
        AppStorageInfo info = new AppStorageInfo();
        if (list != null) {
            info.setCount(list.size());

            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/");
            long size = FileUtils.getFolderSize(f);
            info.setSize(size);
            // The total is the folder size plus each app's size, e.g. a folder of 1000 and apps of
            // 200 and 300 give 1500.
            for (AppMetaData e : list) {
                info.setSize(e.getSize() + info.getSize());
            }
        }
        return info;
    }

    /**
     * Emits a single list, and rethrows any exception with an "rx ex:" message prefix so the
     * subscriber's onError receives it.
     */
    private  void    queryApps(ObservableEmitter<List<AppMetaData>> emitter) throws Throwable {
        try {
            ApkQuery query = new ApkQuery();
            List<AppMetaData> apps = query.list();

            emitter.onNext(apps);
        } catch (Exception e) {
            throw new Exception("rx ex:"+e.getMessage());
        }
    }
}
