package com.zenrivio.protocol.request.file;

import java.util.List;

public class FileDeleteRequestData {
    private List<FileDeleteItemRequestData> delFileData;

    public List<FileDeleteItemRequestData> getDelFileData() {
        return delFileData;
    }
}
