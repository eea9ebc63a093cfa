/*
 * Serves photo requests by reading and changing the device's media store and photo folders, and
 * returns each result as Gson JSON inside a ResponseData. albumList groups all images into albums
 * through Bucket, while list and eigenvalue page through photos by start and count and return the
 * next start or -1. createFolder makes a folder under Pictures, writes a cover image into it and
 * waits for the media scan so the new album can be found. Downloading takes two calls: preparePack
 * stores the requested photo ids under a new session id, then pack fetches them by that id and
 * streams a zip through a pipe filled by a background thread. Import, export and preview go
 * through the FileOperation that init builds in the constructor.
 */
package com.zenrivio.anydroid.model.media.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.OriginPhotoBean;
import com.zenrivio.anydroid.bean.ThumbnailBean;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.model.media.Bucket;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.anydroid.model.media.IMBMediaScannerConnectionClient;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.common.EigenvalueRequestData;
import com.zenrivio.protocol.request.photo.PhotoCreateRequestAlbumData;
import com.zenrivio.protocol.request.photo.PhotoDeleteAlbumRequestData;
import com.zenrivio.protocol.request.photo.PhotoDeleteItemRequestData;
import com.zenrivio.protocol.request.photo.PhotoDeleteRequestData;
import com.zenrivio.protocol.request.photo.PhotoListRequestData;
import com.zenrivio.protocol.request.photo.PhotoPrePackRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.common.EigenvalueResponseData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import app.session.PageCache;
import app.session.PendingRequests;

import app.media.AlbumDeleteRepository;
import app.media.DataSource2;
import app.media.ImageRepository;
import app.media.PhotoDataRepository;
import app.media.ThumbnailRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipOutputStream;

import app.util2.DateUtils;
import app.util2.DeviceId;
import util.DrawableConverter;
import app.util2.EigenvalueCalculator;
import app.util2.FileUtils;
import app.util2.UrlUtils;

import app.zip.ForwardingOutputStream;
import app.zip.ZipUtils;

import log.Logger;

public class PhotoModel extends BaseModel {
    private final static String TAG = PhotoModel.class.getName();

    /**
     * Built once by init from the constructor, so it is ready before any handler runs; delete,
     * exportFile, importFile and previewFile all depend on it.
     */
    private FileOperation fileOperation;

    public PhotoModel() {
        init();
    }

