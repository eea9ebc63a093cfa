/*
 * Sends the transfer handshake messages to a peer over HTTP POST: hotspot info, the transfer ask,
 * and the answer to an ask. sendTransferAsk runs on the caller's thread and returns a status code.
 * The hotspot and answer sends are handed to RxHelper.subscribeConsumer, and their results arrive
 * only through ConnectionDeviceManager or the given consumer. The handed-off sends log failures
 * and never rethrow them. Each request URL is built from the peer ip plus a fixed path.
 */
package app.connect;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrivio.anydroid.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anydroid.model.connection.BuildConnectionData;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import download.OkHttpManager;

import java.net.ConnectException;

import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import app.util2.JsonUtils;
import app.util2.UrlUtils;

import log.Logger;

import rx.RxHelper;

public class TransferRequestSender {
    private static final String LOG_TAG = TransferRequestSender.class.getName();

    /**
     * Posts HotspotData to /getgrouptask and parses the reply body as HotspotData as well. The
     * peer's connection data from the reply is registered or updated in ConnectionDeviceManager
     * and made the current device. An empty ip returns before any request. Any failure, such as a
     * reply with no connection data, is logged with its message only.
     */
    private static void sendHotspotData(String ip, HotspotData hotspotData, Object value) {
        try {
            HttpRequestData httpRequestData = new HttpRequestData();
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            String urlWithPath = UrlUtils.buildUrl(ip, "/getgrouptask", false);
            httpRequestData.setBody(new Gson().toJson(hotspotData));
            httpRequestData.setUrl(urlWithPath);
            WifiConnectionData wifiConnectionData = JsonUtils.fromJson(OkHttpManager.getInstance().post(httpRequestData).getBody(), HotspotData.class).getWifiConnectionData();
            ConnectionDeviceManager.getInstance().addDeviceOrUpdate(wifiConnectionData);
            ConnectionDeviceManager.getInstance().setCurrentDeviceId(wifiConnectionData.getDeviceId());
        } catch (Exception e) {
            Logger.e(LOG_TAG, "" + e.getMessage());
        }
    }

    /**
     * Posts the answer to /transferanswer and passes the HTTP code to the consumer when one is
     * given. If the post throws, the consumer is never called and the error is only logged.
     */
    private static void sendTransferAnswer(String ip, TransferAnswer transferAnswer, IConsumer iConsumer, Object value) {
        try {
            HttpRequestData httpRequestData = new HttpRequestData();
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            String urlWithPath = UrlUtils.buildUrl(ip, "/transferanswer", false);
            httpRequestData.setBody(new Gson().toJson(transferAnswer));
            httpRequestData.setUrl(urlWithPath);
            HttpResponseData httpResponseData = OkHttpManager.getInstance().post(httpRequestData);
            if (iConsumer != null) {
                iConsumer.accept(httpResponseData.getCode());
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "" + e.getMessage());
        }
    }

    /**
     * Sends only when this device's own connection data has a non-empty ip. Otherwise the call
     * does nothing and nothing is reported. The peer's ip is the one given, not this device's.
     */
    public void sendHotspotInfo(String ip, String groupId) {
        WifiConnectionData withoutService = new BuildConnectionData().getWithoutService();
        if (withoutService != null && !TextUtils.isEmpty(withoutService.getIp())) {
            HotspotData hotspotData = new HotspotData();
            hotspotData.setGroupId(groupId);
            hotspotData.setWifiConnectionData(withoutService);
            new RxHelper<>().subscribeConsumer("", s -> {
                sendHotspotData(ip, hotspotData, s);
            });
        }
    }

    /**
     * Return codes: -1 when no connection data is known for the target device, 404 when the
     * connection fails with ConnectException, -2 for any other exception, 0 when the post returns
     * null, and the HTTP code otherwise. For example, an unreachable peer yields 404 even though
     * no HTTP response arrived.
     */
    public int sendTransferAsk(TranferSelectFinishedEventMessage tranferSelectFinishedEventMessage) {
        int code = 0;
        try {
            TransferAsk transferAsk = new TransferAsk();
            transferAsk.setWifiConnectionData(new BuildConnectionData().getWithoutService());
            transferAsk.setGroupId(tranferSelectFinishedEventMessage.getGroupId());
            transferAsk.setTotalCount(tranferSelectFinishedEventMessage.getTotalCount());
            transferAsk.setDownloadDatas(tranferSelectFinishedEventMessage.getDownloadDatas());
            transferAsk.setFileType(tranferSelectFinishedEventMessage.getFileType());
            transferAsk.setTotalSize(tranferSelectFinishedEventMessage.getTotalSize());
            HttpRequestData httpRequestData = new HttpRequestData();
            WifiConnectionData connectionData = ConnectionDeviceManager.getInstance().getSendWifiData(tranferSelectFinishedEventMessage.getDeviceId());
            if (connectionData == null) {
                return -1;
            }
            String ip = connectionData.getIp();
            transferAsk.setAllow(tranferSelectFinishedEventMessage.isAllow());
            String urlWithPath = UrlUtils.buildUrl(ip, "/transferask", false);
            // Local file paths are not sent to the other device.
            httpRequestData.setBody(new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipClass(Class<?> cls) {
                    return false;
                }

                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    // Gson checks this rule for fields of every class it serializes, so a field
                    // named "path" is dropped from nested objects such as the download entries
                    // too.
                    return fieldAttributes.getName().equals("path");
                }
            }).create().toJson(transferAsk));
            httpRequestData.setUrl(urlWithPath);
            HttpResponseData httpResponseData = OkHttpManager.getInstance().post(httpRequestData);
            if (httpResponseData != null) {
                code = httpResponseData.getCode();
            }
        } catch (ConnectException e) {
            code = 404;
        } catch (Exception e) {
            code = -2;
        }
        return code;
    }

    /**
     * Always returns true as soon as the send is handed off. The real outcome reaches iConsumer as
     * an HTTP code, or never arrives if the post throws.
     */
    public boolean answerTransfer(String ip, TransferAnswer transferAnswer, IConsumer<Integer> iConsumer) {
        new RxHelper<>().subscribeConsumer("", s -> {
            sendTransferAnswer(ip, transferAnswer, iConsumer, s);
        });
        return true;
    }
}
