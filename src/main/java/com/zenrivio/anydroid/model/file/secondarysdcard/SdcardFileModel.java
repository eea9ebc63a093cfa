/*
 * Serves file requests for the secondary sdcard: branch routes on the "method" parameter, sending
 * reads (list, load, preview) to FileModel and writes (create folder, upload, delete, rename)
 * through SdcardFileOperation, which works through the granted document tree. On KitKat and older
 * every request is handed to FileModel unchanged. Each write checks or reads its target through
 * java.io.File paths, calls the operation, and answers with JSON metadata from BuildFileMeta or an
 * error built by BuildErrorMessage. A SecurityException or a false permission flag from the
 * operation layer becomes a permission error.
 */
package com.zenrivio.anydroid.model.file.secondarysdcard;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.file.BuildFileMeta;
import com.zenrivio.anydroid.model.file.FileModel;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.protocol.UploadFileResultData;
import com.zenrivio.protocol.request.file.FileDeleteItemRequestData;
import com.zenrivio.protocol.request.file.FileDeleteRequestData;
import com.zenrivio.protocol.request.file.FileRenameRequestData;
import com.zenrivio.protocol.request.file.FolderCreateRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.util2.FileUtils;

import log.Logger;

public class SdcardFileModel extends BaseModel {
    private final static String TAG = SdcardFileModel.class.getName();
    private BuildFileMeta buildFileMeta = new BuildFileMeta();
    private SdcardFileOperation sdcardFileOperation = new SdcardFileOperation();
    private FileModel fileModel = new FileModel();

