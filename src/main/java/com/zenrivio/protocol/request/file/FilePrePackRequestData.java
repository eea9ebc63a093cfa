package com.zenrivio.protocol.request.file;

import java.util.List;

public class FilePrePackRequestData {
    private List<String> packFileData;

    public List<String> getPackFileData() {
        return packFileData;
    }
}
