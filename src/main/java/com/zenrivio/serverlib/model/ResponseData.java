/*
 * Carries one reply while it is assembled. Its status starts at CustomHttpCode.OK. Its payload is
 * either a JSON string or an InputStream, as marked by type. It also holds a MIME type, optional
 * extra headers, and an optional progress callback together with its data. createJson fills the
 * JSON case in one call and returns the same object, so the call can be chained.
 */
package com.zenrivio.serverlib.model;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ResponseData {
    private CustomHttpCode httpCode=CustomHttpCode.OK;
    private typeEnum type;
    private String jsonString;
    private InputStream inputStream;
    private ProgressData progressData;
    private Map<String, String> specificHeader;
    private String mimeType;
    private IConsumer<ProgressData> rspProgress;

    public CustomHttpCode getHttpCode() {
        return httpCode;
    }

    public typeEnum getType() {
        return type;
    }

    public String getJsonString() {
        return jsonString;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public Map<String, String> getSpecificHeader() {
        return specificHeader;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }

    public void setType(typeEnum type) {
        this.type = type;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }


    /**
     * Sets type, body and MIME type together. The MIME value is Mimetype's "json" entry,
     * "application/json;charset=UTF-8". Returning this lets new ResponseData().createJson(s)
     * produce the filled object in one expression.
     */
    public ResponseData createJson(String Json)
    {
        setType(typeEnum.JSONSTRING);
        setJsonString(Json);
        setMimeType(com.zenrivio.serverlib.model.Mimetype.getInstance().GetMimeType("json"));
        return this;
    }

    /**
     * Creates the header map on first use, so getSpecificHeader returns null until a header is
     * added. The first value for a key wins: addHeader("A","1") followed by addHeader("A","2")
     * keeps "1".
     */
    public void addHeader(String key, String value) {
        if (specificHeader == null)
            specificHeader = new HashMap<String, String>();
        if (!specificHeader.containsKey(key)) {
            specificHeader.put(key, value);
        }
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


    public IConsumer<ProgressData> getRspProgress() {
        return rspProgress;
    }

    /**
     * The callback and its ProgressData are set only as a pair. No setter assigns progressData on
     * its own.
     */
    public void setRspProgress(IConsumer<ProgressData> rspProgress,ProgressData progressData) {
        this.progressData=progressData;
        this.rspProgress = rspProgress;
    }
}
