package com.zenrivio.protocol;

import com.zenrivio.protocol.request.transfer.GroupStateStrategy;
import com.zenrivio.protocol.taskenum.TaskEnum;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Progress of one transfer group (all files of one send or receive). The member states live in
 * groupStateStrategy, which derives taskEnum and the succeeded count.
 */
public class GroupProgressData {
    private int currentCount;
    private long currentSize;
    private String deviceId;
    private boolean directSuccess;
    private boolean failedHappend;
    private String fileName;
    private String groupId;
    private GroupStateStrategy groupStateStrategy = new GroupStateStrategy();
    private long modifyTime;
    private long speed;
    private long speedSampleSize;
    private long speedSampleTime;
    private String taskCategory;
    private TaskEnum taskEnum;
    private Set<String> thumbSet = new HashSet<>();
    private List<String> thumbnails;
    private long time;
    private long totalCount;
    private long totalSize;
    private ProgressDataType type;

    public int getCurrentCount() {
        return currentCount;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getSpeed() {
        return speed;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public TaskEnum getTaskEnum() {
        return taskEnum;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public long getTime() {
        return time;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public ProgressDataType getType() {
        return type;
    }

    public boolean isDirectSuccess() {
        return directSuccess;
    }

    public boolean isFailedHappend() {
        return failedHappend;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDirectSuccess(boolean directSuccess) {
        this.directSuccess = directSuccess;
    }

    public void setFailedHappend(boolean failedHappend) {
        this.failedHappend = failedHappend;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public void setTaskEnum(TaskEnum taskEnum) {
        this.taskEnum = taskEnum;
    }

    public void setThumbnails(List<String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setType(ProgressDataType type) {
        this.type = type;
    }

    /**
     * Recomputes speed (bytes per second) from the growth of currentSize since the last sample.
     * The first call only takes a sample; later calls update speed once at least a second has
     * passed.
     */
    public void updateSpeedCount() {
        long now = System.currentTimeMillis();
        if (speedSampleTime == 0) {
            speedSampleTime = now;
            speedSampleSize = currentSize;
            return;
        }
        long elapsed = now - speedSampleTime;
        if (elapsed >= 1000) {
            speed = (currentSize - speedSampleSize) * 1000 / elapsed;
            speedSampleTime = now;
            speedSampleSize = currentSize;
        }
    }

    public GroupStateStrategy getGroupStateStrategy() {
        return groupStateStrategy;
    }

    /**
     * Thumbnail urls already recorded for this group; thumbnails holds them in display order.
     */
    public Set<String> getThumbSet() {
        return thumbSet;
    }
}
