package loader;

/**
 * Number of items and their total size in bytes.
 */
public class AppStorageInfo {
    private long count;
    private long size;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
