package cache;

import com.zenrivio.anydroid.bean.AudioBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide audio list grouped by album id.
 */
public class AudioCache {
    private static final AudioCache instance = new AudioCache();

    private Map<String, List<AudioBean>> albums = new HashMap<>();

    public static AudioCache getInstance() {
        return instance;
    }

    /**
     * The cached tracks of the album; an empty list (never null) when nothing is cached for it.
     */
    public List<AudioBean> getAlbumAudios(String albumId) {
        List<AudioBean> audios = albums.get(albumId);
        return audios == null ? new ArrayList<>() : audios;
    }

    public void putAlbums(Map<String, List<AudioBean>> albums) {
        this.albums = albums;
    }

    public void clear() {
        albums = new HashMap<>();
    }
}
