/*
 * A single websocket connection. Each text message counts as a heartbeat through BeatManager and
 * is then passed to the handler. The handler's return value is sent back on this socket as the
 * reply. Open, close and pong events do nothing, and I/O exceptions are only printed.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IFunction;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

import com.zenrivio.commonsharelib.BeatManager;

public class zenriVioWebsocket extends NanoWSD.WebSocket {
    NanoHTTPD.IHTTPSession httpSession;
    WebSocketServer httpServer;

    private IFunction<String, String> handler;

    public zenriVioWebsocket(NanoHTTPD.IHTTPSession handshakeRequest, WebSocketServer httpServer, IFunction<String, String> handler) {
        super(handshakeRequest);
        this.httpSession = handshakeRequest;
        this.httpServer = httpServer;
        this.handler = handler;
    }

    @Override
    protected void onOpen() {
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame message) {
        try {
            BeatManager.getInstance().addBeat();
            // The beat is recorded before handling, so even a message whose handling fails counts.
            // With ConnectionManager's handler, "id:201" gets the reply "201". The catch keeps a
            // failing message from escaping NanoWSD's read loop.
            send(handler.apply(message.getTextPayload()));
        } catch (Exception e) {
            System.out.println("handle socket message:" + e.getStackTrace());
        }
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
        System.out.println("socket server:" + exception.getStackTrace());
    }
}
