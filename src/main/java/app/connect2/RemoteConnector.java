/*
 * Connects this device to a remote one and disconnects it again, doing the network work on
 * RxJava's IO scheduler and delivering results on the Android main thread. To connect, it posts
 * local connection data to the host stored in ConnectionState, stores the returned
 * WifiConnectionData there, and posts an event-bus message asking for a heartbeat websocket
 * client. The remote platform then goes to the caller's callback, or "-1" on error. To disconnect,
 * it may first send a code over the websocket, then tears the connection down, posts a disconnect
 * event on success and failure alike, and reports true or false. Both depend on ConnectionState
 * already holding the host and the code.
 */
package app.connect2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.WebsocketEvnetMessage;
import com.zenrivio.anydroid.model.connection.BuildConnectionData;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import app.session.AppNetwork;
import app.session.ConnectionState;

import download.OkHttpManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;

import app.util2.JsonUtils;
import app.util2.StringUtil;
import app.util2.UrlUtils;

import log.Logger;

import rx.ResultObserver;

import com.zenrivio.clientlib.websocket.WebsocketClient;

public class RemoteConnector {

    private final String logTag = RemoteConnector.class.getName();

    public void connect(IConsumer<String> callback) {
        // Each emitted platform string is passed on to the callback, and a failure becomes "-1",
        // so the callback receives a string either way and must tell the two apart by value.
        ResultObserver<String> resultObserver = new ResultObserver<String>() {
            @Override
            public void onNext(String data) {
                super.onNext(data);
                if (callback != null) {
                    callback.accept(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (callback != null) {
                    callback.accept("-1");
                }
            }
        };

        // create runs connectToRemote once per subscription on an IO thread, and observeOn
        // delivers onNext and onError on the main thread.
        Observable
                .create(this::connectToRemote)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }

    /**
     * Disconnects without reporting the outcome to anyone.
     */
    public void disconnect() {
        disconnectWithCallback(null);
    }

    public void disconnectWithCallback(IConsumer<Boolean> callback) {


        final ResultObserver<Boolean> disconnectObserver = new ResultObserver<Boolean>() {
            // Called on completion and on failure alike, so listeners hear of the disconnect
            // either way; the event is marked as an active disconnect.
            private void postDisconnectEvent() {
                ConnectEventMessage connectEventMessage = new ConnectEventMessage();
                NotifyConnectData data = new NotifyConnectData();
                data.setActiveDisConnect(true);
                connectEventMessage.setJsonMessage(JsonUtils.toJson(data));
                data.setConnect(false);
                EventBusSendMsg.post(connectEventMessage);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                postDisconnectEvent();
                if (callback != null) {
                    callback.accept(true);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Logger.error(logTag, "disconnect failed");
                postDisconnectEvent();

                if (callback != null) {
                    callback.accept(false);
                }
            }
        };

        // Same threading as connect: disconnectFromRemote runs on IO, and the observer runs on the
        // main thread.
        Observable
                .create(this::disconnectFromRemote)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disconnectObserver);
    }

    /**
     * Any exception thrown here is routed by Observable.create to the observer's onError.
     */
    private void connectToRemote(ObservableEmitter<String> emitter) throws Throwable {
        final String host = ConnectionState.getInstance().getHost();
        Logger.info(getClass(), "host地址：" + host);

        String url = UrlUtils.buildUrl(host, "/phoneconnect", false);

        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(url);
        Gson gson = new Gson();
        BuildConnectionData buildConnectionData = new BuildConnectionData();
        // The body is the local connection data without service info, serialized to JSON.
        requestData.setBody(gson.toJson(buildConnectionData.getWithoutService()));

        try {
            HttpResponseData response = OkHttpManager.getInstance().post(requestData);
            // A null response throws a NullPointerException here, which the generic catch below
            // turns into a plain "exception" error.
            String result = response.getBody();

            Logger.info(getClass(), "返回的result：" + result);

            WifiConnectionData connectionData = gson.fromJson(result, new ConnectDataToken(this).getType());


            // If the remote reports this device's own identifier, the method returns without
            // emitting, so the connect callback is never called.
            if (AppNetwork.getInstance().getServiceIdentifier().equals(connectionData.getDeviceId())) {
                Logger.info(getClass(), "连接上了自己");
                return;
            }

            // Stored first; the websocket address on the next line is read back from
            // ConnectionState.
            ConnectionState.getInstance().setRemoteWifiConnectionData(connectionData);
            String text = StringUtil.format("ws://%s/heartbeat",
                    ConnectionState.getInstance().getSocketAddress());

            Logger.info(getClass(), "建立websocket连接：" + text);

            // The socket is not opened here; a message with client true, stop false and this URL
            // is posted on the event bus.
            WebsocketEvnetMessage msg = new WebsocketEvnetMessage();
            msg.setClient(true);
            msg.setStop(false);
            msg.setUrl(text);
            EventBusSendMsg.post(msg);
            // Emits the remote platform for the callback; onComplete is never called.
            emitter.onNext(connectionData.getPlatform());

        } catch (IOException e) {
            // The original exceptions are logged and replaced by new ones that carry only "io
            // exception" or "exception", so onError receives no cause.
            Logger.error(logTag, "connect to remote ioex:" + e.getMessage());
            throw new Exception("io exception");
        } catch (Exception other) {
            Logger.error(logTag, "connect to remote other ex:" + other.getMessage());
            throw new Exception("exception");
        }
    }

    /**
     * Needs a non-empty connection code in ConnectionState; without one it fails at once, and the
     * observer reports false.
     */
    private void disconnectFromRemote(ObservableEmitter<Boolean> emitter) throws Throwable {

        String code = ConnectionState.getInstance().getCode();

        if (TextUtils.isEmpty(code)) {
            Logger.error(logTag, "unkonwn connect code");
            throw new Exception();
        } else {
            boolean success = false;
            try {
                // For codes "500" and "700", "300" is sent over the websocket before the manual
                // disconnect; every other code goes straight to the disconnect.
                switch (code) {
                    case "500":
                    case "700":
                        WebsocketClient.getInstance().send("300");
                        break;
                    default:
                        break;
                }

                // Reached only if the send above did not throw; an exception in either step leaves
                // success false.
                ConnectionManager.getInstance().manulDisConnect();
                success = true;
            } catch (Exception e) {
                Logger.debug(logTag, "disconnect ex:" + e.getMessage());
            }

            // Failures are logged only at debug level, then raised as a bare Exception so that the
            // observer's onError runs.
            if (!success) {
                throw new Exception();
            } else {
                emitter.onComplete();
            }
        }
    }
}
