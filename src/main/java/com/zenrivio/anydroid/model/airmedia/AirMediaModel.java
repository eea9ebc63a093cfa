/*
 * Connects the local server's request handling to a remote video service and to a file downloader.
 * Keyword search and detail lookup each POST the request object as JSON through a private helper.
 * A private parser then turns the reply body into a result object with Gson. The caller's callback
 * gets null when the POST failed, the body was empty or parsing threw. Download requests save a
 * remote file into the downloader folder through an Rx pipeline that downloads on the io
 * scheduler, reports progress on the main thread and syncs the saved file once the download
 * succeeds, while the server reply is returned at once.
 */
package com.zenrivio.anydroid.model.airmedia;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.ISearch;
import com.zenrivio.anydroid.model.file.SyncFile;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import download.Downloader;
import download.OkHttpManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.util2.FileUtils;
import app.util2.JsonUtils;

import log.Logger;

import rx.ResultObserver;
import rx.RxHelper;

public class AirMediaModel extends BaseModel implements ISearch<SearchRequestData, KeywordSearchResultData, SearchDetailRequestData, SearchDetailResultData> {

    private final String TAG = AirMediaModel.class.getName();

    /**
     * Returns null for a null or empty body, and also null when Gson throws, after logging the
     * message; the anonymous TypeToken subclass captures the target type for Gson.
     */
    private KeywordSearchResultData analysis(HttpResponseData httpResponseData) {
        String json = httpResponseData.getBody();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        KeywordSearchResultData data = null;
        Gson gson = new Gson();
        try {
            Type type = new TypeToken<KeywordSearchResultData>() {
            }.getType();
            data = gson.fromJson(json, type);
        } catch (Exception ex) {
            String msg = ex.getMessage();
            Logger.d(TAG, "analysis search media ex:" + msg);
        }
        return data;
    }

    /**
     * Same parsing as analysis but for the detail reply; failures are logged with the same search
     * message text.
     */
    private SearchDetailResultData analysisDetail(HttpResponseData httpResponseData) {
        String json = httpResponseData.getBody();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SearchDetailResultData data = null;
        Gson gson = new Gson();
        try {
            Type type = new TypeToken<SearchDetailResultData>() {
            }.getType();
            data = gson.fromJson(json, type);
        } catch (Exception ex) {
            String msg = ex.getMessage();
            Logger.d(TAG, "analysis search media ex:" + msg);
        }
        return data;
    }

    /**
     * Posts the detail request as JSON to the download endpoint; an IOException is logged and
     * becomes a null return, which searchDetail passes on as a null result.
     */
    private HttpResponseData searchDetailList(SearchDetailRequestData data) {
        HttpRequestData httpRequestData = new HttpRequestData();
        Gson gson = new Gson();
        httpRequestData.setUrl("https://video.example/api/download");
        httpRequestData.setBody(gson.toJson(data));
        HttpResponseData httpResponseData = null;
        try {
            httpResponseData = OkHttpManager.getInstance().post(httpRequestData);
        } catch (IOException ex) {
            Logger.d(TAG, "search detail request ex:" + ex.getMessage());
        }
        return httpResponseData;
    }

    /**
     * Same as searchDetailList but against the search endpoint; a failed POST also returns null.
     */
    private HttpResponseData searchList(SearchRequestData data) {
        HttpRequestData httpRequestData = new HttpRequestData();
        Gson gson = new Gson();
        httpRequestData.setUrl("https://video.example/api/search");
        httpRequestData.setBody(gson.toJson(data));
        HttpResponseData httpResponseData = null;
        try {
            httpResponseData = OkHttpManager.getInstance().post(httpRequestData);
        } catch (IOException ex) {
            Logger.d(TAG, "search request ex:" + ex.getMessage());
        }
        return httpResponseData;
    }