    // Scans the file into the media store and blocks until the scan has completed
    private boolean SyncToDevice(String path) {
        // The result stays true unless the wait is interrupted; createFolder skips the media store
        // lookup when this returns false.
        boolean result = true;
        Context mContext = MainApplication.getAppContext();
        File file = new File(path);
        // The latch has one count, and only the scanner callback below releases it. await has no
        // timeout, so the caller blocks until the scan callback runs or the thread is interrupted.
        CountDownLatch latch = new CountDownLatch(1);
        new IMBMediaScannerConnectionClient(mContext, file, null) {
            @Override
            public void onScanFileCompleted(String scannedPath, Uri uri) {
                latch.countDown();
            }
        };
        try {
            latch.await();
        } catch (InterruptedException e) {
            result = false;
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." segments and links before the comparison. For example, with
     * base /sdcard/Pictures and child /sdcard/Pictures/../x, the child resolves to /sdcard/x,
     * which lacks the prefix /sdcard/Pictures/, so the result is false. Adding the separator stops
     * a sibling such as /sdcard/PicturesX from matching, and the length check requires the child
     * to lie strictly below the base. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String basePath, String childPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String child = new File(childPath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return child.startsWith(prefix) && child.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps a media store row to the protocol object. The URL is encoded once, and the same encoded
     * path gets a different query suffix for viewing and for downloading. The thumbnail URL is the
     * same as the view URL.
     */
    private PhotoData getPhotoData(OriginPhotoBean photoBean) {
        PhotoData photoData = new PhotoData();
        photoData.setId(photoBean.getId());
        photoData.setName(photoBean.getName());
        photoData.setSize(photoBean.getSize());
        String encodeUrl = UrlUtils.encodeUrl(photoBean.getUrl());
        photoData.setUrl(encodeUrl + "?filetype=image");
        photoData.setDownloadUrl(encodeUrl + "?category=download");
        photoData.setCreateTime(photoBean.getCreateTime());
        photoData.setAlbumId(photoBean.getAlbumId());
        photoData.setWidth(photoBean.getWidth());
        photoData.setHeight(photoBean.getHeight());
        photoData.setThumbnailUrl(encodeUrl + "?filetype=image");
        return photoData;
    }

    private void init() {
        fileOperation = new FileOperation() {

            @Override
            public UploadInfo prepare(RequestData requestData) {
                UploadInfo uploadInfo = new UploadInfo();
                if (requestData.getParameters().containsKey("sessionId")) {
                    String sessionId = requestData.getParameters().get("sessionId");
                    uploadInfo.setSessionId(sessionId);
                    String path = null;
                    if (requestData.getParameters().containsKey("target")) {
                        path = requestData.getParameters().get("target");
                    }
                    if (TextUtils.isEmpty(path)){
                        return null;
                    }
                    uploadInfo.setPath(path);
                    File file = new File(path);
                    uploadInfo.setFilename(file.getName());
                    if(requestData.getParameters().containsKey("size")){
                        String sizeStr = requestData.getParameters().get("size");
                        uploadInfo.setSize(Long.parseLong(sizeStr));
                    }
                    return uploadInfo;
                }
                return null;
            }

            @Override
            public String setUniqueImportResponse(String path) {
                PhotoData photoData = new PhotoData();
                String encodeUrl = UrlUtils.escapeHash(path);
                photoData.setUrl(encodeUrl + "?filetype=image");
                photoData.setThumbnailUrl(encodeUrl + "?filetype=image");
                photoData.setDownloadUrl(encodeUrl + "?category=download");

                ImageRepository dataSource = new ImageRepository();
                OriginPhotoBean photoBean = dataSource.findOne(MediaStore.Images.ImageColumns.DATA, path);
                if (photoBean != null) {
                    photoData.setAlbumId(photoBean.getAlbumId());
                    photoData.setId(photoBean.getId());
                    photoData.setSize(photoBean.getSize());
                    photoData.setName(photoBean.getName());
                    photoData.setWidth(photoBean.getWidth());
                    photoData.setHeight(photoBean.getHeight());
                }
                Gson gson = new Gson();
                return gson.toJson(photoData);
            }

        };
    }

    @Override
    public ResponseData albumList() {
        ImageRepository dataSource = new ImageRepository();
        List<OriginPhotoBean> photoBeans = dataSource.queryAll();
        Map<String, Integer> bucketCountMap = new HashMap<>();
        Map<String, BucketResponseData> bucketResMap = new HashMap<>();
        Bucket bucket = new Bucket(bucketCountMap, bucketResMap);
        if (photoBeans != null) {
            for (OriginPhotoBean photo : photoBeans) {
                String id = photo.getAlbumId();
                String path = photo.getUrl();
                String albumName = photo.getBucketName();
                bucket.buildBuckList(path, albumName, id, () -> {
                    String encodeUrl = UrlUtils.encodeUrl(path);
                    return encodeUrl + "?filetype=image";
                });
            }

        }
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        // The JSON body is the list that setCameraAlbumFirst builds from the bucket map, not the
        // map itself.
        List<BucketResponseData> bucketResponseDatas = bucket.setCameraAlbumFirst(bucketResMap);
        String json = gson.toJson(bucketResponseDatas);
        responseData.createJson(json);
        return responseData;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        Gson gson = new Gson();
        String json = requestData.getJson();
        PhotoCreateRequestAlbumData photoData = gson.fromJson(json, new TypeToken<PhotoCreateRequestAlbumData>() {
        }.getType());
        ResponseData responseData = new ResponseData();
        String albumName = photoData.getAlbumName();
        // An empty or null name is rejected with 400 before anything on disk is touched.
        if (TextUtils.isEmpty(albumName)) {
            responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
            ErrorMessage errorMsg = new ErrorMessage();
            errorMsg.setErrorCode(400);
            errorMsg.setErrorStr("Album name cannot be empty");
            responseData.createJson(gson.toJson(errorMsg));
            return responseData;
        }
        CreateAlbum createAlbum = new CreateAlbum();
        String photoFolderPath = createAlbum.createDefaultAlbum("Pictures");
        String newAlbumPath = FileUtils.joinPath(photoFolderPath, albumName);
        // The containment check runs before any file system change, so a name such as "../x"
        // creates nothing outside the Pictures folder.
        if (!isInsideFolder(photoFolderPath, newAlbumPath)) {
            responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
            ErrorMessage errorMsg = new ErrorMessage();
            errorMsg.setErrorCode(400);
            errorMsg.setErrorStr("Invalid album name");
            responseData.createJson(gson.toJson(errorMsg));
            return responseData;
        }
        File newAlbumFile = new File(newAlbumPath);
        // A plain file with the album's name is replaced by a directory, and an existing empty
        // directory is reused. A directory that already holds entries gives 409.
        if (newAlbumFile.exists()) {
            if (newAlbumFile.isFile()) {
                newAlbumFile.delete();
                newAlbumFile.mkdirs();
            } else {
                String[] list = newAlbumFile.list();
                if (list != null && list.length > 0) {
                    responseData.setHttpCode(CustomHttpCode.CONFLICT);
                    ErrorMessage errorMsg = new ErrorMessage();
                    errorMsg.setErrorCode(409);
                    errorMsg.setErrorStr("Album already exists");
                    responseData.createJson(gson.toJson(errorMsg));
                    return responseData;
                }
            }
        } else {
            newAlbumFile.mkdir();
        }
        // 获取资源图片
        Drawable drawable = (MainApplication.getAppContext().getResources().getDrawable(R.mipmap.default_album_cover));
        if (drawable != null) {
            DrawableConverter drawableConverter = new DrawableConverter();
            // Each conversion step may return null, and in every such case the method returns
            // responseData without a body and without an error code.
            Bitmap bitmap = drawableConverter.toBitmap(drawable);
            if (bitmap != null) {
                InputStream inputStream = drawableConverter.toInputStream(bitmap);
                if (inputStream != null) {
                    try (InputStream coverStream = inputStream) {
                        int readLen;
                        String uid = DeviceId.generateFallbackId();
                        // The cover file name is a freshly generated id plus ".png", placed inside
                        // the new album folder.
                        String filePath = FileUtils.joinPath(newAlbumPath, uid) + ".png";
                        try (OutputStream out = new FileOutputStream(filePath)) {
                            byte[] buffer = new byte[148576];
                            while ((readLen = coverStream.read(buffer, 0, buffer.length)) > 0) {
                                out.write(buffer, 0, readLen);
                            }
                        }
                        // The scan must finish before findOne runs, otherwise the media store
                        // would have no row for the cover yet and no album id could be read.
                        boolean scanSuccess = SyncToDevice(filePath);
                        if (scanSuccess) {
                            ImageRepository dataSource = new ImageRepository();
                            OriginPhotoBean photoBean = dataSource.findOne(MediaStore.Images.ImageColumns.DATA, filePath);
                            if (photoBean != null) {
                                // Records the album id against its folder path, but only if that
                                // id is not cached yet.
                                PageCache.getInstance().cacheIfAbsent(photoBean.getAlbumId(), newAlbumPath);
                                PhotoData photoData1 = getPhotoData(photoBean);

                                BucketResponseData bucketResponseData = new BucketResponseData();
                                // The count is 1 because the cover image is the only photo in the
                                // new album. The parent node is the folder's own name.
                                bucketResponseData.setCount(1L);
                                bucketResponseData.setAlbumId(photoBean.getAlbumId());
                                bucketResponseData.setName(albumName);
                                bucketResponseData.setParentNode(new File(newAlbumPath).getName());
                                String encodeUrl = UrlUtils.encodeUrl(filePath);
                                bucketResponseData.setThumbnailUrl(encodeUrl + "?filetype=image");

                                CreateAlbumData createAlbumData = new CreateAlbumData();
                                createAlbumData.setPhotoData(photoData1);
                                createAlbumData.setBucketData(bucketResponseData);

                                // The body holds both the cover photo and its album. If the scan
                                // was interrupted or no row matched, no body is set here.
                                String json1 = gson.toJson(createAlbumData);
                                responseData.createJson(json1);
                            }
                        }
                    } catch (IOException e) {
                        Logger.e(TAG, "create album io ex:" + e.getMessage());
                        // An I/O failure while writing the cover fills responseData with the
                        // internal error message, but the folder made above stays on disk.
                        BuildErrorMessage.internalError(responseData, gson);
                    }
                }
            }
        }
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        Gson gson = new Gson();
        String json = requestData.getJson();
        PhotoDeleteRequestData photoDeleteRequestData = gson.fromJson(json, new TypeToken<PhotoDeleteRequestData>() {
        }.getType());
        List<PhotoDeleteItemRequestData> delPhotoData = photoDeleteRequestData.getDelPhotoData();
        List<String> succIds = new ArrayList<>();
        if (delPhotoData != null) {
            DataSource2<ThumbnailBean> thumbnailRepository = new ThumbnailRepository();
            DataSource2<OriginPhotoBean> imageRepository = new ImageRepository();
            for (PhotoDeleteItemRequestData itemData : delPhotoData) {
                String thumbnailId = itemData.getThumbnailId();
                ThumbnailBean thumbnailBean = thumbnailRepository.findOne(MediaStore.Video.VideoColumns._ID, thumbnailId);
                if (thumbnailBean != null) {
                    String thumbnailUrl = thumbnailBean.getUrl();
                    fileOperation.deleteFileAndDbRecord(thumbnailId, thumbnailRepository, thumbnailUrl);
                }
                String id = itemData.getId();
                OriginPhotoBean originPhotoBean = imageRepository.findOne(MediaStore.Video.VideoColumns._ID, id);
                if (originPhotoBean != null) {
                    String url = originPhotoBean.getUrl();
                    fileOperation.deleteFileAndDbRecord(id, imageRepository, url);
                    succIds.add(id);
                }
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(succIds));
        return responseData;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        Gson gson = new Gson();
        String json = requestData.getJson();
        PhotoDeleteAlbumRequestData albumData = gson.fromJson(json, new TypeToken<PhotoDeleteAlbumRequestData>() {
        }.getType());
        DataSource2<PhotoDeleteAlbumRequestData> albumDeleteRepository = new AlbumDeleteRepository();
        boolean result = false;
        int errorCode = 0;
        try {
            result = albumDeleteRepository.deleteById(albumData.getAlbumId());
        } catch (SecurityException e) {
            // 捕获安全异常
            errorCode = 1;
        } catch (Exception e) {
        }

        ResponseData responseData = new ResponseData();
        if (errorCode != 0) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        if (!result) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        String json1 = gson.toJson(albumData);
        responseData.createJson(json1);
        return responseData;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        Gson gson = new Gson();
        String json = requestData.getJson();
        EigenvalueRequestData eigenvalueData = gson.fromJson(json, new TypeToken<EigenvalueRequestData>() {
        }.getType());
        String start = eigenvalueData.getStart();
        String count = eigenvalueData.getCount();
        ImageRepository dataSource = new ImageRepository();
        List<OriginPhotoBean> originPhotoBeans = dataSource.queryFiltered(start, count, null);
        List<EigenvalueResponseData> eigenvalueDatas = new ArrayList<>();
        if(originPhotoBeans != null){
            for (OriginPhotoBean originPhotoBean : originPhotoBeans) {
                String url = originPhotoBean.getUrl();
                EigenvalueResponseData eigenvalue = EigenvalueCalculator.calculateEigenvalue(url, 64);
                eigenvalueDatas.add(eigenvalue);
            }
        }

        ResponseListData<EigenvalueResponseData> responseData1 = new ResponseListData<>();
        responseData1.setDataList(eigenvalueDatas);

        long parseStart = Long.parseLong(start);
        long parseCount = Long.parseLong(count);
        if (parseCount == eigenvalueDatas.size()) {
            responseData1.setStart(parseStart + parseCount);
        } else {
            responseData1.setStart(-1L);
        }
        ResponseData responseData = new ResponseData();
        String json1 = gson.toJson(responseData1);
        responseData.createJson(json1);
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();
        boolean result = false;
        DataSource2<OriginPhotoBean> imageRepository = new ImageRepository();
        try {
            result = imageRepository.deleteAll();
        } catch (Exception e) {
            Logger.d(TAG, "erase orignal photo ex:" + e.getMessage());
        }

        boolean result2 = false;
        DataSource2<ThumbnailBean> thumbnailRepository = new ThumbnailRepository();
        try {
            result2 = thumbnailRepository.deleteAll();
        } catch (Exception e) {
            Logger.d(TAG, "erase thumbnail photo ex:" + e.getMessage());
        }

        if (!result) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("photo");
        String json1 = gson.toJson(eraseResponseData);
        responseData.createJson(json1);
        return responseData;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return fileOperation.exportFile(requestData);
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }

    @Override
    public ResponseData list(RequestData requestData) {
        DataSource2<PhotoData> dataSource = new PhotoDataRepository();
        Gson gson = new Gson();
        String json = requestData.getJson();
        PhotoListRequestData transferData = gson.fromJson(json, new TypeToken<PhotoListRequestData>() {
        }.getType());
        String start = transferData.getStart();
        String count = transferData.getCount();
        String albumId = transferData.getAlbumId();
        List<PhotoData> list = dataSource.queryFiltered(start, count, albumId);
        ResponseListData<PhotoData> responseData1 = new ResponseListData<>();
        responseData1.setDataList(list);
        if (list != null) {
            long parseStart = Long.parseLong(start);
            long parseCount = Long.parseLong(count);
            if (parseCount == list.size()) {
                responseData1.setStart(parseStart + parseCount);
            } else {
                responseData1.setStart(-1L);
            }
        } else {
            responseData1.setDataList(new ArrayList<PhotoData>());
            responseData1.setStart(-1L);
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(responseData1));
        return responseData;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        String sessionId = requestData.getParameters().get("sessionId");
        List<String> photoIds = PendingRequests.getInstance().take(sessionId);
        DataSource2<OriginPhotoBean> dataSource = new ImageRepository();
        if(photoIds != null && photoIds.size() != 0){
            final PipedInputStream pipedInputStream = new PipedInputStream();
            ZipOutputStream zipOutputStream;
            PipedOutputStream pipedOutputStream;
            ByteArrayOutputStream byteArrayOutputStream;
            try {
                pipedOutputStream = new PipedOutputStream(pipedInputStream);
                byteArrayOutputStream = new ForwardingOutputStream(pipedOutputStream);
                zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
                // The zip is written on its own thread because a pipe holds only a bounded buffer,
                // so writing on the thread that returns the response would block before the client
                // starts reading.
                new Thread(() -> {
                    try {
                        for (String id : photoIds) {
                            // Ids with no media row or an empty path are skipped, so the zip holds
                            // only the photos that were found.
                            OriginPhotoBean photoBean = dataSource.findOne(MediaStore.Images.ImageColumns._ID, id);
                            if(photoBean != null){
                                String url = photoBean.getUrl();
                                if(!TextUtils.isEmpty(url)){
                                    ZipUtils.zip(url, zipOutputStream);
                                }
                            }
                        }
                        Logger.d(TAG, "pack finished");
                    } catch (Exception e) {
                        Logger.e("", "" + e.getMessage());
                        // After a failure, closing the reading end makes the side consuming the
                        // response stop instead of waiting for more data.
                        FileUtils.closeQuietly(pipedInputStream);
                    }finally {
                        try {
                            // Closing the zip stream writes the archive's closing records into the
                            // pipe; the pipe and its wrapper are closed after it.
                            zipOutputStream.close();
                            pipedOutputStream.close();
                            byteArrayOutputStream.close();
                        }catch (Exception e){

                        }
                    }
                }).start();

            } catch (IOException e) {
                System.out.println(TAG + ":" + e.getMessage());
            }
            ResponseData responseData = new ResponseData();
            // The download name includes the current timestamp, so separate downloads get
            // different file names.
            responseData.addHeader("Content-Disposition", "attachment;filename=pic_anytrans_" + DateUtils.nowTimestamp() + ".zip");
            responseData.setType(typeEnum.INPUTSTREAM);
            responseData.setMimeType("application/octet-stream");
            responseData.setInputStream(pipedInputStream);
            return responseData;
        }
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        Gson gson = new Gson();
        String json = requestData.getJson();
        PhotoPrePackRequestData packData = gson.fromJson(json, new TypeToken<PhotoPrePackRequestData>() {
        }.getType());
        String uniqueId = DeviceId.generateFallbackId();
        PendingRequests.getInstance().register(uniqueId, packData.getPackPhotoData());
        PreparePackData data = new PreparePackData();
        data.setSessionId(uniqueId);
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(data));
        return responseData;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return fileOperation.previewFile(requestData);
    }

    @Override
    public ResponseData request(RequestData data) {
        return super.branch(data);
    }

}
