/*
 * Serves a remote client's video requests: paged listing, album grouping, thumbnail preview,
 * import/export/play, deletion, full erase, zip packing and eigenvalue computation. Each handler
 * decodes the request JSON or parameters with Gson, queries a newly created VideoStore, and
 * returns a ResponseData holding either JSON or an input stream. Packing needs two calls in order:
 * preparePack registers the requested ids under a new session id in PendingRequests, and pack
 * fetches them back by that id and streams a zip built on a background thread. The fileOperation
 * helper is built once in the constructor and shared by import, export, play and delete.
 */
package com.zenrivio.anydroid.model.media.video;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.bean.VideoBean;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.model.media.Bucket;
import com.zenrivio.anydroid.model.media.photo.PhotoModel;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.common.EigenvalueRequestData;
import com.zenrivio.protocol.request.video.VideoDeleteItemRequestData;
import com.zenrivio.protocol.request.video.VideoDeleteRequestData;
import com.zenrivio.protocol.request.video.VideoListRequestData;
import com.zenrivio.protocol.request.video.VideoPrePackRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.common.EigenvalueResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import app.session.PendingRequests;

import app.media.DataSource2;
import app.media.VideoStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import app.util2.BitmapUtil;
import app.util2.DateUtils;
import app.util2.DeviceId;
import app.util2.EigenvalueCalculator;
import app.util2.FileUtils;

import app.zip.ForwardingOutputStream;
import app.zip.ZipUtils;

import log.Logger;

public class VideoModel extends BaseModel {
    private static final String TAG = PhotoModel.class.getName();

    /**
     * Shared helper for import, export, play and file deletion; the anonymous subclass built in
     * init supplies the video-specific prepare and setUniqueImportResponse hooks.
     */
    private FileOperation fileOperation;

    public VideoModel() {
        init();
    }

    private void init() {
        fileOperation = new FileOperation() {
            @Override
            public UploadInfo prepare(RequestData data) {
                UploadInfo uploadInfo = new UploadInfo();
                Map<String, ?> parameters = data.getParameters();
                if (parameters.containsKey("sessionId")) {
                    uploadInfo.setSessionId((String) parameters.get("sessionId"));
                } else {
                    return null;
                }

                String target = null;
                if (parameters.containsKey("target")) {
                    target = (String) parameters.get("target");
                }

                if (TextUtils.isEmpty(target)) {
                    return null;
                }

                uploadInfo.setPath(target);
                uploadInfo.setFilename(new File(target).getName());

                if (parameters.containsKey("size")) {
                    uploadInfo.setSize(Long.parseLong((String) parameters.get("size"), 10));
                }

                return uploadInfo;
            }

            @Override
            public String setUniqueImportResponse(String id) {
                String result = null;
                DataSource2<VideoBean> dataSource2 = new VideoStore();
                VideoBean videoBean = dataSource2.findOne("_data", id);
                if (videoBean != null) {
                    Gson gson = new Gson();
                    result = gson.toJson(videoBean);
                }

                return result;
            }
        };
    }

    @Override
    public ResponseData request(RequestData data) {
        return super.branch(data);
    }

    @Override
    public ResponseData list(RequestData data) {
        DataSource2<VideoBean> dataSource2 = new VideoStore();

        ResponseListData<VideoBean> listData;
        Gson gson = new Gson();
        String json = data.getJson();
        VideoListRequestData listRequestData = gson.fromJson(json, new TypeToken<VideoListRequestData>() {
        }.getType());
        String start = listRequestData.getStart();
        String count = listRequestData.getCount();

        List<VideoBean> videoBeanList = dataSource2.queryFiltered(start, count, listRequestData.getAlbumId());
        if (videoBeanList != null) {
            listData = new ResponseListData<>();
            listData.setDataList(videoBeanList);
            long s = Long.parseLong(start);
            long c = Long.parseLong(count);
            if (c == videoBeanList.size()) {
                listData.setStart(s + c);
            } else {
                listData.setStart(-1);
            }
        } else {
            // A null query result still produces an empty list with start -1 rather than an error.
            listData = new ResponseListData<>();
            listData.setStart(-1);
            listData.setDataList(new ArrayList<>());
        }

        ResponseData rd = new ResponseData();
        rd.createJson(gson.toJson(listData));

        return rd;
    }

