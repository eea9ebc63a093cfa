/*
 * Holds one app-wide WebSocket connection, made with OkHttp, that feeds incoming text to the
 * shared BeatManager and reconnects a limited number of times after failures. start records the
 * URL, resets the retry counter and calls connect, and the listener's callback keeps the socket
 * that send and stopClientBeat later use. Receiving "300" publishes it to the connection observer
 * and ends the session by closing the socket and using up the retries, while any other text
 * refreshes the heartbeat time. retryConnect stops once BeatManager reports a timeout or three
 * retries have been spent.
 */
package com.zenrivio.clientlib.websocket;

import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

public class WebsocketClient {
    private static volatile WebsocketClient instance = null;
    private String socketUrl;
    private OkHttpClient mOkHttpClient;
    private WebSocket webSocket;
    /**
     * Counts reconnect attempts since the last start; it is atomic because listener callbacks and
     * public callers can reach it from different threads.
     */
    private AtomicInteger retryConnectCount = new AtomicInteger(0);
    private final int maxRetryCount = 3;
    private EchoWebSocketListener socketListener;
    private CustomObserver<String> connectionObserver;

    public static WebsocketClient getInstance() {
        if (instance == null) {
            synchronized (WebsocketClient.class) {
                if (instance == null) {
                    instance = new WebsocketClient();
                }
            }
        }
        return instance;
    }

    private WebsocketClient() {
    }

    public void start(String socketUrl) {
        this.socketUrl = socketUrl;
        // Resetting here also clears the maxRetryCount + 1 value left by stopClientBeat, so a new
        // start again gets three retries.
        retryConnectCount.set(0);
        connect();
    }

    /**
     * 建立连接
     */
    private void connect() {
        mOkHttpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(socketUrl).build();
        // The callback stores the socket it is handed into the field, so send works only after it
        // has run, and then sends "500" over it.
        socketListener = new EchoWebSocketListener(webSocket -> {
            WebsocketClient.this.webSocket = webSocket;
            send("500");
        }) {
            @Override
            public void failed(WebSocket webSocket, Throwable t, Response response) {
                retryConnect();
            }

            @Override
            public void receive(String text) {
                if ("300".equals(text)) {

                    if (connectionObserver != null) {
                        connectionObserver.pulish(text);
                    }
                    //停止心跳检测
                    stopClientBeat();

                } else {
                    BeatManager.getInstance().addBeat();
                }
            }
        };
        mOkHttpClient.newWebSocket(request, socketListener);
        //关闭okHttp线程池
        mOkHttpClient.dispatcher().executorService().shutdown();
    }

    /**
     * 重建连接
     */
    private void retryConnect() {
        if (BeatManager.getInstance().isBeatTimeout()) {
            return;
        }
        // The counter is incremented before the comparison: failures one to three reconnect, and
        // the fourth gives 4 > 3 and gives up.
        if (retryConnectCount.incrementAndGet() > maxRetryCount) {
            return;
        }
        connect();
    }

    /**
     * 发送消息给ios
     */
    public boolean send(String message) {
        boolean isSend = false;
        try {
            System.out.println("和ios建立链接：websocket是否为null=" + (webSocket == null));
            if (webSocket != null) {
                System.out.println("和ios建立链接：websocket发送断开消息=" + message);
                isSend = webSocket.send(message);
            }
        } catch (Exception ex) {
        }

        return isSend;
    }

    /**
     * 停止心跳检测和断线重连
     */
    public void stopClientBeat() {
        // Set to 4 so the next incrementAndGet in retryConnect gives 5, which is past the limit,
        // and a failure during or after this close does not reconnect.
        retryConnectCount.set(maxRetryCount + 1);
        WebSocket webSocket = this.webSocket;
        if (webSocket != null) {
            try {
                webSocket.close(1000, "stopClientBeat");
            } catch (Exception ex) {
                System.out.println("close websocket ex:" + ex.getMessage());
            }
        }
    }

    public void setConnectionObserver(CustomObserver<String> connectionObserver) {
        this.connectionObserver = connectionObserver;
    }

}
