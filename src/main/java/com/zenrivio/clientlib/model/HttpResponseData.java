package com.zenrivio.clientlib.model;

import java.util.Map;

public class HttpResponseData {
    private String body;
    private int code;
    private Map<String, String> respHeaders;

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRespHeaders(Map<String, String> respHeaders) {
        this.respHeaders = respHeaders;
    }
}
