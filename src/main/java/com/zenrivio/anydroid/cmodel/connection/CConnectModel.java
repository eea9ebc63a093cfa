package com.zenrivio.anydroid.cmodel.connection;

import com.zenrivio.anydroid.rx.RxJavaUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.io.IOException;

import app.util2.UrlUtils;
import download.OkHttpManager;

/**
 * Connection calls made to a peer phone's HTTP server.
 */
public class CConnectModel {

    /**
     * Asks the peer at ip (host:port) for /checkonline on an IO thread. The callback gets true on
     * the main thread when the peer answers 200, and false when it answers otherwise or not at all.
     */
    public void checkonline(String ip, IConsumer<Boolean> callback) {
        new RxJavaUtil<String, Boolean>().syncRun(ip, host -> {
            HttpRequestData requestData = new HttpRequestData();
            requestData.setUrl(UrlUtils.buildUrl(host, "/checkonline", false));
            try {
                return OkHttpManager.getInstance().get(requestData).getCode() == 200;
            } catch (IOException e) {
                return false;
            }
        }, online -> callback.accept(online != null && online));
    }
}
