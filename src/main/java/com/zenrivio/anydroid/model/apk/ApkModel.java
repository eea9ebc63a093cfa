/*
 * Answers app-related server requests: it lists installed user apps, serves icons for installed
 * apps or APK files on disk, handles uninstall by package name, and imports or exports APK files
 * through a FileOperation. Install and uninstall are not carried out here. Each one posts an
 * AppInstallOrUnInstallEventMessage on the event bus, carrying an APK path or a package name. The
 * anonymous FileOperation built in init describes an upload from its request parameters, and its
 * setUniqueImportResponse hook requests installation of the given file and answers with its
 * metadata. request hands every call to BaseModel.branch.
 */
package com.zenrivio.anydroid.model.apk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.file.BuildFileMeta;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.UninstallApkResponseData;
import com.zenrivio.protocol.request.apk.ApkDeleteRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import app.session.AppNetwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class ApkModel extends BaseModel {

    /**
     * Created once in the constructor by init; exportFile and importFile both delegate to it.
     */
    private FileOperation fileOperation;

    public ApkModel() {
        super();
        init();
    }

    private void init() {
        // Supplies the APK-specific hooks to FileOperation: how an upload is described and what an
        // import answers.
        fileOperation = new FileOperation() {
            @Override
            public UploadInfo prepare(RequestData data) {
                UploadInfo uploadInfo = new UploadInfo();
                if (data.getParameters().containsKey("sessionId")) {
                    String sessionId = data.getParameters().get("sessionId");
                    uploadInfo.setSessionId(sessionId);
                } else {
                    return null;
                }
                String target = null;
                if (data.getParameters().containsKey("target")) {
                    target = data.getParameters().get("target");
                }
                if (TextUtils.isEmpty(target)) {
                    return null;
                }
                uploadInfo.setPath(target);
                File apkFile = new File(target);
                String fileName = apkFile.getName();
                uploadInfo.setFilename(fileName);
                if (data.getParameters().containsKey("size")) {
                    String value = data.getParameters().get("size");
                    long size = Long.parseLong(value, 10);
                    uploadInfo.setSize(size);
                }
                return uploadInfo;
            }

            @Override
            public String setUniqueImportResponse(String target) {
                installApk(target);
                BuildFileMeta buildFileMeta = new BuildFileMeta();
                FileMetaData fileMetaData = buildFileMeta.getFileMetaData(target);
                Gson gson = new Gson();
                return fileMetaData == null ? null : gson.toJson(fileMetaData);
            }
        };
    }

    /**
     * Only posts an uninstall event carrying the package name; the real outcome is not observed,
     * so the result is always true.
     */
    private boolean uninstall(String packageName) {
        AppInstallOrUnInstallEventMessage appInstallOrUnInstallEventMessage = new AppInstallOrUnInstallEventMessage();
        appInstallOrUnInstallEventMessage.setInstall(false);
        appInstallOrUnInstallEventMessage.setExtraData(packageName);
        EventBusSendMsg.post(appInstallOrUnInstallEventMessage);
        return true;
    }

    /**
     * Reads the package name from the JSON body as ApkDeleteRequestData; since uninstall always
     * returns true, the reply result is always "ok".
     */
    @Override
    public ResponseData delete(RequestData data) {
        Gson gson = new Gson();
        String json = data.getJson();
        Type type = new TypeToken<ApkDeleteRequestData>() {
        }.getType();
        ApkDeleteRequestData apkDeleteRequestData = gson.fromJson(json, type);
        String packageName = apkDeleteRequestData.getPackageName();
        boolean result = uninstall(packageName);
        UninstallApkResponseData responseData = new UninstallApkResponseData();
        responseData.setResult(result ? "ok" : "failed");
        ResponseData builder = new ResponseData();
        builder.createJson(gson.toJson(responseData));
        return builder;
    }

    @Override
    public ResponseData exportFile(RequestData data) {
        return fileOperation.exportFile(data);
    }

    @Override
    public ResponseData importFile(RequestData data) {
        return fileOperation.importFile(data);
    }

    /**
     * Posts an install event carrying the APK path, with the next sequence number from AppNetwork
     * as its request code.
     */
    public void installApk(String target) {
        AppInstallOrUnInstallEventMessage appInstallOrUnInstallEventMessage = new AppInstallOrUnInstallEventMessage();
        appInstallOrUnInstallEventMessage.setInstall(true);
        appInstallOrUnInstallEventMessage.setExtraData(target);
        int requestCode = AppNetwork.getInstance().nextSequence();
        appInstallOrUnInstallEventMessage.setInstallApkRequestCode(requestCode);
        EventBusSendMsg.post(appInstallOrUnInstallEventMessage);
    }

    /**
     * Lists user apps through ApkQuery; if the package query fails there, the data list is null.
     */
    @Override
    public ResponseData list(RequestData data) {
        ApkQuery apkQuery = new ApkQuery();
        List<AppMetaData> appMetaDataList = apkQuery.list();
        ResponseListData<AppMetaData> response = new ResponseListData<>();
        response.setDataList(appMetaDataList);
        response.setStart(-1L);
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(response));
        return responseData;
    }

    /**
     * With the diskapk parameter, path is an APK file and its icon is extracted from the archive.
     * Otherwise path is a package name after one leading character, which substring(1) drops, so
     * "/com.foo" looks up "com.foo". A null icon gives a not-found reply; otherwise the bytes are
     * streamed with an image/png type.
     */
    @Override
    public ResponseData previewFile(RequestData data) {
        ApkQuery apkQuery = new ApkQuery();
        byte[] buf;
        ResponseData response = new ResponseData();
        String path = data.getParameters().get("path");
        if (data.getParameters().containsKey("diskapk")) {
            buf = apkQuery.getApkIcon(path);
        } else {
            String apkUrl = path;
            buf = apkQuery.queryAppIcon(apkUrl.substring(1));
        }
        if (buf == null) {
            Gson gson = new Gson();
            BuildErrorMessage.notFound(response, gson);
            return response;
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(buf);
        response.setType(typeEnum.INPUTSTREAM);
        response.setMimeType("image/png");
        response.setInputStream(inputStream);
        return response;
    }

    @Override
    public ResponseData request(RequestData data) {
        return super.branch(data);
    }
}
