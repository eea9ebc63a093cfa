/*
 * A singleton string cache holds values under caller-chosen keys, plus a stored page count and
 * page size. On a miss, find runs the photo album list load and retries the lookup, returning null
 * if the key is still absent. cacheIfAbsent keeps the first value for each key. Creation locks on
 * AppNetwork's class object.
 */
package app.session;

import com.zenrivio.anydroid.model.media.photo.PhotoModel;

import java.util.HashMap;
import java.util.Map;

public class PageCache {

    private static volatile PageCache instance;
    private Map<String, String> values = new HashMap<>();
    private int pageCount;
    private int pageSize;

    private PageCache() {

    }

    public static PageCache getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new PageCache();
                }
            }
        }
        return instance;
    }

    public String find(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        } else {
            // Load the album list once, then look the key up again
            new PhotoModel().albumList();
            if (values.containsKey(key)) {
                return values.get(key);
            } else {
                return null;
            }
        }
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Later values for an existing key are ignored, even when the stored value is null, since
     * containsKey is true for it.
     */
    public void cacheIfAbsent(String key, String value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
