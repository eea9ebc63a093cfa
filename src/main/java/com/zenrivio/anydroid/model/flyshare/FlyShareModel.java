/*
 * Serves the browser side of a file share and launches its on-device screen. request dispatches on
 * the "method" query parameter to build the share page, the file list or the app's own APK as a
 * download. The state shared between saving and listing is a PrefsUtil preference entry keyed by
 * the share id: saveFlyShare writes a JSON file list there, and list reads it back through the
 * "shareid" parameter. Each response is a fresh ResponseData whose type and MIME type tell the
 * server how to send it.
 */
package com.zenrivio.anydroid.model.flyshare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.apk.ApkQuery;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.view.flyshare.FlyShareActivity;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import app.util2.JsonUtils;
import app.util2.PrefsUtil;
import app.util2.TimedEntry;

public class FlyShareModel extends BaseModel {
    /**
     * Reads the whole stream as UTF-8 text and appends "\n" after every line, so the result always
     * ends with a newline when the input had any lines. An IOException stops reading and returns
     * what was gathered so far.
     */
    private String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    
    /**
     * Loads the share page bundled in the app's assets and returns it as an HTML text response.
     */
    public ResponseData flyshareindex() {
        InputStream inputStream = null;
        String html = null;
        try {
            inputStream = MainApplication.getAppContext().getAssets().open("ShareFile/index.html");
            html = getString(inputStream);
        } catch (IOException ex) {
            // If the asset cannot be opened or read, html stays null, but a TEXT response is still
            // built and returned below.
            ex.printStackTrace();
        } finally {
            // The stream is closed here whether or not reading succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        ResponseData data = new ResponseData();
        data.setType(typeEnum.TEXT);
        data.setMimeType("text/html");
        data.setJsonString(html);
        return data;
    }
    
    @Override
    public ResponseData list(RequestData request) {
        // The lookup key is the "shareid" query parameter, which must match the shareId given to
        // saveFlyShare.
        String shareId = request.getParameters().get("shareid");
        String jsonList = PrefsUtil.getString(MainApplication.getAppContext(), shareId);
        
        ResponseData data = new ResponseData();
        // A missing or empty preference value turns into a not-found error body instead of an
        // empty list.
        if (TextUtils.isEmpty(jsonList)) {
            BuildErrorMessage.notFound(data, new Gson());
        } else {
            data.createJson(jsonList);
        }
        return data;
    }
    
    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        ResponseData response = null;
        // Only "list", "sharemeapk" and "flyshareindex" produce a response; any other method value
        // leaves it null.
        switch (method) {
            case "list":
                response = list(requestData);
                break;
            case "sharemeapk":
                response = sharemeapk();
                break;
            case "flyshareindex":
                response = flyshareindex();
        }
        return response;
    }
    
    /**
     * Stores the file list as JSON under shareId and returns false without writing anything when
     * the list is null or empty.
     */
    public boolean saveFlyShare(String shareId, List<FileMetaData> fileMetaDataList) {
        if (fileMetaDataList == null || fileMetaDataList.size() == 0) {
            return false;
        }
        String json = JsonUtils.toJson(fileMetaDataList);
        // The entry records the key and the current time in milliseconds, and
        // PrefsUtil.putWithTimeLimit receives it together with the JSON.
        TimedEntry entry = new TimedEntry();
        entry.setKey(shareId);
        entry.setSaveTime(System.currentTimeMillis());
        PrefsUtil.putWithTimeLimit(MainApplication.getAppContext(), shareId, json, entry);
        return true;
    }
    
    public ResponseData sharemeapk() {
        ApkQuery query = new ApkQuery();
        // getMe describes this app's own package. Its url is used below as a local file path.
        AppMetaData appMetaData = query.getMe();
        ResponseData data = new ResponseData();
        // Without metadata, the caller gets a not-found error body instead of a stream.
        if (appMetaData == null) {
            BuildErrorMessage.notFound(data, new Gson());
            return data;
        }
        try {
            String url = appMetaData.getUrl();
            File file = new File(url);
            // A missing or unreadable file throws FileNotFoundException, an IOException, which
            // leads to the exceptionError branch.
            FileInputStream inputStream = new FileInputStream(file);
            data.setType(typeEnum.INPUTSTREAM);
            data.setMimeType("application/octet-stream");
            // Content-Disposition makes a browser save the stream as a file with a fixed name.
            data.addHeader("Content-Disposition", "attachment;filename=anytrans.apk");
            data.setInputStream(inputStream);
        } catch (IOException ex) {
            ex.printStackTrace();
            BuildErrorMessage.exceptionError(data, new Gson(), ex.getMessage());
            return data;
        }
        return data;
    }
    
    /**
     * Opens FlyShareActivity and passes only the shareId as the "shareId" extra. Always returns
     * true.
     */
    public boolean skipToFlyShareActivity(Context context, String shareId, List<FileMetaData> list) {
        Intent intent = new Intent();
        intent.putExtra("shareId", shareId);
        intent.setClass(context, FlyShareActivity.class);
        context.startActivity(intent);
        return true;
    }
    
}
