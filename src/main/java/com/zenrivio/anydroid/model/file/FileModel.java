/*
 * Serves file-management requests for device storage. `branch` reads the "method" parameter and
 * routes it: folder creation, deletion, listing, paged search, move, rename and zip packing are
 * handled here, while upload, download and playback go to a `FileOperation` instance. Most
 * handlers decode the request JSON with Gson into a protocol object, act on the file system
 * through `FileUtils`, and reply with JSON built from `FileMetaData` produced by the shared
 * `BuildFileMeta`. Packing needs two calls in order: "preparepack" stores the list of paths under
 * a new session id, and "pack" later takes that list by the same id and streams a zip built on a
 * worker thread.
 */
package com.zenrivio.anydroid.model.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.media.IMBMediaScannerConnectionClient;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileDeleteItemRequestData;
import com.zenrivio.protocol.request.file.FileDeleteRequestData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.file.FileMoveRequestData;
import com.zenrivio.protocol.request.file.FilePrePackRequestData;
import com.zenrivio.protocol.request.file.FileRenameRequestData;
import com.zenrivio.protocol.request.file.FileSearchData;
import com.zenrivio.protocol.request.file.FolderCreateRequestData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import app.session.PendingRequests;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import app.util2.DateUtils;
import app.util2.FileUtils;
import app.util2.DeviceId;

import app.zip.ForwardingOutputStream;
import app.zip.ZipUtils;

import log.Logger;

public class FileModel extends BaseModel {

    private final static String TAG = FileModel.class.getName();

    /**
     * Turns a path into the `FileMetaData` that create, list, move, rename and upload replies
     * serialize; it is shared by all handlers of this model.
     */
    private BuildFileMeta buildFileMeta = new BuildFileMeta();

