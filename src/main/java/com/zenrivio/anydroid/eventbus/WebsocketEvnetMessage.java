package com.zenrivio.anydroid.eventbus;

public class WebsocketEvnetMessage {
    private boolean client;
    private boolean stop;
    private String url;

    public void setClient(boolean client) {
        this.client = client;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
