package com.zenrivio.clientlib.model;

import java.util.Map;

public class HttpRequestData {
    private String body;
    private byte[] bytesBody;
    private int chunkSize;
    private long fileSize;
    private Map<String, String> headers;
    private String id;
    private String method;
    private Map<String, String> paramsBody;
    private String token;
    private String url;

    public String getBody() {
        return body;
    }

    public byte[] getBytesBody() {
        return bytesBody;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParamsBody() {
        return paramsBody;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBytesBody(byte[] bytesBody) {
        this.bytesBody = bytesBody;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParamsBody(Map<String, String> paramsBody) {
        this.paramsBody = paramsBody;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
