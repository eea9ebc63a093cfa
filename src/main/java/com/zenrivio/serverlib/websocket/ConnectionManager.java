/*
 * A process-wide singleton that turns text messages from the websocket into connection-state
 * notifications for a single observer. handle keeps only the part after the first colon. "300"
 * publishes a disconnected state, the listed codes publish a connected state with the code and
 * remote IP, 602/603/802/803 publish under their base codes, and other messages publish nothing.
 * The returned code becomes the socket's reply. Until StartWebsocketService sets the server,
 * connected states are dropped and the disconnect and send methods do nothing.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.commonsharelib.CustomObserver;

public class ConnectionManager {

    /**
     * volatile is needed for double-checked locking, so no thread sees a partly built instance.
     */
    private static volatile ConnectionManager instance;

    private WebSocketServer webSocketServer;
    private CustomObserver<NotifyConnectData> connectionObserver;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    public String handle(String message) {
        // Only the second segment is kept: "id:300" and "id:300:x" both become "300".
        if (message.contains(":")) {
            message = message.split(":")[1];
        }

        switch (message) {
            case "300":
                NotifyConnectData data = new NotifyConnectData();
                data.setConnect(false);
                notifyUIConnectState(data);
                break;

            case "201":
            case "202":
            case "203":
            case "204":
            case "205":
            case "206":
            case "207":
            case "500":
            case "600":
            case "601":
            case "700":
            case "800":
            case "801":
                connected(message);
                break;

            // these codes are reported as their base codes
            case "602":
                connected("600");
                break;
            case "603":
                connected("601");
                break;
            case "802":
                connected("800");
                break;
            case "803":
                connected("801");
                break;
        }
        return message;
    }

    /**
     * The remote IP is that of the most recently opened connection, whichever socket sent this
     * code.
     */
    private void connected(String code) {
        if (webSocketServer == null) return;
        NotifyConnectData data = new NotifyConnectData();
        data.setRemoteIp(webSocketServer.getRemoteIp());
        data.setConnect(true);
        data.setCode(code);
        notifyUIConnectState(data);
    }

    public void usbUnplugDisConnect() {
        if (webSocketServer != null) {
            webSocketServer.usbUnplugDisConnect();
        }
    }

    /**
     * Sends "300" to the oldest queued socket, not necessarily the current one.
     */
    public void manulDisConnect() {
        if (webSocketServer != null) {
            webSocketServer.disConnectLastOne("300");
        }
    }

    /**
     * Goes through handle so the observer gets a disconnected state without any socket being
     * touched.
     */
    public void httpDisConnect() {
        handle("300");
    }


    public void setConnectionObserver(CustomObserver<NotifyConnectData> connectionObserver) {
        this.connectionObserver = connectionObserver;
    }


    /**
     * Only one observer is held; setConnectionObserver replaces any earlier one.
     */
    public void notifyUIConnectState(NotifyConnectData data) {
        if (connectionObserver != null) {
            connectionObserver.pulish(data);
        }
    }


    public void setWebSocketServer(WebSocketServer webSocketServer) {
        this.webSocketServer = webSocketServer;
    }

    public void sendMesssageToClient(String message) {
        if (webSocketServer != null) {
            webSocketServer.send(message);
        }
    }

}
