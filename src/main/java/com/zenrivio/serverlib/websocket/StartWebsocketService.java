/*
 * Starts the websocket server on a named background thread so that binding the port does not block
 * the caller. It registers the server with ConnectionManager and reports success or failure
 * through the callback. Every incoming message is sent to ConnectionManager.handle. stop() acts
 * only once the server thread has assigned the field.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class StartWebsocketService {
    private WebSocketServer webSocketServer;

    /**
     * The callback runs on the server thread, not on the caller's thread.
     */
    public void Start(int port, IFunction<RequestData, ResponseData> handle, IConsumer<Boolean> callback) {
        Thread serverThread = new Thread(() -> {
            try {
                // 创建并启动WebSocket服务器
                webSocketServer = new WebSocketServer(port, httpRequestString -> {
                    // The string returned here is sent back to the client as the reply to its
                    // message.
                    return ConnectionManager.getInstance().handle(httpRequestString);
                });
                // No read timeout: an idle client stays connected, and the heartbeat check decides
                // when a silent one is gone.
                webSocketServer.start(0);
                ConnectionManager.getInstance().setWebSocketServer(webSocketServer);
                if (callback != null) callback.accept(true);
            } catch (Exception e) {
                // Any failure in building or starting the server, such as a bind error, reports
                // false, and ConnectionManager keeps no server.
                if (callback != null) callback.accept(false);
            }
        });
        serverThread.setName("Acme_websocket_Server");
        serverThread.start();
    }

    public void stop() {
        if (webSocketServer != null) webSocketServer.stop();
    }
}