    /**
     * Reads url, fileName and size from the parameters and throws IllegalArgumentException when no
     * usable file name results. The 200 "ok" reply it returns only means the download was started;
     * it does not wait for the download to finish. Progress goes to e when e is non-null.
     */
    @Override
    public ResponseData downloadFile(RequestData data, IConsumer<ProgressData> e) {
        HttpRequestData httpRequestData = new HttpRequestData();
        String downloadUrl = data.getParameters().get("url");
        String downloaderPath = new CreateAlbum().createDownloader();
        // The name is sanitized before de-duplication, so the clash check in downloaderPath runs
        // on the name that will actually be written.
        String originName = FileUtils.sanitizeFileName(data.getParameters().get("fileName"));
        String name = FileUtils.getNonDuplicateName(downloaderPath, originName);
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("file name is null");
        }
        httpRequestData.setUrl(downloadUrl);
        Map<String, String> params = new HashMap<>();
        // The observer below captures this path, so the sync on completion targets the same file
        // the downloader saves.
        String path = FileUtils.joinPath(downloaderPath, name);
        params.put("savePath", path);
        // Forwarded as the raw parameter string, or null when the request has no size.
        String size = data.getParameters().get("size");
        params.put("size", size);
        params.put("name", name);
        httpRequestData.setParamsBody(params);
        // Runs on the main thread because of observeOn below; each progress update is passed to e
        // when one was given.
        ResultObserver<ProgressData> resultObserver = new ResultObserver<ProgressData>() {
            @Override
            public void onNext(ProgressData progressData) {
                super.onNext(progressData);
                if (e != null) {
                    e.accept(progressData);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Completion is signalled only for a succeed state, so a download that never
                // succeeds is never synced.
                SyncFile syncFile = new SyncFile();
                syncFile.syncToDevice(path);
            }
        };
        // Wraps the downloader's callback in an Observable: each non-null update is emitted and a
        // succeed state completes the stream, while null updates are dropped.
        Observable.create((ObservableOnSubscribe<ProgressData>) emitter -> Downloader.getInstance().download(httpRequestData, progressData -> {
            if (progressData != null) {
                emitter.onNext(progressData);
                TaskEnum taskEnum = progressData.getTaskEnum();
                if (taskEnum == TaskEnum.succeed) {
                    emitter.onComplete();
                }
            }
        })).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
        ResultRespData resultRespData = new ResultRespData();
        resultRespData.setCode(200);
        resultRespData.setMsg("ok");
        return new ResponseData().createJson(JsonUtils.toJson(resultRespData));
    }

    /**
     * Dispatches on the method parameter: "upload" and "download" both start a download with no
     * progress consumer, and any other method returns null.
     */
    @Override
    public ResponseData request(RequestData data) {
        String method = data.getParameters().get("method");
        switch (method) {
            // /mediaupload sends "upload": the client puts the media onto the phone, which downloads it.
            case "upload":
            case "download":
                return downloadFile(data, null);
            default:
                break;
        }
        return null;
    }

    /**
     * Runs searchList through RxHelper and passes the parsed result to e, or null when the POST or
     * the parsing failed; when e is null the reply is dropped unparsed.
     */
    @Override
    public void search(SearchRequestData requestData, IConsumer<KeywordSearchResultData> e) {
        new RxHelper<SearchRequestData, HttpResponseData>()
                .subscribeFunction(requestData, o -> searchList(requestData), o -> {
                    if (e != null) {
                        KeywordSearchResultData data = o != null ? analysis(o) : null;
                        e.accept(data);
                    }
                });
    }

    /**
     * Same flow as search, using the detail request and the detail parser.
     */
    @Override
    public void searchDetail(SearchDetailRequestData requestData, IConsumer<SearchDetailResultData> e) {
        new RxHelper<SearchDetailRequestData, HttpResponseData>()
                .subscribeFunction(requestData, o -> searchDetailList(requestData), o -> {
                    if (e != null) {
                        SearchDetailResultData data = o != null ? analysisDetail(o) : null;
                        e.accept(data);
                    }
                });
    }
}
