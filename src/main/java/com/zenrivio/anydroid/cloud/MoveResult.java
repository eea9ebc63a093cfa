package com.zenrivio.anydroid.cloud;

import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;

import java.util.List;

/** How many items a move asked for, how many moved, and which. */
public class MoveResult {
    private int requestCount;
    private int successCount;
    private List<FileMetaViewData> fileMetaList;

    public int getRequestCount() { return requestCount; }
    public void setRequestCount(int requestCount) { this.requestCount = requestCount; }
    public int getSuccessCount() { return successCount; }
    public void setSuccessCount(int successCount) { this.successCount = successCount; }
    public List<FileMetaViewData> getFileMetaList() { return fileMetaList; }
    public void setFileMetaList(List<FileMetaViewData> fileMetaList) { this.fileMetaList = fileMetaList; }
}