    @Override
    public ResponseData albumList() {
        VideoStore videoStore = new VideoStore();
        List<VideoBean> videoBeanList = videoStore.queryAll();

        // 素材列表去重容器
        HashMap<String, Integer> rintFlags = new HashMap<>();

        // 所有的列表
        Map<String, BucketResponseData> buckets = new HashMap<>();

        Bucket bucket = new Bucket(rintFlags, buckets);

        if (videoBeanList != null) {
            for (VideoBean info :
                    videoBeanList) {
                String id = info.getAlbumId();
                String path = info.getUrl();
                String bucketName = info.getBucketName();
                bucket.buildBuckList(path, bucketName, id, () -> path + "?filetype=video");
            }
        }

        Gson gson = new Gson();
        ResponseData rd = new ResponseData();
        rd.createJson(gson.toJson(buckets.values()));
        return rd;
    }

    @Override
    public ResponseData previewFile(RequestData rd) {
        Map<String, ?> params = rd.getParameters();
        String path = (String) params.get("path");
        if (TextUtils.isEmpty(path) || new VideoStore().findOne("_data", path) == null) {
            ResponseData erd = new ResponseData();
            BuildErrorMessage.internalError(erd, new Gson());
            return erd;
        }
        Bitmap bitmap = VideoThunbnail.getVideoThumbnail(path, 168, 168);
        byte[] data = BitmapUtil.bitmapToBytes(bitmap);
        ResponseData rrd = new ResponseData();
        if (data == null) {
            BuildErrorMessage.notFound(rrd, new Gson());
            return rrd;
        }
        Logger.info(getClass(), "视频缩略图获取大小：" + data.length);
        InputStream is = new ByteArrayInputStream(data);
        rrd.setType(typeEnum.INPUTSTREAM);
        rrd.setMimeType("image/png");
        rrd.setInputStream(is);
        return rrd;
    }

    /**
     * Import, export and play are handled entirely by the shared fileOperation helper.
     */
    @Override
    public ResponseData importFile(RequestData data) {
        return this.fileOperation.importFile(data);
    }

    @Override
    public ResponseData exportFile(RequestData data) {
        return this.fileOperation.exportFile(data);
    }

    @Override
    public ResponseData play(RequestData data) {
        return this.fileOperation.play(data);
    }

    @Override
    public ResponseData delete(RequestData data) {
        String json = data.getJson();
        Gson gson = new Gson();
        VideoDeleteRequestData deleteRequestData = gson.fromJson(json, new TypeToken<VideoDeleteRequestData>() {
        }.getType());

        List<String> ids = new ArrayList<>();
        List<VideoDeleteItemRequestData> delVideoData = deleteRequestData.getDelVideoData();
        if (delVideoData != null) {
            DataSource2<VideoBean> dataSource = new VideoStore();
            for (VideoDeleteItemRequestData audioDel :
                    delVideoData) {
                String id = audioDel.getId();
                VideoBean videoBean = dataSource.findOne("_id", id);
                if (videoBean == null) {
                    continue;
                }
                fileOperation.deleteFileAndDbRecord(id, dataSource, videoBean.getUrl());
                ids.add(id);
            }
        }

        ResponseData rds = new ResponseData();
        rds.createJson(gson.toJson(ids));
        return rds;
    }

    @Override
    public ResponseData erase(RequestData data) {
        DataSource2<VideoBean> dataSource2 = new VideoStore();
        boolean result = false;
        ResponseData rd = new ResponseData();

        Gson gson = new Gson();

        try {
            result = dataSource2.deleteAll();
        } catch (Exception ex) {
            Logger.d(TAG, "erase audio ex:" + ex.getMessage());
        }

        if (!result) {
            BuildErrorMessage.internalError(rd, gson);
            return rd;
        }

        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("video");
        rd.createJson(gson.toJson(eraseResponseData));
        return rd;
    }

