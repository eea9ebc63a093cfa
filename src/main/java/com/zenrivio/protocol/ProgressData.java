/*
 * Records the progress of one transfer item as a mutable bean: file category, path and name, size
 * counters, a time string, type and task state, ids for the item, group, session, member and
 * device, plus selection, ignore and history flags. Callers fill it through setters and read it
 * back. The only behaviour is equality: records with the same non-null memberId count as the same
 * item, so a newer event can find and replace the entry of an earlier one in a list or hash-based
 * collection.
 */
package com.zenrivio.protocol;

import com.zenrivio.protocol.taskenum.TaskEnum;

public class ProgressData {

    private String category;
    private String path;
    private String fileName;
    private boolean changeFileName;
    /**
     * currentSize and contentLength are plain longs with no check that one stays within the other;
     * both read 0 until set.
     */
    private long currentSize;
    private long contentLength;
    private long dSize;
    private String time;
    private ProgressDataType type;
    private String id;
    private String groupId;


    private SendBean sendBean;

    /**
     * A primitive long, so an unset session reads as 0 rather than null.
     */
    private long sessionId;


    private String thumbUrl;
    private Data data;

    /**
     * Held as a bare Object, so a reader must cast it back to whatever type was stored.
     */
    private Object call;

    /**
     * select, ignore and changeFileName all default to false.
     */
    private boolean select;
    private String from;

    private boolean ignore;

    private String memberId;
    private String deviceId;

    /**
     * Null until set, so a record can exist with no task state.
     */
    private TaskEnum taskEnum;


    /**
     * History saving is on by default; only setSaveHistroy(false) turns it off.
     */
    private boolean saveHistroy = true;


    public Object getCall() {
        return call;
    }

    public String getCategory() {
        return category;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public Data getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFrom() {
        return from;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getPath() {
        return path;
    }

    public SendBean getSendBean() {
        return sendBean;
    }

    public long getSessionId() {
        return sessionId;
    }


    public TaskEnum getTaskEnum() {
        return taskEnum;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTime() {
        return time;
    }

    public ProgressDataType getType() {
        return type;
    }

    public long getdSize() {
        return dSize;
    }


    public boolean isChangeFileName() {
        return changeFileName;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public boolean isSaveHistroy() {
        return saveHistroy;
    }

    public boolean isSelect() {
        return select;
    }

    public void setCall(Object call) {
        this.call = call;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChangeFileName(boolean changeFileName) {
        this.changeFileName = changeFileName;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }


    public void setPath(String path) {
        this.path = path;
    }

    public void setSaveHistroy(boolean saveHistroy) {
        this.saveHistroy = saveHistroy;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSendBean(SendBean sendBean) {
        this.sendBean = sendBean;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }


    public void setTaskEnum(TaskEnum taskEnum) {
        this.taskEnum = taskEnum;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(ProgressDataType type) {
        this.type = type;
    }

    public void setdSize(long dSize) {
        this.dSize = dSize;
    }

    /**
     * Two records with the same non-null memberId are the same transfer item, so a list lookup
     * (indexOf) finds the row of an earlier event for that item. Without a memberId only the same
     * object matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProgressData)) return false;
        return memberId != null && memberId.equals(((ProgressData) o).memberId);
    }

    @Override
    public int hashCode() {
        // This matches equals: records that share a memberId share its hash, and records without
        // one use their identity hash. Set memberId before storing a record in a hash-based
        // collection, because changing it afterwards changes the hash.
        return memberId != null ? memberId.hashCode() : System.identityHashCode(this);
    }

}
