/*
 * Serves pages of local photos to an AppLoader client. load hands queryPhotos to RxHelper, and the
 * resulting ResponseListData is passed to the consumer. queryPhotos reads a page from the image
 * repository and joins each photo to its thumbnail through a map of all thumbnails. That map is
 * built on the first page and kept until a page comes back empty. delete passes the thumbnail and
 * then the photo to deleteFileAndDbRecord, loadBuckets groups every photo through Bucket, and
 * getStorageInfo reports count and size.
 */
package app.photolist;

import android.text.TextUtils;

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

import app.media.DataSource2;
import app.media.ImageRepository;
import app.media.ThumbnailRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.FileUtils;

import log.Logger;

import loader.AppLoader;
import loader.AppStorageInfo;

public class LocalPhotoLoader extends AppLoader<ResponseListData> {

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

    /**
     * Builds the image URL handed to Bucket, e.g. "a/b.jpg" becomes "a/b.jpg?filetype=image".
     */
    private static String appendImageFilter(String url) {
        return url + "?filetype=image";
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
     * Offset "0" reads the first page with queryFiltered. Any other offset goes to queryPage, with
     * the offset also parsed as a long, so a non-numeric offset throws NumberFormatException.
     */
    private ResponseListData queryPhotos(LoadRequest request) {
        List<OriginPhotoBean> originPhotoBeanList;

        if ("0".equals(request.getOffset())) {
            originPhotoBeanList = photoSource.queryFiltered(request.getOffset(), request.getLimit(), request.getAlbumId());
        } else {
            originPhotoBeanList = photoSource.queryPage(request.getOffset(), request.getLimit(), request.getAlbumId(), Long.parseLong(request.getOffset()));
        }

        // Built once and reused by later pages. If two thumbnails share an image id, the later one
        // in the list wins.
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

        // An empty or null page drops the cache, so the next call rebuilds it from the thumbnail
        // repository and picks up new thumbnails.
        if (originPhotoBeanList == null || originPhotoBeanList.size() == 0) {
            thumbnailMap.clear();
            thumbnailMap = null;
        }

        // Stays null when the page is empty, so the response then carries a null list rather than
        // an empty one.
        List<PhotoData> photoList = null;

        if (null != originPhotoBeanList && originPhotoBeanList.size() > 0) {
            photoList = new ArrayList<>();

            for (OriginPhotoBean originPhotoBean : originPhotoBeanList) {
                // Empty files are not listed.
                if (originPhotoBean.getSize() == 0) {
                    // The zero-size entry's URL is passed to syncToDevice. Because of this, the
                    // list can be shorter than the query, and it is empty but non-null when every
                    // entry has size 0.
                    FileUtils.syncToDevice(originPhotoBean.getUrl());
                } else {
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
            }

            // Empties the list the repository returned, once its entries are copied.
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

    /**
     * Runs on the caller's thread. It reads every photo and gives Bucket each one's URL, bucket
     * name and album id, plus a supplier for the filtered URL. The consumer then gets albumMap's
     * values; with a null consumer the query still runs.
     */
    @Override
    public void loadBuckets(IConsumer<Collection<BucketResponseData>> consumer) {
        List<OriginPhotoBean> originList = photoSource.queryAll();
        HashMap<String, Integer> albumIndexMap = new HashMap<>();
        Map<String, BucketResponseData> albumMap = new HashMap<>();
        Bucket bucket = new Bucket(albumIndexMap, albumMap);

        if (null != originList) {
            for (OriginPhotoBean originPhotoBean : originList) {
                String albumId = originPhotoBean.getAlbumId();
                String url = originPhotoBean.getUrl();
                bucket.buildBuckList(url, originPhotoBean.getBucketName(), albumId, () -> appendImageFilter(url));
            }
        }

        if (null != consumer) {
            consumer.accept(albumMap.values());
        }
    }

    /**
     * Uses a fresh repository. getCount's first element becomes the count and its second the size.
     * Any exception is logged, and the info is returned with whatever was set before the failure.
     */
    @Override
    public AppStorageInfo getStorageInfo() {
        DataSource2<OriginPhotoBean> localPhotoDataSouce = new ImageRepository();
        AppStorageInfo appStorageInfo = new AppStorageInfo();
        try {
            long[] infos = localPhotoDataSouce.getCount();
            appStorageInfo.setCount(infos[0]);
            appStorageInfo.setSize(infos[1]);
        } catch (SecurityException ex) {
            Logger.e(TAG, "get photo count security ex:" + ex.getMessage());
        } catch (Exception ex) {
            Logger.e(TAG, "get photo count  ex:" + ex.getMessage());
        }

        return appStorageInfo;
    }
}
