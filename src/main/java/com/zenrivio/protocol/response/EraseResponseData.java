package com.zenrivio.protocol.response;

public class EraseResponseData {
    private String result;
    private String type;

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }
}
