/*
 * Starts the embedded HTTP server and restarts it once on failure. Each attempt first registers a
 * resolver that turns an upload's request map into a unique save path, then starts the server on
 * AppNetwork's port with three callbacks: requests go to ServerCenterManager, the start result
 * either reports success or triggers a delayed retry, and transfer progress goes to
 * TransferProgressCacheManager. launch resets the retry count, so each call allows a fresh pair of
 * attempts.
 */
package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.cache.transfer.TransferProgressCacheManager;
import app.session.AppNetwork;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.anydroid.servicecenter.ServerCenterManager;
import com.zenrivio.anydroid.util.FileUtil;
import logging.ServiceStartNotifier;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.StartHttpService;

import fi.iki.elonen.SavePathManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import misavik.util.TextUtil;

public class LaunchHttpService {

    private StartHttpService startHttpService;

    private ServerCenterManager serverCenterManager;// 根据请求信息分发
    private static final String TAG = LaunchHttpService.class.getName();
    /**
     * Counts restarts within one launch; launch resets it to 0.
     */
    private int retryCount;

    LaunchHttpService() {
        startHttpService = new StartHttpService();
        serverCenterManager = new ServerCenterManager();
    }

    public void launch() {
        retryCount = 0;
        internalLaunch();
    }

    private void internalLaunch() {
        SavePathManager.getInstance().register(map -> {

            CreateAlbum createAlbum = new CreateAlbum();
            String root_path = createAlbum.create(map.get("uri"), map);

            String fileName = null;
            // The file name is the first non-empty value among fileName_url, filename and
            // fileName.
            if (map.containsKey("fileName_url")) {
                fileName = map.get("fileName_url");
            }

            if (TextUtil.isEmpty(fileName) && map.containsKey("filename")) {
                fileName = map.get("filename");
            }

            if (TextUtil.isEmpty(fileName) && map.containsKey("fileName")) {
                fileName = map.get("fileName");
            }


            try {
                // If decoding fails, the undecoded name is kept.
                if (fileName != null)
                    fileName = URLDecoder.decode(fileName, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
            // Strips any directory part, so the file lands directly under root_path.
            fileName = baseName(fileName);

            // getUniqueFileName picks a name inside root_path for the file.
            String filePath = FileUtil.getUniqueFileName(root_path, fileName);
            String saveFullPath = FileUtil.comebine(root_path, filePath);
            return saveFullPath;
        });


        // The port must be numeric, since parseInt throws on anything else.
        String port = AppNetwork.getInstance().getPort();
        startHttpService.Start(Integer.parseInt(port), data -> serverCenterManager.handler(data), result -> {
            if (result) {
                //上报日志
                new ServiceStartNotifier().httpStarted();
            } else {
                LogMessagerUtil.logERROR(TAG, "start http servie failed:");
                //重试前睡下
                try {
                    Thread.sleep(1 * 1000L);
                } catch (Exception exception) {
                }
                retryLaunch();
            }

        }, progressData -> {
            if (progressData != null) {

                TransferProgressCacheManager.getInstance().post(progressData);
            }
        });


    }

    private static String baseName(String name) {
        if (name == null)
            return null;
        // Takes the later of the last slash and the last backslash, so a/b\c.jpg becomes c.jpg; a
        // name with neither is returned as is.
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return index >= 0 ? name.substring(index + 1) : name;
    }

    private void retryLaunch() {
        retryCount++;
        // The first failure raises the count to 1 and retries; a second failure makes it 2 and
        // stops, so one launch makes at most two attempts.
        if (retryCount < 2)
            internalLaunch();
    }
}
