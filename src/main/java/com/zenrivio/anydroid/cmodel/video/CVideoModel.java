/*
 * Serves video data: paged listing from the video database, deletion of file and record, upload of
 * file paths to the connected remote device, thumbnails and a count/size summary. transfer looks
 * up the device's Wi-Fi data, builds one SendBean per path and sends each through a single
 * TransferCore, forwarding progress to the caller's consumer, and polls isCancel between files.
 */
package com.zenrivio.anydroid.cmodel.video;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrivio.anydroid.bean.VideoBean;
import com.zenrivio.anydroid.cmodel.common.CMediaBaseModel;
import com.zenrivio.anydroid.cmodel.common.StatisticalResult;
import com.zenrivio.anydroid.cmodel.common.TransferCore;
import com.zenrivio.anydroid.cmodel.common.TransferEntity;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.db.IOperaDb;
import com.zenrivio.anydroid.db.VideoOperaDb;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.model.media.video.VideoThunbnail;
import com.zenrivio.anydroid.rx.RxJavaUtil;
import app.util2.UrlUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anydroid.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;

import java.util.Collection;
import java.util.List;

public class CVideoModel extends CMediaBaseModel<List<VideoBean>> {
    private static final String TAG = CVideoModel.class.getName();
    /**
     * Database access reused by delete; list and statistical create their own VideoOperaDb
     * instead.
     */
    private IOperaDb<VideoBean> videoBeanIOperaDb = new VideoOperaDb();

    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData requestData) {
            return null;
        }

        @Override
        public String setUniqueImportResponse(String deviceId) {
            return null;
        }
    };

    @Override
    public void list(PageQueryRequestModel queryRequestModel, IConsumer<List<VideoBean>> consumer) {
        // syncRun passes the request model to the private list query and gives its result to the
        // lambda below.
        new RxJavaUtil<List<VideoBean>>()
                .syncRun(queryRequestModel, requestModel -> list(queryRequestModel), lst -> {
                    // A null page from the query is dropped: the consumer is not called at all.
                    if (lst != null) {
                        consumer.accept(lst);
                    }
                });
    }

    private List<VideoBean> list(PageQueryRequestModel queryRequestModel) {
        return new VideoOperaDb().pageQurery(queryRequestModel.getStart(), queryRequestModel.getCount(), null);
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {

    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        // Delegates removal of both file and database record to fileOperation, by id and url.
        fileOperation.deleteFileAndDbRecord(deleteRequestModel.getId(), videoBeanIOperaDb, deleteRequestModel.getUrl());
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> consumer) {
        // Only the first TransferEntity's paths are sent; a null or empty list, null paths or no
        // Wi-Fi data for the device ends the call with no progress reported.
        if (((transferEntities == null) || (transferEntities.size() == 0))) {
            return;
        }
        List<String> paths = transferEntities.get(0).getPaths();
        if (paths == null) {
            return;
        }

        WifiConnectionData sendData = ConnectionDeviceManager.getInstance().getSendWifiData(taskCommonInfo.getDeviceId());
        if (sendData == null) {
            return;
        }
        // One upload URL, the device IP plus "/videoupload", is built once and shared by every
        // SendBean.
        String url = UrlUtils.buildUrl(sendData.getIp(), "/videoupload", false);
        TransferCore transferCo = new TransferCore();
        for (String path : paths) {
            // Each path has its own try, so an exception on one file is logged and the loop moves
            // on to the next.
            try {
                // Checked before each file, so a cancel seen here sends no further paths.
                if (isCancel()) {
                    break;
                }
                SendBean sendBean = new SendBean();
                sendBean.setDeviceId(taskCommonInfo.getDeviceId());
                sendBean.setAlbumId("phonetransfer_video_albumId");
                sendBean.setPath(path);
                sendBean.setUrl(url);
                sendBean.setType("video");
                ProgressData taskData = new ProgressData();
                taskData.setSendBean(sendBean);
                transferCo.send(taskCommonInfo, taskData, data -> {
                    if (consumer != null) {
                        consumer.accept(data);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport video ex:" + ex.getMessage());
            }
        }
        // Empties the caller's path list after the loop, including paths skipped by a cancel.
        paths.clear();
    }

    @Override
    public Bitmap thumbnail(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        VideoThunbnail videoThunbnail = new VideoThunbnail();
        return videoThunbnail.getVideoThumbnail(path, width, height);
    }

    @Override
    public StatisticalResult statistical() {
        IOperaDb<VideoBean> videoOperaDb = new VideoOperaDb();
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            // getCount returns a pair: index 0 is the number of videos, index 1 their total size.
            long[] videos = videoOperaDb.getCount();
            statisticalResult.setCount(videos[0]);
            statisticalResult.setSize(videos[1]);
        } catch (SecurityException s) {
            LogMessagerUtil.logERROR(TAG, "get video count security ex:" + s.getMessage());
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "get video count  ex:" + e.getMessage());
        }
        return statisticalResult;
    }
}
