/*
 * Serves video data for an AppLoader backed by VideoStore. load hands the request to RxHelper,
 * which calls queryVideos and passes the result to deliverVideos for the listener. queryVideosFrom
 * fetches one page by offset and limit, passing null as the third argument. delete goes through a
 * FileOperation whose other two methods return null. getStorageInfo reads a count and a total
 * size, and loadIcon builds a thumbnail for a file path.
 */
package app.video;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrivio.anydroid.bean.VideoBean;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.model.media.video.VideoThunbnail;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.serverlib.model.RequestData;

import request.DeleteRequest;
import request.LoadRequest;

import rx.RxHelper;

import app.media.DataSource2;
import app.media.VideoStore;

import java.util.Collection;
import java.util.List;

import log.Logger;

import loader.AppLoader;
import loader.AppStorageInfo;

/**
 * 视频加载类：查询视频列表、删除视频、统计视频数量及获取缩略图
 */
public class VideoListLoader extends AppLoader<List<VideoBean>> {
    private static final String TAG = VideoListLoader.class.getName();


    //只用于删除文件及数据库记录的文件操作对象
    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData requestData) {
            return null;
        }
        @Override
        public String setUniqueImportResponse(String path) {
            return null;
        }
    };

    private DataSource2<VideoBean> repository;

    public VideoListLoader() {
        repository = new VideoStore();
    }

    /**
     * 视频文件加载
     * @param request 视频获取的请求参数
     * @param listener 视频文件读取的结果
     */
    @Override
    public void load(LoadRequest request, IConsumer<List<VideoBean>> listener){
        RxHelper<LoadRequest,List<VideoBean>> helper = new RxHelper<>();
        // The query lambda ignores its argument and uses the captured request, so both paths see
        // the same LoadRequest.
        helper.subscribeFunction(request,loadRequest -> queryVideos(request,loadRequest),loadResult -> deliverVideos(listener,loadResult));
    }

    /**
     * The second parameter is not read; the result comes only from the request.
     */
    private  List<VideoBean> queryVideos(LoadRequest request,Object loadResult){
        return queryVideosFrom(request);
    }

    private static void deliverVideos(IConsumer consumer,Object obj){
        // A null result skips the listener, so the caller gets no callback for it.
        if(obj != null){
            List<VideoBean> beanList = (List<VideoBean>)obj;
            consumer.accept(beanList);
        }
    }

    /**
     * 按请求条件查询视频列表
     * @param request 请求视频存储列表数据
     * @return 查询到的视频列表
     */
    private List<VideoBean> queryVideosFrom(LoadRequest request){
        // Uses a new VideoStore on each call rather than the repository field.
        VideoStore videoStore = new VideoStore();
        List<VideoBean> videoBeans = videoStore.queryFiltered(request.getOffset(),
                request.getLimit(),
                null);
        return videoBeans;
    }

    @Override
    public void  delete(DeleteRequest deleteRequest){
        // Deletes by id through the shared repository field, passing the URL along with it.
        fileOperation.deleteFileAndDbRecord(deleteRequest.getId(),repository,deleteRequest.getUrl());
    }

    @Override
    public AppStorageInfo getStorageInfo() {
        // This local shadows the repository field.
        DataSource2<VideoBean> repository = new VideoStore();
        AppStorageInfo videoStorageInfo = new AppStorageInfo();
        try {
            // Element 0 holds the count and element 1 the size.
            long[] countInfo = repository.getCount();
            videoStorageInfo.setCount(countInfo[0]);
            videoStorageInfo.setSize(countInfo[1]);
        } catch (SecurityException ex) {
            Logger.e(TAG, "get video count security ex:" + ex.getMessage());

        } catch (Exception ex) {
            Logger.e(TAG, "get video count  ex:" + ex.getMessage());

        }
        return videoStorageInfo;
    }

    @Override
    public Bitmap loadIcon(String filePath, int imageWidth, int imageHeight) {
        Bitmap bitmap = null;
        // A null or empty path returns null before any thumbnail work starts.
        if (TextUtils.isEmpty(filePath) ) {
            return null;
        }

        VideoThunbnail videoThunbnail  = new VideoThunbnail();
        bitmap = videoThunbnail.getVideoThumbnail(filePath,imageWidth,imageHeight);
        return  bitmap;
    }

    /**
     * The body is empty, so the consumer is never called.
     */
    @Override
    public void loadBuckets(IConsumer<Collection<BucketResponseData>> bucketResponseDataConsumer) {

    }

}
