package cache;

import com.zenrivio.anydroid.bean.OriginPhotoBean;
import com.zenrivio.anydroid.bean.ThumbnailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide image lists grouped by album id, and thumbnails by image id. Getters never return
 * null.
 */
public class ImageCacheManager {
    private static final ImageCacheManager instance = new ImageCacheManager();

    private Map<String, List<OriginPhotoBean>> albumImages = new HashMap<>();
    private Map<String, ThumbnailBean> thumbnailMap = new HashMap<>();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public List<OriginPhotoBean> getAlbumImages(String albumId) {
        List<OriginPhotoBean> images = albumImages.get(albumId);
        return images == null ? new ArrayList<>() : images;
    }

    public void setAlbumImages(Map<String, List<OriginPhotoBean>> albumImages) {
        this.albumImages = albumImages;
    }

    public Map<String, ThumbnailBean> getThumbnailMap() {
        return thumbnailMap;
    }

    public void setThumbnailMap(Map<String, ThumbnailBean> thumbnailMap) {
        this.thumbnailMap = thumbnailMap;
    }
}
