package com.zenrivio.clientlib.websocket;

import com.zenrivio.lambdainterfacelib.IConsumer;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Hands the opened socket to the consumer given at construction, and text messages and failures
 * to receive and failed.
 */
public abstract class EchoWebSocketListener extends WebSocketListener {
    private final IConsumer<WebSocket> onOpened;

    public EchoWebSocketListener(IConsumer<WebSocket> onOpened) {
        this.onOpened = onOpened;
    }

    public abstract void failed(WebSocket webSocket, Throwable t, Response response);

    public abstract void receive(String text);

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        onOpened.accept(webSocket);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        receive(text);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        failed(webSocket, t, response);
    }
}
