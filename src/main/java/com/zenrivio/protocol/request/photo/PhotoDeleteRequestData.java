package com.zenrivio.protocol.request.photo;

import java.util.List;

public class PhotoDeleteRequestData {
    private List<PhotoDeleteItemRequestData> delPhotoData;

    public List<PhotoDeleteItemRequestData> getDelPhotoData() {
        return delPhotoData;
    }
}
