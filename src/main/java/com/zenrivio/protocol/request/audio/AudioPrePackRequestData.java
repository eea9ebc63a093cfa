package com.zenrivio.protocol.request.audio;

import java.util.List;

public class AudioPrePackRequestData {
    private List<String> packAudioData;

    public List<String> getPackAudioData() {
        return packAudioData;
    }
}
