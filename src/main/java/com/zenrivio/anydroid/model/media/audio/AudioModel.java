/*
 * Serves audio requests dispatched through the base model's branch: paged listing, grouping by
 * folder with cover thumbnail URLs, per-file fingerprints, deletion, erase, single-file import and
 * export, and zipped multi-file download. Each handler parses the request JSON with Gson, queries
 * an AudioProvider for AudioBean rows, and wraps a JSON or stream body in a ResponseData. Packing
 * takes two calls: preparePack stores the chosen ids under a new session id in PendingRequests,
 * then pack takes that list and streams a zip built on a background thread through a pipe. Folder
 * thumbnails are base64 tokens made by AudioThumbnail, which previewFile decodes back into cover
 * art.
 */
package com.zenrivio.anydroid.model.media.audio;

import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.model.media.Bucket;
import com.zenrivio.anydroid.model.media.photo.PhotoModel;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.audio.AudioDeleteItemRequestData;
import com.zenrivio.protocol.request.audio.AudioDeleteRequestData;
import com.zenrivio.protocol.request.audio.AudioPrePackRequestData;
import com.zenrivio.protocol.request.common.EigenvalueRequestData;
import com.zenrivio.protocol.request.video.VideoListRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.common.EigenvalueResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import cache.AudioCache;

import log.Logger;

import app.session.PendingRequests;

import app.media.AudioProvider;
import app.media.DataSource2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import app.zip.ForwardingOutputStream;
import app.zip.ZipUtils;

import app.util2.Base64Helper;
import app.util2.DateUtils;
import app.util2.DeviceId;
import app.util2.EigenvalueCalculator;
import app.util2.FileUtils;

public class AudioModel extends BaseModel {
    private static final String TAG = PhotoModel.class.getName();
    /**
     * Built by init in the constructor; importFile, exportFile and delete all go through it, so it
     * must be set before any request arrives.
     */
    private FileOperation fileOperation;

    public AudioModel() {
        init();
    }

    @Override
    public ResponseData request(RequestData request) {
        return super.branch(request);
    }

    private void init() {

        // Supplies the audio-specific steps to the shared FileOperation flow: how to read upload
        // parameters, and what to send back once a file has been imported.
        fileOperation = new FileOperation() {
            @Override
            public UploadInfo prepare(RequestData request) {
                // Returns null when sessionId is missing or target is empty, and no UploadInfo is
                // built. Size is optional but is parsed base 10, so a non-numeric value throws
                // NumberFormatException. Example: target "/sdcard/Music/a.mp3" gives filename
                // "a.mp3".
                UploadInfo uploadInfo = new UploadInfo();
                Map<?, ?> parameters = request.getParameters();
                if (parameters.containsKey("sessionId")) {
                    uploadInfo.setSessionId((String) parameters.get("sessionId"));
                } else {
                    return null;
                }
                String path = null;
                if (parameters.containsKey("target")) {
                    path = (String) parameters.get("target");
                }
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                uploadInfo.setPath(path);
                //Get file name from path
                String filename = new File(path).getName();
                uploadInfo.setFilename(filename);
                if (parameters.containsKey("size")) {
                    long size = Long.parseLong((String) parameters.get("size"), 10);
                    uploadInfo.setSize(size);
                }
                return uploadInfo;
            }

            @Override
            public String setUniqueImportResponse(String path) {
                // Finds the media store row whose DATA column equals the imported path and returns
                // it as JSON. It returns null when no row matches, for example when the file has
                // not been indexed yet.
                String result = null;
                DataSource2<AudioBean> dataSource2 = new AudioProvider();
                String columnName = MediaStore.Audio.Media.DATA;
                AudioBean audioBean = dataSource2.findOne(columnName, path);
                if (audioBean != null) {
                    result = new Gson().toJson(audioBean);
                }
                return result;
            }
        };
    }

    @Override
    public ResponseData list(RequestData request) {
        // start and count arrive as strings and are passed to queryFiltered unchanged, then parsed
        // as longs when the next page is worked out, so non-numeric values throw. albumId is the
        // base64 folder path handed out by albumList and is decoded before filtering.
        long start1 = System.currentTimeMillis();
        DataSource2<AudioBean> dataSource2 = new AudioProvider();
        List<AudioBean> audios;
        Gson gson = new Gson();

        String json = request.getJson();
        VideoListRequestData s = gson.fromJson(json, new TypeToken<VideoListRequestData>() {
        }.getType());
        String start = s.getStart();
        String count = s.getCount();
        String albumId = s.getAlbumId();
        if (!TextUtils.isEmpty(albumId)) {
            albumId = Base64Helper.decodeBase64(albumId);
        }
        audios = dataSource2.queryFiltered(start, count, albumId);
        Logger.info(getClass(), "读取音乐数据库耗时：" + (System.currentTimeMillis() - start1) + "毫秒");
        long start2 = System.currentTimeMillis();
        ResponseListData data = new ResponseListData();
        if (audios != null) {
            data.setDataList(audios);
            long long_start = Long.parseLong(start);
            long long_count = Long.parseLong(count);
            //条数 跟 请的不一致 就是没有了 置为-1
            if (long_count == audios.size()) {
                data.setStart((long_start + long_count));
            } else {
                data.setStart(-1);
            }
        } else {
            // A null query result is answered with an empty list and start -1, not with an error.
            data.setDataList(new ArrayList<AudioBean>());
            data.setStart(-1);

        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(data));
        Logger.info(getClass(), "整理音乐耗时：" + (System.currentTimeMillis() - start2) + "毫秒");
        return responseData;
    }

