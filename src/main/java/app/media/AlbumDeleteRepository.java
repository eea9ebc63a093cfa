package app.media;

import com.zenrivio.protocol.request.photo.PhotoDeleteAlbumRequestData;

import java.util.List;

/**
 * Every method does nothing: queries return null and deletes return false, so callers must treat a
 * null list as no data.
 */
public class AlbumDeleteRepository implements DataSource2<PhotoDeleteAlbumRequestData> {

    @Override
    public List<PhotoDeleteAlbumRequestData> queryFiltered(String offset, String limit, String albumId) {
        return null;
    }

    @Override
    public PhotoDeleteAlbumRequestData findOne(String columnName, String value) {
        return null;
    }

    @Override
    public boolean deleteById(String id) {
        return false;
    }

    @Override
    public List<PhotoDeleteAlbumRequestData> queryAll() {
        return null;
    }

    @Override
    public boolean deleteAll() {
        return false;
    }
}
