/*
 * Serves local photos and albums to an AppLoader client. load passes queryPhotos to RxHelper, and
 * queryPhotos reads a page with queryFiltered. Each photo is joined to its thumbnail through a map
 * of all thumbnails, built on the first page and dropped when a page comes back empty. loadBuckets
 * builds the album list on an RxJava io thread and hands it to the consumer on the Android main
 * thread, with an extra all-photos entry first. delete removes a photo's thumbnail, when it has a
 * URL, and then the photo.
 */
package app.photolist;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenrivio.anydroid.bean.OriginPhotoBean;
import com.zenrivio.anydroid.bean.ThumbnailBean;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.model.media.Bucket;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.serverlib.model.RequestData;

import request.DeleteRequest;
import request.LoadRequest;

import rx.RxHelper;
import rx.ResultObserver;

import app.media.DataSource2;
import app.media.ImageRepository;
import app.media.ThumbnailRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AppLoader;

public class PhotoListService extends AppLoader<ResponseListData> {

    private static final String TAG = LocalPhotoLoader.class.getName();

    // Thumbnail cache map, keyed by image id.
    private Map<String, ThumbnailBean> thumbnailMap = null;

    private DataSource2 photoSource = new ImageRepository();

    private DataSource2 thumbnailSource = new ThumbnailRepository();

    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData data) {
            return null;
        }

        @Override
        public String setUniqueImportResponse(String s) {
            return null;
        }
    };

    private static String appendImageFilter(String url) {
        return url + "?filetype=image";
    }

    /**
     * Reads every photo and lets Bucket group them through albumIndexMap and albumMap. Returns a
     * list that starts with an "all_photos" entry, present only when there is at least one photo,
     * followed by what setCameraAlbumFirst returns for albumMap.
     */
    @NonNull
    private List<BucketResponseData> buildBucketList() {
        List<OriginPhotoBean> originList = photoSource.queryAll();
        HashMap<String, Integer> albumIndexMap = new HashMap<>();
        HashMap<String, BucketResponseData> albumMap = new HashMap<>();
        Bucket bucket = new Bucket(albumIndexMap, albumMap);

        if (null != originList) {
            for (OriginPhotoBean originPhotoBean : originList) {
                String albumId = originPhotoBean.getAlbumId();
                String url = originPhotoBean.getUrl();
                bucket.buildBuckList(url, originPhotoBean.getBucketName(), albumId, () -> appendImageFilter(url));
            }
        }

        List<BucketResponseData> bucketDataList = new ArrayList<>();

        // The combined entry counts every photo and takes the first photo's URL with the image
        // filter as its thumbnail; e.g. 3 photos give a count of 3.
        if (null != originList && originList.size() > 0) {
            BucketResponseData allMedia = new BucketResponseData();
            allMedia.setAlbumId("all_photos");
            allMedia.setCount(originList.size());
            allMedia.setThumbnailUrl(originList.get(0).getUrl() + "?filetype=image");
            bucketDataList.add(allMedia);
        }

        bucketDataList.addAll(bucket.setCameraAlbumFirst(albumMap));

        return bucketDataList;
    }

    /**
     * Emits the whole album list as one item. Any exception is rethrown as a plain Exception that
     * keeps only its message, and RxJava delivers it to the observer's onError.
     */
    private void emitBuckets(ObservableEmitter emitter) throws Throwable {
        try {
            List<BucketResponseData> bucketDataList = buildBucketList();
            emitter.onNext(bucketDataList);
        } catch (Exception ex) {
            throw new Exception("rx ex:" + ex.getMessage());
        }
    }

    /**
     * The work runs on Schedulers.io and the consumer is called on the main thread. On failure the
     * consumer receives null instead of a collection; a null consumer means the result is dropped.
     */
    @Override
    public void loadBuckets(IConsumer<Collection<BucketResponseData>> consumer) {
        ResultObserver<Collection<BucketResponseData>> observer = new ResultObserver<Collection<BucketResponseData>>() {
            @Override
            public void onNext(Collection<BucketResponseData> data) {
                if (null != consumer) {
                    consumer.accept(data);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (null != consumer) {
                    consumer.accept(null);
                }
            }
        };

        Observable
                .<Collection<BucketResponseData>>create(emitter -> emitBuckets(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The thrown argument is ignored; the page is read from request alone.
     */
    private Object loadPhotos(LoadRequest request, Object thrown) {
        return queryPhotos(request);
    }

    /**
     * The value named thrown carries the ResponseListData; the consumer is called only when it is
     * non-null.
     */
    private static void deliver(IConsumer consumer, Object thrown) {
        if (thrown != null) {
            consumer.accept((ResponseListData) thrown);
        }
    }

    /**
     * Every page goes through queryFiltered with the request's offset, limit and album id, and no
     * entry is skipped, so zero-size files are listed too.
     */
    private ResponseListData queryPhotos(LoadRequest request) {
        List<OriginPhotoBean> originPhotoBeanList = photoSource.queryFiltered(request.getOffset(), request.getLimit(), request.getAlbumId());

        // Built once and reused by later pages. If two thumbnails share an image id, the later one
        // wins.
        if (null == thumbnailMap) {
            List<ThumbnailBean> thumbnailList = thumbnailSource.queryAll();

            thumbnailMap = new HashMap<>();

            if (null != thumbnailList && thumbnailList.size() > 0) {
                for (ThumbnailBean thumbnailBean : thumbnailList) {
                    thumbnailMap.put(thumbnailBean.getImageId(), thumbnailBean);
                }
                thumbnailList.clear();
            }
        }

        // An empty or null page drops the cache, so the next call rebuilds it and picks up new
        // thumbnails.
        if (originPhotoBeanList == null || originPhotoBeanList.size() == 0) {
            thumbnailMap.clear();
            thumbnailMap = null;
        }

        // Stays null when the page is empty, so the response then carries a null list.
        List<PhotoData> photoList = null;

        if (null != originPhotoBeanList && originPhotoBeanList.size() > 0) {
            photoList = new ArrayList<>();

            for (OriginPhotoBean originPhotoBean : originPhotoBeanList) {
                PhotoData photoData = new PhotoData();
                photoData.setId(originPhotoBean.getId());
                photoData.setName(originPhotoBean.getName());
                photoData.setSize(originPhotoBean.getSize());
                photoData.setUrl(originPhotoBean.getUrl());
                photoData.setCreateTime(originPhotoBean.getCreateTime());
                photoData.setAlbumId(originPhotoBean.getAlbumId());

                // Photos without a matching thumbnail keep their thumbnail fields unset.
                if (thumbnailMap.containsKey(photoData.getId())) {
                    ThumbnailBean thumbnail = thumbnailMap.get(photoData.getId());
                    photoData.setThumbnailId(thumbnail.getId());
                    photoData.setThumbnailUrl(thumbnail.getUrl());
                }

                photoList.add(photoData);
            }

            originPhotoBeanList.clear();
        }

        ResponseListData responseListData = new ResponseListData();
        responseListData.setDataList(photoList);

        return responseListData;
    }

    @Override
    public void load(LoadRequest request, IConsumer<ResponseListData> consumer) {
        new RxHelper()
                .subscribeFunction(request, (thrown) -> loadPhotos(request, thrown), (thrown) -> deliver(consumer, thrown));
    }

    @Override
    public void delete(DeleteRequest request) {
        // The thumbnail is removed first, and only when it has a URL; the photo is removed in
        // either case.
        if (! TextUtils.isEmpty(request.getThumbnailUrl())) {
            fileOperation.deleteFileAndDbRecord(request.getThumbnailId(), thumbnailSource, request.getThumbnailUrl());
        }

        fileOperation.deleteFileAndDbRecord(request.getId(), photoSource, request.getUrl());
    }
}