    @Override
    public ResponseData albumList() {
        //唯一相册键
        HashMap<String, Integer> albumUniqueMap = new HashMap<>();
        //相册集合
        Map<String, BucketResponseData> bucketDataMap = new HashMap<>();
        Bucket bucket = new Bucket(albumUniqueMap, bucketDataMap);
        List<AudioBean> audioBeans = new AudioProvider().queryAll();
        if (audioBeans != null) {
            // One 266x266 instance serves every callback; the size only affects the album-id cover
            // path in AudioThumbnail.
            AudioThumbnail audioThumbnail = new AudioThumbnail(266, 266);
            for (AudioBean audioBean : audioBeans) {
                // Despite the variable name, this holds the album id from getAlbumId, and it
                // becomes the second argument of getBase64ThumbnailUrl.
                String audioId = audioBean.getAlbumId();//所属专辑id;
                String url = audioBean.getUrl();//音频文件路径
                String displayName = audioBean.getBucketName();//和相册名称
                String albumPath = new File(url).getParent();//相册绝对路径
                // Files whose URL has no parent directory are left out, because there is no folder
                // to encode as an album key.
                if(!TextUtils.isEmpty(albumPath)){
                    String base64AlbumPath = Base64Helper.encodeBase64(albumPath.getBytes());
                    // The thumbnail URL is a slash, the base64 token, then a filetype query;
                    // previewFile drops the first character to get the token back.
                    bucket.buildBuckList(url, displayName, base64AlbumPath, () -> {
                        String base64Thumbnail = audioThumbnail.getBase64ThumbnailUrl(audioBean.getId(), audioId);
                        return "/" + base64Thumbnail + "?filetype=audio";
                    });
                }
            }
        }
        Gson gson  = new Gson();
        String json = gson.toJson(bucketDataMap.values());
        ResponseData responseData = new ResponseData();
        responseData.createJson(json);
        return responseData;
    }

    @Override
    public ResponseData eigenvalue(RequestData request) {
        Gson gson = new Gson();
        String json = request.getJson();
        EigenvalueRequestData eigenvalueRequestData = gson.fromJson(json, new TypeToken<EigenvalueRequestData>() {
        }.getType());
        String start = eigenvalueRequestData.getStart();
        String count = eigenvalueRequestData.getCount();
        List<AudioBean> audios = new AudioProvider().queryFiltered(start, count, null);
        //每个音乐计算指纹
        List<EigenvalueResponseData> eigenvalueResponse = new ArrayList<>();
        if (audios != null) {
            for (AudioBean bean : audios) {
                EigenvalueResponseData eigenvalue = EigenvalueCalculator.calculateEigenvalue(bean.getUrl(), 64);
                eigenvalueResponse.add(eigenvalue);
            }
        }
        //返回数据

        ResponseListData data = new ResponseListData();
        data.setDataList(eigenvalueResponse);

        long long_start = Long.parseLong(start);
        long long_count = Long.parseLong(count);
        if (long_count == eigenvalueResponse.size()) {
            data.setStart((long_start + long_count));
        } else {
            data.setStart(-1);
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(data));
        return responseData;
    }

