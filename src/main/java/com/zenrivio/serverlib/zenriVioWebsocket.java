/*
 * One WebSocket connection that adds itself to the owning WebSocketServer's connection collection
 * when opened and removes itself when closed. Every incoming message gets the text "2" back,
 * whatever it holds; send errors and I/O exceptions are only logged.
 */
package com.zenrivio.serverlib;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

public class zenriVioWebsocket extends NanoWSD.WebSocket {
     NanoHTTPD.IHTTPSession httpSession;
     WebSocketServer httpServer;
    public zenriVioWebsocket(NanoHTTPD.IHTTPSession httpSession, WebSocketServer httpServer) {
        super(httpSession);
        this.httpSession = httpSession;
        this.httpServer = httpServer;
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode closeCode, String reason, boolean remotely) {
        // Removal happens whether the close came from the remote side or from this side.
        httpServer.getConnections().remove(this);
    }

    @Override
    protected void onException(IOException e) {
        System.out.println("websocket server ex:" + e.getStackTrace());
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame webSocketFrame) {
        try {
            send("2");
        }catch (Exception ex) {
            System.out.println("send message back ex:" + ex.getStackTrace());
        }
    }

    @Override
    protected void onOpen() {
        httpServer.getConnections().add(this);
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame webSocketFrame) {

    }

}
