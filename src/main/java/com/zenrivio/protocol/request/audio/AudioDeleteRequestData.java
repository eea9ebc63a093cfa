package com.zenrivio.protocol.request.audio;

import java.util.List;

public class AudioDeleteRequestData {
    private List<AudioDeleteItemRequestData> delAudioData;

    public List<AudioDeleteItemRequestData> getDelAudioData() {
        return delAudioData;
    }
}
