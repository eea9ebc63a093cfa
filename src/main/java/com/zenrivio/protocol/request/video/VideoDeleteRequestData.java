package com.zenrivio.protocol.request.video;

import java.util.List;

public class VideoDeleteRequestData {
    private List<VideoDeleteItemRequestData> delVideoData;

    public List<VideoDeleteItemRequestData> getDelVideoData() {
        return delVideoData;
    }
}
