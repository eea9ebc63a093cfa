package com.zenrivio.protocol.request.audio;

public class AudioDeleteItemRequestData {
    private String id;

    public String getId() {
        return id;
    }
}
