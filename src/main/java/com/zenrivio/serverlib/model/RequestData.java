package com.zenrivio.serverlib.model;

import com.zenrivio.protocol.ProgressData;
import java.io.InputStream;
import java.util.Map;

/**
 * One parsed HTTP request as ParseRequest fills it: query/form parameters, headers, the JSON
 * body (postData), an uploaded file stream, and cross_domin for an OPTIONS request.
 * httpCode stays null unless parsing sets it (FORBIDDEN when the user cancelled an upload).
 */
public class RequestData {
    private String cacheSrc;
    private boolean cross_domin;
    private Map<String, String> headers;
    private CustomHttpCode httpCode;
    private InputStream inputStream;
    private String json;
    private Map<String, String> parameters;
    private ProgressData progressData;

    public boolean getCross_domin() {
        return cross_domin;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public CustomHttpCode getHttpCode() {
        return httpCode;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getJson() {
        return json;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setCacheSrc(String cacheSrc) {
        this.cacheSrc = cacheSrc;
    }

    public void setCross_domin(boolean cross_domin) {
        this.cross_domin = cross_domin;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }
}
