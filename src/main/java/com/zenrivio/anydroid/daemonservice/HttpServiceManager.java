/*
 * Starts the embedded HTTP server on the port from AppNetwork and wires its callbacks: requests go
 * to ServerCenterManager, start results go to onServerStarted, and transfer progress goes to
 * TransferProgressManager. Before each start it registers a save-path resolver with
 * SavePathManager, which picks the target folder through CreateAlbum and a file name that does not
 * clash. A failed start sleeps one second and retries, with restartCount limiting the attempts.
 * restart() resets the count, and stop() shuts the server down.
 */
package com.zenrivio.anydroid.daemonservice;

import android.text.TextUtils;

import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.StartHttpService;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import fi.iki.elonen.SavePathManager;

import app.session.AppNetwork;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import app.util2.FileUtils;

import log.Logger;
import logging.ServiceStartNotifier;

import app.progress.TransferProgressManager;

import com.zenrivio.anydroid.servicecenter.ServerCenterManager;

/**
 * <p>
 * Description: http服务管理类 负责启动http服务和注册请求监听，以及服务启动后的回调，还有服务异常状态 处理等操作
 */
public class HttpServiceManager {
    private static final String TAG = "com.zenrivio.anydroid.daemonservice.a";
    private StartHttpService httpService;
    private ServerCenterManager requestHandler = new ServerCenterManager();
    private int restartCount;

    HttpServiceManager() {
        httpService = new StartHttpService();
    }

    /**
     * Takes the source name from the first non-empty value among fileName_url, filename and
     * fileName. It is URL-decoded where possible, cut to its last path segment, then made unique
     * inside the target folder. E.g. "a%2Fb%2Fphoto.jpg" decodes to "a/b/photo.jpg" and ends up as
     * "photo.jpg".
     */
    private static String resolveSavePath(Map<String, String> params) {
        CreateAlbum album = new CreateAlbum();
        //获取把文件存放到哪个目录下
        String pathTarget = album.create(params.get("uri"), params);
        //目标文件名
        String targetName = null;
        //源文件名称
        String sourceName = null;
        //依次从fileName_url、filename、fileName参数中取源文件名
        if (params.containsKey("fileName_url")) {
            sourceName = params.get("fileName_url");
        }

        if (TextUtils.isEmpty(sourceName) && params.containsKey("filename")) {
            sourceName = params.get("filename");
        }
        if (TextUtils.isEmpty(sourceName) && params.containsKey("fileName")) {
            sourceName = params.get("fileName");
        }

        //URL解码文件名
        if (sourceName != null) {
            try {
                sourceName = URLDecoder.decode(sourceName, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
        }
        sourceName = lastPathSegment(sourceName);
        targetName = FileUtils.getNonDuplicateName(pathTarget, sourceName);

        return FileUtils.joinPath(pathTarget, targetName);
    }

    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        // Keeps the text after whichever of '/' or '\\' comes last. With neither present,
        // lastIndexOf gives -1 and the whole name is kept. "." and ".." become empty, so they
        // cannot name the folder itself or its parent.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    private void startServer() {

        //注册请求解析监听
        SavePathManager.getInstance().register(params -> {
            return resolveSavePath(params);
        });

        String port = AppNetwork.getInstance().getPort();
        // parseInt throws NumberFormatException if the configured port is not numeric.
        httpService.Start(Integer.parseInt(port), requestData -> {
            return handleRequest(requestData);
        }, (Boolean started) -> {
            onServerStarted(started);
        }, data -> {
            onProgress(data);
        });
    }

    private ResponseData handleRequest(RequestData requestData) {
        return requestHandler.handler(requestData);
    }

    private void onServerStarted(Boolean started) {
        if(started){
            ServiceStartNotifier task = new ServiceStartNotifier();
            task.httpStarted();
        }else {
            Logger.e(TAG,"start http servie failed:");
            try {
                // Blocks the thread that delivers the start callback for one second before trying
                // again.
                Thread.sleep(1000l);
            }catch (Exception e){
            }
            retryStart();
        }
    }

    private static void onProgress(ProgressData progressData) {
        if (progressData != null) {
            TransferProgressManager.getInstance().submitProgress(progressData);
        }
    }

    private void retryStart() {
        restartCount++;
        // restart() sets the counter to 0, so a first failure makes it 1 and retries once; a
        // second failure makes it 2 and stops, for two attempts in total.
        if (restartCount < 2) {
            startServer();
        }
    }

    public void restart() {
        restartCount =0;
        startServer();
    }

    public void stop() {
        httpService.stop();
    }

}
