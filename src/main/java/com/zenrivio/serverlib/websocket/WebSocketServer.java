/*
 * A NanoWSD server that keeps open sockets in a FIFO queue and treats the newest as the current
 * one. Each handshake creates a zenriVioWebsocket with the shared handler, records the peer IP and
 * queues it. If more than one socket is queued, it sends "300" to the oldest and drops it. send()
 * targets only the current socket, while disConnectLastOne and usbUnplugDisConnect act on the
 * queue head. These three run their work on a new single-thread executor that is shut down after
 * the task is submitted, so callers never wait on network I/O.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IFunction;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebSocketServer extends NanoWSD {

    /**
     * A concurrent queue, because the handshake thread and the executor threads both poll or add.
     */
    private Queue<zenriVioWebsocket> connectQueue = new ConcurrentLinkedQueue<>();
    private IFunction<String, String> handler;
    private String remoteIp;
    private zenriVioWebsocket currentiMobieWebsocket;

    public WebSocketServer(int port, IFunction<String, String> handle) throws IOException {
        super(port);
        this.handler = handle;
    }

    /**
     * With two sockets queued, the older head gets "300" and leaves the queue. Since this runs on
     * every open, each new connection drops one earlier one. The dropped socket is only sent the
     * command, not closed here.
     */
    private void removePreviouseLink() {
        if (connectQueue.size() > 1) {
            WebSocket socket = connectQueue.poll();
            if (socket != null) {
                try {
                    socket.send("300");
                } catch (IOException e) {
                    System.out.println("disconnect previous link ex:" + e.getMessage());
                }
            }
        }
    }

    //取出队列头部的连接并发送断开命令
    public void disConnectLastOne(String disConnectCommand) {
        // shutdown() still lets the submitted task run to completion, then the executor's thread
        // ends.
        ExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.execute(() -> {
            // The head is the oldest entry, which is the current socket when only one is queued.
            if (connectQueue.size() == 0) return;
            try {
                WebSocket socket = connectQueue.poll();
                if (socket != null && socket.isOpen()) {
                    socket.send(disConnectCommand);
                    System.out.println("和ios建立链接：websocket发送的disConnectCommand=" + disConnectCommand);
                }
            } catch (Exception e) {
                System.out.println("servier discount ex:" + e.getMessage());
            }
        });
        executor.shutdown();

    }


    public String getRemoteIp() {
        return remoteIp;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession httpSession) {
        // The current socket stays referenced after it leaves the queue, so send() keeps using it
        // while it is open.
        currentiMobieWebsocket = new zenriVioWebsocket(httpSession, this, handler);
        this.remoteIp = httpSession.getRemoteIpAddress();
        System.out.println("---------当前的对方IP:" + this.remoteIp);
        connectQueue.add(currentiMobieWebsocket);
        removePreviouseLink();
        return currentiMobieWebsocket;
    }

    public void send(String message) {
        ExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.execute(() -> {
            try {
                if (currentiMobieWebsocket != null && currentiMobieWebsocket.isOpen()) {
                    currentiMobieWebsocket.send(message);
                }
            } catch (Exception e) {
                System.out.println("Ping failed:" + e.getMessage());
            }
        });
        executor.shutdown();
    }

    @Override
    public Response serveHttp(IHTTPSession httpSession) {
        return super.serveHttp(httpSession);
    }

    /**
     * Drops the queue head without sending a command or closing the socket.
     */
    public void usbUnplugDisConnect() {
        ExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.execute(() -> {
            if (connectQueue.size() > 0) {
                try {
                    connectQueue.poll();
                } catch (Exception ignore) {
                }
            }
        });
        executor.shutdown();
    }
}
