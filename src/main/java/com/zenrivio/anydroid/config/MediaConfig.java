/*
 * Process-wide holder for screen size and a bucket-id to album-folder map, created lazily as a
 * singleton.
 */
package com.zenrivio.anydroid.config;

import com.zenrivio.anydroid.model.media.photo.PhotoModel;

import java.util.HashMap;
import java.util.Map;

public class MediaConfig {
    private static volatile MediaConfig instance;
    private int screenWidth;
    private int screenHeight;

    private Map<String, String> bucketMap = new HashMap<>();

    public static MediaConfig getInstance() {
        if (instance == null) {
            // Double-checked creation locks on ServerConfig.class, the same monitor PackConfig
            // uses.
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new MediaConfig();
                }
            }
        }
        return instance;
    }

    private MediaConfig() {
    }

    /**
     * The first path stored for a bucket wins; later puts with the same id are ignored.
     */
    public void put(String bucketId, String path) {
        if (!bucketMap.containsKey(bucketId)) {
            bucketMap.put(bucketId, path);
        }

    }

    /**
     * On a miss it runs PhotoModel.albumList() and checks the map once more, returning null if the
     * id is still absent.
     */
    public String getAlbumFolder(String bucketId) {
        if (bucketMap.containsKey(bucketId)) {
            return bucketMap.get(bucketId);
        } else {
            PhotoModel photoModel = new PhotoModel();
            photoModel.albumList();
            if (bucketMap.containsKey(bucketId)) {
                return bucketMap.get(bucketId);
            }
        }
        return null;
    }


    /**
     * Width and height stay 0 until set.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
