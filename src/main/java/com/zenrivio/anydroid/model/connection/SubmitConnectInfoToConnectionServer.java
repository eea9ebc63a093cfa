package com.zenrivio.anydroid.model.connection;

import com.zenrivio.clientlib.model.HttpRequestData;

import download.OkHttpManager;

import app.util2.JsonUtils;

import log.Logger;

import rx.RxHelper;

import settings.AppSettings;

/**
 * After a desktop or browser QR code is scanned, tells the connection server where this phone
 * answers (its connection data, with the scanned token), so the client that showed the code can
 * reach it.
 */
public class SubmitConnectInfoToConnectionServer {
    private static final String TAG = SubmitConnectInfoToConnectionServer.class.getName();

    public void Submit(String token) {
        new RxHelper<String, Object>().subscribeConsumer(token, t -> {
            try {
                HttpRequestData request = new HttpRequestData();
                request.setUrl(AppSettings.getInstance().getConnectionServerUrl());
                request.setBody(JsonUtils.toJson(new BuildConnectionData().getServiceConnectionInfo(t)));
                OkHttpManager.getInstance().post(request);
            } catch (Exception e) {
                Logger.e(TAG, "submit connect info ex:" + e.getMessage());
            }
        });
    }
}