    @Override
    public ResponseData branch(RequestData requestData) {
        // At API 19 and below, FileModel handles every method, including writes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return fileModel.branch(requestData);
        } else {
            ResponseData resData = null;
            String method = requestData.getParameters().get("method");
            // A method not listed here leaves resData null, so the caller gets a null response.
            switch (method) {
                case "list":
                    resData = fileModel.list(requestData);
                    break;
                case "createfolder":
                    resData = createFolder(requestData);
                    break;
                case "upload":
                    resData = importFile(requestData);
                    break;
                case "load":
                    resData = fileModel.exportFile(requestData);
                    break;
                case "delete":
                    resData = delete(requestData);
                    break;
                case "rename":
                    resData = rename(requestData);
                    break;
                case "preview":
                    resData = fileModel.previewFile(requestData);
                    break;
            }

            return resData;
        }
    }

    @Override
    public ResponseData list(RequestData requestData) {
        return fileModel.list(requestData);
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        Gson gson = new Gson();
        Type type = new TypeToken<FolderCreateRequestData>() {
        }.getType();
        FolderCreateRequestData folderCreateRequestData = gson.fromJson(requestData.getJson(), type);
        String folder = folderCreateRequestData.getParentId();
        String folderName = folderCreateRequestData.getFileName();
        ResponseData res = new ResponseData();
        String folderPath = FileUtils.joinPath(folder, folderName);
        File tempFile = new File(folderPath);
        // An existing entry at the joined path answers with a conflict, and nothing is created.
        if (tempFile.exists()) {
            BuildErrorMessage.conflictError(res, gson);
        } else {
            boolean isSuccess;
            try {
                isSuccess = sdcardFileOperation.createFolder(folder, folderName);
            } catch (SecurityException ex) {
                Logger.e(TAG, "create folder ex:" + ex.getMessage());
                BuildErrorMessage.permission(res, gson);
                return res;
            }
            if (isSuccess) {
                // Metadata is read from the plain path once the document-tree call has succeeded.
                res.createJson(gson.toJson(buildFileMeta.getFileMetaData(folderPath)));
            } else {
                BuildErrorMessage.internalError(res, gson);
            }
        }
        return res;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        UploadInfo uploadInfo = new UploadInfo();
        String folder1 = null;
        // sessionId and fileName are required, and parentId must be non-empty when it is sent;
        // otherwise the method returns null rather than an error response.
        if (requestData.getParameters().containsKey("sessionId")) {
            uploadInfo.setSessionId(requestData.getParameters().get("sessionId"));
        } else {
            return null;
        }
        if (requestData.getParameters().containsKey("parentId")) {
            folder1 = requestData.getParameters().get("parentId");
            if (TextUtils.isEmpty(folder1)) {
                return null;
            }
            try {
                // Query values arrive URL-encoded. UTF-8 is always supported, so the empty catch
                // keeps the raw value only in theory.
                folder1 = java.net.URLDecoder.decode(folder1, "utf-8");
            } catch (UnsupportedEncodingException ex) {
            }
            uploadInfo.setFolder(folder1);

        }
        if (requestData.getParameters().containsKey("fileName")) {
            String name = requestData.getParameters().get("fileName");
            try {
                name = java.net.URLDecoder.decode(name, "utf-8");
            } catch (UnsupportedEncodingException ex) {
            }
            // The stored name comes from FileUtils.getNonDuplicateName applied to the decoded
            // folder, and the same final name is used later to build the response path.
            uploadInfo.setFilename(FileUtils.getNonDuplicateName(folder1, name));

        } else {
            return null;
        }

        if (requestData.getParameters().containsKey("size")) {
            // Parsed as base 10, the size is only recorded on uploadInfo here.
            long size = Long.parseLong(requestData.getParameters().get("size"), 10);
            uploadInfo.setSize(size);
        }


        UploadFileResultData uploadFileResultData = sdcardFileOperation.write(uploadInfo, requestData);
        Gson gson = new Gson();
        // isPermission() is false both when no tree grant exists and when copying the stream
        // failed, and both cases answer with a permission error; otherwise the metadata of folder
        // plus final name is returned.
        if (uploadFileResultData.isPermission()) {
            String dstFilePath = FileUtils.joinPath(uploadInfo.getFolder(), uploadInfo.getFilename());
            responseData.createJson(gson.toJson(buildFileMeta.getFileMetaData(dstFilePath)));
        } else {
            BuildErrorMessage.permission(responseData, gson);
        }
        return responseData;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return fileModel.exportFile(requestData);
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        Gson gson = new Gson();
        Type type = new TypeToken<FileDeleteRequestData>() {
        }.getType();
        FileDeleteRequestData fileDeleteRequestData = gson.fromJson(requestData.getJson(), type);
        List<FileDeleteItemRequestData> files = fileDeleteRequestData.getDelFileData();
        List<String> result = new ArrayList<>();
        // Each id is deleted on its own, and a failure or exception skips that id. For example,
        // [a, b, c] with b failing gives [a, c], and a null list gives [].
        if (files != null) {
            for (FileDeleteItemRequestData file : files) {
                try {
                    boolean isDelete = sdcardFileOperation.delete(file.getFileId());
                    if (isDelete) {
                        result.add(file.getFileId());
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "delete file ex:" + ex.getMessage());
                }

            }
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(result));
        return responseData;
    }

    public ResponseData rename(RequestData requestData) {
        Gson gson = new Gson();
        Type type = new TypeToken<FileRenameRequestData>() {
        }.getType();
        FileRenameRequestData fileRenameRequestData = gson.fromJson(requestData.getJson(), type);
        File oriFile = new File(fileRenameRequestData.getOriPath());
        File desFile = new File(fileRenameRequestData.getDesPath());
        ResponseData res = new ResponseData();

        // The checks run in order: a missing source gives not-found, an existing destination gives
        // conflict, and only then is the rename attempted.
        if (!oriFile.exists()) {
            BuildErrorMessage.notFound(res, gson);
        } else if (desFile.exists()) {
            BuildErrorMessage.conflictError(res, gson);
        } else {
            boolean isSuccess = false;
            try {
                // Only the last segment of desPath is passed. The document is renamed where it is,
                // and the response metadata is then read from desPath.
                isSuccess = sdcardFileOperation.rename(fileRenameRequestData.getOriPath(), desFile.getName());
            } catch (Exception ex) {
                Logger.e(TAG, "rename file ex:" + ex.getMessage());
            }
            // Any exception, including the SecurityException for a missing grant, leaves isSuccess
            // false and ends as an internal error.
            if (!isSuccess) {
                BuildErrorMessage.internalError(res, gson);
            } else {
                res.createJson(gson.toJson(buildFileMeta.getFileMetaData(fileRenameRequestData.getDesPath())));
            }

        }
        return res;
    }

    @Override
    public ResponseData request(RequestData request) {
        // Every request goes through branch, which picks the path by API level.
        return this.branch(request);
    }
}
