/*
 * Describes one storage volume as plain mutable data: free size, total size, a text description,
 * the kind of storage and its root path. Setters store values as given, with no check that
 * available stays at or below totalSize.
 */
package com.zenrivio.protocol.response.device;

public class StorageData {
    /**
     * Both sizes are longs that stay 0 until set; this class does not fix their unit.
     */
    private long available;
    private  long totalSize;
    private  String description;
    private  EnumStorageKind storageKind;
    private String rootPath;

    public long getAvailable() {
        return available;
    }

    public String getDescription() {
        return description;
    }

    public String getRootPath() {
        return rootPath;
    }

    public EnumStorageKind getStorageKind() {
        return storageKind;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setAvailable(long available) {
        this.available = available;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setStorageKind(EnumStorageKind storageKind) {
        this.storageKind = storageKind;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