    @Override
    public ResponseData preparePack(RequestData data) {
        Gson gson = new Gson();
        String json = data.getJson();
        VideoPrePackRequestData prePackRequestData = gson.fromJson(json, new TypeToken<VideoPrePackRequestData>() {
        }.getType());
        String sessionId = DeviceId.generateFallbackId();
        List<String> fileIds = prePackRequestData.getPackVideoData();

        PendingRequests.getInstance().register(sessionId, fileIds);

        PreparePackData data2 = new PreparePackData();
        data2.setSessionId(sessionId);

        ResponseData rd = new ResponseData();
        rd.createJson(gson.toJson(data2));
        return rd;
    }

    @Override
    public ResponseData pack(RequestData data) {
        Map<String, ?> parameters = data.getParameters();
        String sessionId = (String) parameters.get("sessionId");
        List<String> ids = PendingRequests.getInstance().take(sessionId);
        final DataSource2<VideoBean> dataSource2 = new VideoStore();
        if (ids == null || ids.size() == 0) {
            return null;
        }

        // The response carries the read end of a pipe while the zip is written to the write end
        // concurrently, so the client receives data before the archive is complete.
        final PipedInputStream pipedInputStream = new PipedInputStream();
        try {
            PipedOutputStream pipedOutputStream = new PipedOutputStream(pipedInputStream);
            ForwardingOutputStream forwardingOutputStream = new ForwardingOutputStream(pipedOutputStream);
            final ZipOutputStream zipOutputStream = new ZipOutputStream(forwardingOutputStream);

            // Zip entries are written on a background thread while the piped stream is served
            Thread thread = new Thread(() -> {
                try {
                    for (String id :
                            ids) {
                        VideoBean video = dataSource2.findOne("_id", id);
                        // Ids whose record is gone or whose URL is empty are skipped without
                        // adding an entry.
                        if (video != null && !TextUtils.isEmpty(video.getUrl())) {
                            ZipUtils.zip(video.getUrl(), zipOutputStream);
                        }
                    }

                    Logger.d(TAG, "pack finished");
                } catch (Exception ex) {
                    Logger.e("", "" + ex.getMessage());
                    // Closing the read end on failure stops the reading side instead of leaving it
                    // blocked waiting for more data.
                    FileUtils.closeQuietly(pipedInputStream);
                } finally {
                    try {
                        // ZipOutputStream.close writes the archive's central directory before the
                        // pipe ends are closed; any error while closing is ignored.
                        zipOutputStream.close();
                        pipedOutputStream.close();
                        forwardingOutputStream.close();
                    } catch (Exception ex) {

                    }
                }
            });

            thread.start();
        } catch (IOException ex) {
            System.out.println(TAG + ":" + ex.getMessage());
        }

        ResponseData res = new ResponseData();
        // The download name embeds the current timestamp, giving video_anytrans_<timestamp>.zip.
        res.addHeader("Content-Disposition", "attachment;filename=video_anytrans_" + DateUtils.nowTimestamp() + ".zip");
        res.setType(typeEnum.INPUTSTREAM);
        res.setMimeType("application/octet-stream");
        res.setInputStream(pipedInputStream);
        return res;
    }

    @Override
    public ResponseData eigenvalue(RequestData data) {
        Gson gson = new Gson();
        String json = data.getJson();
        EigenvalueRequestData eigenvalueRequestData = gson.fromJson(json, new TypeToken<EigenvalueRequestData>() {
        }.getType());
        String start = eigenvalueRequestData.getStart();
        String count = eigenvalueRequestData.getCount();

        DataSource2<VideoBean> dataSource2 = new VideoStore();
        List<VideoBean> videoBeanList = dataSource2.queryFiltered(start, count, null);

        List<EigenvalueResponseData> eigenList = new ArrayList<>();
        if (videoBeanList != null) {
            for (VideoBean audioBean : videoBeanList) {
                String path = audioBean.getUrl();
                eigenList.add(EigenvalueCalculator.calculateEigenvalue(path, 64));
            }
        }

        ResponseListData<EigenvalueResponseData> listData = new ResponseListData<>();
        listData.setDataList(eigenList);

        long s = Long.parseLong(start);
        long c = Long.parseLong(count);
        if (c == eigenList.size()) {
            listData.setStart(s + c);
        } else {
            listData.setStart(-1);
        }

        ResponseData rd = new ResponseData();
        rd.createJson(gson.toJson(listData));
        return rd;
    }
}
