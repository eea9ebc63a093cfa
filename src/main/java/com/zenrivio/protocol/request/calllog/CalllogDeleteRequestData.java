package com.zenrivio.protocol.request.calllog;

import java.util.List;

public class CalllogDeleteRequestData {
    private List<CallLogDeleteItemRequestData> delCalllog;

    public List<CallLogDeleteItemRequestData> getDelCalllog() {
        return delCalllog;
    }
}