    /**
     * Supplies the upload-specific hooks for `FileOperation`: `prepare` turns upload parameters
     * into an `UploadInfo`, and `setUniqueImportResponse` builds the JSON reply once the uploaded
     * file has been scanned.
     */
    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData request) {
            UploadInfo upload = new UploadInfo();
            String sessionId = null, path = null, filename = null;
            long size = 0;


            // A missing sessionId makes `prepare` return null, which `importFile` reports as an
            // internal error.
            if (request.getParameters().containsKey("sessionId")) {
                sessionId = request.getParameters().get("sessionId");
            } else {
                return null;
            }

            upload.setSessionId(sessionId);

            boolean has = request.getParameters().containsKey("target");
            String target = null;

            if (has) {
                target = request.getParameters().get("target");
            }

            // The target path is required; its last segment becomes the file name, e.g.
            // "/sdcard/a/b.txt" gives "b.txt".
            if (TextUtils.isEmpty(target)) {
                return null;
            }

            path = target;
            upload.setPath(path);
            filename = new File(path).getName();
            upload.setFilename(filename);

            // Size is optional and stays 0 when absent, so `notifyUI` falls back to the file's
            // length on disk; a non-numeric value throws `NumberFormatException` out of `prepare`.
            if (request.getParameters().containsKey("size")) {
                String text = request.getParameters().get("size");
                size = Long.parseLong(text, 10);
                upload.setSize(size);
            }
            return upload;
        }

        @Override
        public String setUniqueImportResponse(String path) {
            // Starts a media scanner client for the path before reading its metadata; if no
            // metadata can be built, null is returned as the reply JSON.
            syncToDevice(path);

            Gson gson = new Gson();
            FileMetaData data = buildFileMeta.getFileMetaData(path);
            if (data == null) return null;
            return gson.toJson(data);
        }

    };

    /**
     * Constructs a scanner client whose completion callback does nothing and returns true at once,
     * without waiting for any scan.
     */
    private boolean syncToDevice(String path) {
        Context context = MainApplication.getAppContext();
        File file = new File(path);
        IMBMediaScannerConnectionClient subtitleConnnect = new IMBMediaScannerConnectionClient(context, file, null) {
            @Override
            public void onScanFileCompleted(String path, Uri uri) {
            }
        };
        return true;
    }


    @Override
    public ResponseData branch(RequestData request) {
        String method = request.getParameters().get("method");
        ResponseData response = null;
        // An unknown method leaves the response null; a missing "method" parameter makes the
        // string switch throw `NullPointerException`.
        switch (method) {
            case "upload":
                response = importFile(request);
                break;
            case "delete":
                response = delete(request);
                break;
            case "load":
                response = exportFile(request);
                break;
            case "preview":
                response = previewFile(request);
                break;
            case "play":
                response = play(request);
                break;
            case "rename":
                response = rename(request);
                break;
            case "move":
                response = move(request);
                break;
            case "pack":
                response = pack(request);
                break;
            case "preparepack":
                response = preparePack(request);
                break;
            case "createfolder":
                response = createFolder(request);
                break;
            case "list":
                response = list(request);
                break;
            case "search":
                response = search(request);
                break;
        }
        return response;
    }

    @Override
    public ResponseData createFolder(RequestData response) {
        Gson gson = new Gson();
        String json = response.getJson();
        FolderCreateRequestData folderCreateRequestData = gson.fromJson(json, new TypeToken<FolderCreateRequestData>() {
        }.getType());

        String parentId = folderCreateRequestData.getParentId();
        // A root parent id stands for the external storage directory, so clients can address the
        // top level without knowing the device path.
        if (FileUtils.isRootPath(parentId)) {
            parentId = Environment.getExternalStorageDirectory().getPath();
        }

        String fileName = folderCreateRequestData.getFileName();

        ResponseData responseData = new ResponseData();

        // Any false result from `createDirectory` is reported as a conflict; on success the reply
        // describes the new folder at parent joined with name.
        boolean success = FileUtils.createDirectory(parentId,fileName);
        if (success){
            String createdFolder = FileUtils.joinPath(parentId, fileName);
            FileMetaData metaData = buildFileMeta.getFileMetaData(createdFolder);
            String data = gson.toJson(metaData);
            responseData.createJson(data);
        }else{
            BuildErrorMessage.conflictError(responseData, gson);
        }
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData response) {
        Gson gson = new Gson();

        String json = response.getJson();
        FileDeleteRequestData deleteData = gson.fromJson(json, new TypeToken<FileDeleteRequestData>() {
        }.getType());
        // Only ids whose deletion succeeded are echoed back, so the client finds failures by
        // comparing with its request; a null list yields "[]".
        List<FileDeleteItemRequestData> datelist = deleteData.getDelFileData();
        List<String> deleteRes = new ArrayList<>();

        if (datelist != null) {
            for (FileDeleteItemRequestData data : datelist) {
                boolean success = FileUtils.deleteFile(data.getFileId());
                if (success) {
                    deleteRes.add(data.getFileId());
                }
            }
        }
        ResponseData res = new ResponseData();
        json = gson.toJson(deleteRes);
        res.createJson(json);
        return res;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        // Catches every exception from the export, including unchecked ones from range parsing
        // that `FileOperation.exportFile` lets through, and turns it into an exception-error
        // reply.
        try {
            return fileOperation.exportFile(requestData);
        } catch (Exception e) {
            e.printStackTrace();
            ResponseData res = new ResponseData();
            BuildErrorMessage.exceptionError(res, new Gson(), e.getMessage());
            return res;
        }
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }

    @Override
    public ResponseData list(RequestData response) {
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();

        String json = response.getJson();
        FileListRequestData request = gson.fromJson(json, new TypeToken<FileListRequestData>() {
        }.getType());
        String start = request.getStart();
        String count = request.getCount();
        String parentId = request.getParentId();
        if (FileUtils.isRootPath(parentId)) {
            parentId = Environment.getExternalStorageDirectory().getPath();
        }

        // A missing folder gets HTTP 404 with a JSON error body carrying code 404.
        if ( ! new File(parentId).exists()){
            responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
            ErrorMessage errorMsg = new ErrorMessage();
            errorMsg.setErrorCode(404);
            errorMsg.setErrorStr("folder is not exists");
            responseData.createJson(gson.toJson(errorMsg));
            return responseData;
        }

        List<String> fileNames = FileUtils.listDirectory(parentId);
        ResponseListData listData = new ResponseListData();

        List<FileMetaData> fileMetaDataList = new ArrayList<>();
        boolean enable = false;

        // Paging: start and count are decimal strings. With 25 names, start "10" and count "10"
        // give endPos 20, entries 10 to 19 and next start 20. Start "20" gives endPos 30 > 25,
        // entries 20 to 24 and start -1, meaning no more pages. An empty directory or a start at
        // or past the end yields an empty list with start -1.
        if (fileNames == null || fileNames.size() == 0) {
            enable = true;
            listData.setStart(-1);
        }
        int startPos = Integer.parseInt(start);
        int countNum = Integer.parseInt(count);
        // `enable` is tested first, so a null name list never reaches `size()`.
        if (enable || startPos >= fileNames.size()) {
            listData.setStart(-1);
            enable = true;
        }

        List<String> processList;
        if (!enable) {
            int endPos = startPos + countNum;
            if (endPos <= fileNames.size()) {
                processList = fileNames.subList(startPos, endPos);
                listData.setStart(endPos);
            } else {
                processList = fileNames.subList(startPos, fileNames.size());
                listData.setStart(-1);
            }

            if (processList != null) {
                for (String filename : processList) {
                    String filePath = FileUtils.joinPath(parentId, filename);
                    FileMetaData fileMetaData = buildFileMeta.getFileMetaData(filePath);

                    // Names whose metadata cannot be built are skipped, so a page may hold fewer
                    // than count entries while the next start still advances by the full count.
                    if (fileMetaData != null) {
                        fileMetaDataList.add(fileMetaData);
                    }
                }
            }
        }

        listData.setDataList(fileMetaDataList);

        json = gson.toJson(listData);
        responseData.createJson(json);

        return responseData;
    }

    public ResponseData move(RequestData response) {
        Gson gson = new Gson();
        String json = response.getJson();
        FileMoveRequestData moveData = gson.fromJson(json, new TypeToken<FileMoveRequestData>() {
        }.getType());
        // A missing source answers not-found and an existing destination answers conflict, so
        // nothing is ever overwritten.
        File oldFile = new File(moveData.getOriPath());
        File newFile = new File(moveData.getDesPath());
        ResponseData res = new ResponseData();

        if (!oldFile.exists()) {
            BuildErrorMessage.notFound(res, gson);
            return res;
        }

        if (newFile.exists()) {
            BuildErrorMessage.conflictError(res, gson);
            return res;
        }

        boolean success;

        // A move is a copy followed by deleting the source; a directory copy gets a trailing
        // separator on its destination.
        if (oldFile.isFile())
            success = FileUtils.copyFile(moveData.getOriPath(), moveData.getDesPath());
        else
            success = FileUtils.copyDirectory(moveData.getOriPath(), moveData.getDesPath() + File.separator);

        // The source is deleted only after a successful copy; the reply is built from the
        // destination whatever `deleteFile` returns.
        if (success) {
            FileUtils.deleteFile(moveData.getOriPath());
            FileMetaData metaData = buildFileMeta.getFileMetaData(moveData.getDesPath());
            json = gson.toJson(metaData);
            res.createJson(json);
        } else {
            BuildErrorMessage.internalError(res, gson);
        }
        return res;
    }

    @Override
    public ResponseData pack(RequestData data) {
        Map<String, String> params = data.getParameters();
        String sessionId = params.get("sessionId");
        // Fetches the path list that `preparePack` registered under this session id; an unknown id
        // or an empty list gives a null response.
        List<String> fileData = PendingRequests.getInstance().take(sessionId);
        if (fileData == null || fileData.size() == 0) {
            return null;
        }
        // The zip is produced on a worker thread: it is written into `ZipOutputStream`, then
        // `ForwardingOutputStream`, then `PipedOutputStream`, while the server reads the connected
        // `PipedInputStream` returned below. Piped streams need separate reader and writer
        // threads, so zipping on the request thread would block once the pipe buffer filled.
        PipedInputStream inputStream = new PipedInputStream();
        try {
            PipedOutputStream pos = new PipedOutputStream(inputStream);
            ForwardingOutputStream fos = new ForwardingOutputStream(pos);
            ZipOutputStream zipOutputStream = new ZipOutputStream(fos);
            new Thread(() -> {
                try {
                    for (String path : fileData) {
                        ZipUtils.zip(path, zipOutputStream);
                    }
                    Logger.debug(TAG, "pack finished");
                } catch (Exception e) {
                    Logger.error("", "" + e.getMessage());
                    // On a zipping error, the reading end is closed so the consumer stops instead
                    // of waiting for more data.
                    FileUtils.closeQuietly(inputStream);
                } finally {
                    // Closing the `ZipOutputStream` first writes the archive's central directory
                    // before the pipe is closed; close errors are ignored.
                    try {
                        zipOutputStream.close();
                        pos.close();
                        fos.close();
                    } catch (Exception ex) {

                    }
                }
            }).start();
        } catch (IOException e) {
            // If the pipe cannot be connected, the error is only printed and the response is still
            // returned with the unconnected stream.
            System.out.println(TAG + ":" + e.getMessage());
        }

        ResponseData responseData = new ResponseData();
        // The download file name carries the current timestamp, so each pack is saved under a
        // distinct name.
        responseData.addHeader("Content-Disposition", "attachment;filename=pic_anytrans_" + DateUtils.nowTimestamp() + ".zip");
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(inputStream);
        return responseData;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return fileOperation.play(requestData);
    }

    @Override
    public ResponseData preparePack(RequestData response) {
        Gson gson = new Gson();
        String json = response.getJson();
        FilePrePackRequestData request = gson.fromJson(json, new TypeToken<FilePrePackRequestData>() {
        }.getType());
        // First step of packing: a new id is registered with the requested path list and returned,
        // and the client passes it as the sessionId parameter of "pack".
        String sessionId = DeviceId.generateFallbackId();
        PendingRequests.getInstance().register(sessionId, request.getPackFileData());
        PreparePackData data = new PreparePackData();
        data.setSessionId(sessionId);
        ResponseData res = new ResponseData();
        json = gson.toJson(data);
        res.createJson(json);
        return res;
    }

    public ResponseData rename(RequestData response) {
        Gson gson = new Gson();
        String json = response.getJson();
        FileRenameRequestData request = gson.fromJson(json, new TypeToken<FileRenameRequestData>() {
        }.getType());

        File oldFile = new File(request.getOriPath());
        File newFile = new File(request.getDesPath());

        ResponseData res = new ResponseData();

        if ( ! oldFile.exists()){
            BuildErrorMessage.notFound(res, gson);
            return res;
        }

        if (newFile.exists()) {
            BuildErrorMessage.conflictError(res, gson);
            return res;
        }

        // A false result from `renameTo` or a thrown exception both end in an internal error
        // reply.
        boolean success = false;
        try {
            success = oldFile.renameTo(newFile);
        } catch (Exception e) {
            Logger.error(TAG, "rename file ex:" + e.getMessage());
        }

        if (success) {
            FileMetaData metaData = buildFileMeta.getFileMetaData(request.getDesPath());
            json = gson.toJson(metaData);
            res.createJson(json);
        } else {
            BuildErrorMessage.internalError(res, gson);
        }
        return res;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    /**
     * Repeats the search from successive start positions until a page holds results or start
     * becomes -1. For example, if the first page comes back empty with start 40, the request is
     * retried from "40". Any exception yields an empty list with start -1.
     */
    public ResponseData search(FileSearchData data){
        ResponseListData<FileMetaData> dataListResponse = new ResponseListData();

        try {
            FileSearchModel fileSearchModel = new FileSearchModel();
            do {
                fileSearchModel.buidResponseListData(data, dataListResponse);

                if (dataListResponse.getDataList() != null && dataListResponse.getDataList().size() > 0) {
                    break;
                }

                data.setStart(String.valueOf(dataListResponse.getStart()));
            } while (dataListResponse.getStart() != -1);
        }catch (Exception e){
            Logger.error(TAG, "search file ex:" + e.getMessage());
            dataListResponse.setStart(-1);
            dataListResponse.setDataList(new ArrayList<>());
        }

        Gson gson = new Gson();
        String json = gson.toJson(dataListResponse);

        ResponseData res = new ResponseData();
        res.createJson(json);
        return res;
    }

    /**
     * Decodes the request JSON into `FileSearchData` and delegates to the overload above.
     */
    public ResponseData search(RequestData data){
        Gson gson = new Gson();
        String json = data.getJson();

        FileSearchData request = gson.fromJson(json, new TypeToken<FileSearchData>() {
        }.getType());

        return search(request);
    }
}