    /**
     * 1.获取数据并检测是否为空
     * 2.循环获取每个删除数据的id
     * 3.根据id找出要删除的的data;
     * 4.删除文件并在数据库中删除记录
     * 5. 将已经删除的添加到集合并返回;
     */
    @Override
    public ResponseData delete(RequestData request) {
        Gson gson = new Gson();
        String json = request.getJson();
        Type type = new TypeToken<AudioDeleteRequestData>() {

        }.getType();
        AudioDeleteRequestData audioDeleteRequestData = gson.fromJson(json, type);
        List<AudioDeleteItemRequestData> delAudioData = audioDeleteRequestData.getDelAudioData();
        List<String> deletedAudios = new ArrayList<>();
        if (delAudioData != null) {
            DataSource2<AudioBean> dataSource = new AudioProvider();
            for (AudioDeleteItemRequestData delAudioOne : delAudioData) {
                String id = delAudioOne.getId();
                // Ids with no media store row are skipped and left out of the response, so the
                // returned list holds only ids that were found and passed to
                // deleteFileAndDbRecord.
                AudioBean audio = dataSource.findOne(BaseColumns._ID, id);
                if (audio == null) {
                    continue;
                }
                fileOperation.deleteFileAndDbRecord(id, dataSource, audio.getUrl());
                deletedAudios.add(id);
            }
            // The cache is cleared once after the loop whenever a delete list was sent, even if no
            // id matched.
            AudioCache.getInstance().clear();
        }

        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(deletedAudios));
        return responseData;
    }

    @Override
    public ResponseData importFile(RequestData request) {
        return fileOperation.importFile(request);
    }

    /**
     * 清空音频数据：删除数据库记录
     */
    @Override
    public ResponseData erase(RequestData request) {
        DataSource2<AudioBean> dataSource2 = new AudioProvider();
        ResponseData responseData = new ResponseData();
        boolean result = false;
        Gson gson = new Gson();
        try {
            // An exception here is only logged and leaves result false, so the caller gets the
            // same internal-error response as when deleteAll reports failure.
            result = dataSource2.deleteAll();
        } catch (Exception e) {
            Logger.d(TAG, "erase audio ex:" + e.getMessage());
        }
        if (!result) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        } else {
            EraseResponseData eraseResponseData = new EraseResponseData();
            eraseResponseData.setResult("ok");
            eraseResponseData.setType("audio");
            responseData.createJson(gson.toJson(eraseResponseData));
            return responseData;
        }
    }

    /**
     * 导出单个文件
     */
    @Override
    public ResponseData exportFile(RequestData request) {
        return fileOperation.exportFile(request);
    }

    /**
     * 1.取出该会话待打包的音频id
     * 2.在子线程中压缩文件并通过管道流返回
     * 3.关闭流
     */
    @Override
    public ResponseData pack(RequestData request) {
        // Reads the id list that preparePack stored under this session id; with no list or an
        // empty list, pack returns null instead of a response.
        String sessionId = request.getParameters().get("sessionId");
        List<String> list = PendingRequests.getInstance().take(sessionId);
        if (list == null || list.size() == 0) {
            return null;
        }
        final DataSource2 dataSource = new AudioProvider();
        // The response reads the input end while the worker thread writes the output end. A pipe
        // write blocks once its buffer is full until the reader drains it, so zipping runs on its
        // own thread; writing inline would stall for any archive bigger than that buffer.
        PipedInputStream pipedInputStream = new PipedInputStream();
        try {
            PipedOutputStream pipedOutputStream = new PipedOutputStream(pipedInputStream);
            // in this one a mix of ForwardingOutputStream and ZipOutputStream
            final ByteArrayOutputStream fos = new ForwardingOutputStream(pipedOutputStream);
            final ZipOutputStream zos = new ZipOutputStream(fos);
            Thread processor = new Thread(() -> {
                try {
                    for (String id : list) {
                        final AudioBean data = (AudioBean) dataSource.findOne("_id", id);
                        if (data != null && !TextUtils.isEmpty(data.getUrl())) {
                            ZipUtils.zip(data.getUrl(), zos);
                        }
                    }
                    Logger.d(TAG, "pack finished");
                } catch (Exception e) {
                    Logger.e("", "" + e.getMessage());
                    // Closing the reading end on failure stops the consumer from waiting for data
                    // that will never arrive.
                    FileUtils.closeQuietly(pipedInputStream);
                } finally {
                    try {
                        // The zip stream is closed first so the archive's trailing directory is
                        // written before the pipe is closed; the reader then sees end of stream.
                        zos.close();
                        pipedOutputStream.close();
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            });
            processor.start();
        } catch (IOException e) {
            System.out.println(TAG + ":" + e.getMessage());
        }
        ResponseData responseData = new ResponseData();
        responseData.addHeader("Content-Disposition", "attachment;filename=audio_anytrans_" + DateUtils.nowTimestamp() + ".zip");
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(pipedInputStream);
        return responseData;
    }

    @Override
    public ResponseData preparePack(RequestData request) {
        Gson gson = new Gson();
        String json = request.getJson();
        AudioPrePackRequestData requestData = gson.fromJson(json, new TypeToken<AudioPrePackRequestData>() {
        }.getType());
        String sessionId = DeviceId.generateFallbackId();
        PendingRequests.getInstance().register(sessionId, requestData.getPackAudioData());
        PreparePackData preparePackData = new PreparePackData();
        preparePackData.setSessionId(sessionId);
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(preparePackData));
        return responseData;
    }

    @Override
    public ResponseData previewFile(RequestData request) {
        String filename = request.getParameters().get("path");
        // The server decodes the path as a URL, which turns the base64 '+' into a space.
        filename = filename.substring(1).replace(' ', '+');
        AudioThumbnail audioThumbnail = new AudioThumbnail(266, 266);
        AudioThumbnaiMetadata thumbnaiMetadata = audioThumbnail.getAudioThumbnaiMetadata(filename);
        // A token that decodes to empty, or a track with no cover art, leaves bitmapBytes null and
        // gives a not-found response.
        byte[] bitmapBytes = thumbnaiMetadata == null ? null
                : audioThumbnail.getAudioThumbnailBytes(thumbnaiMetadata.getAudioId(),thumbnaiMetadata.getAlbumId());
        ResponseData responseData = new ResponseData();
        if (bitmapBytes == null) {
            BuildErrorMessage.notFound(responseData, new Gson());
        } else {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapBytes);
            responseData.setType(typeEnum.INPUTSTREAM);
            responseData.setMimeType("image/png");
            responseData.setInputStream(inputStream);
        }
        return responseData;
    }
}
