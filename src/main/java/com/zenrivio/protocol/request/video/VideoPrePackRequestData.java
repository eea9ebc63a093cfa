package com.zenrivio.protocol.request.video;

import java.util.List;

public class VideoPrePackRequestData {
    private List<String> packVideoData;

    public List<String> getPackVideoData() {
        return packVideoData;
    }
}
