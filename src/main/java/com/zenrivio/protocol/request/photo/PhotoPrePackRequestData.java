package com.zenrivio.protocol.request.photo;

import java.util.List;

public class PhotoPrePackRequestData {
    private List<String> packPhotoData;

    public List<String> getPackPhotoData() {
        return packPhotoData;
    }
}
