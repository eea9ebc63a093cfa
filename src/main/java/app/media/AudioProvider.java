package app.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.AudioBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.AudioCache;
import log.Logger;

public class AudioProvider implements DataSource2<AudioBean>, FileAcceptor {
    private static final String TAG = AudioProvider.class.getName();

    private boolean deleteAll2() {
        try {
            ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
            int result = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
            return result > 0;
        } catch (Exception e) {
            Logger.d(TAG, "delete all audio records ex:" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean accepts(String path) {
        try {
            ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
            int result = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path, null);
            return result > 0;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public List queryPage(String page, String pageSize, String classId, long totalSize) {
        return ProviderUtils.emptyPage(this, page, pageSize, classId, totalSize);
    }

    @Override
    public boolean deleteById(String id) {
        try {
            ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
            int result = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{id});
            return result > 0;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public List<AudioBean> queryAll() {
        List<AudioBean> audios = null;
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "_data", "album_id", "artist",}, null,
                    null, null);
            audios = AudioBean.cursorToSimpleAudioBean(cursor);
        } catch (Exception e) {
            Logger.e(TAG, "Query audio:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audios;
    }


    @Override
    public List<AudioBean> queryFiltered(String page, String pageSize, String classId) {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        int currentPage = Integer.parseInt(page);
        int currentPageSize = Integer.parseInt(pageSize);
        int offset = currentPage + currentPageSize;

        List<AudioBean> audios = AudioCache.getInstance().getAlbumAudios(classId);

        if (audios.size() == 0) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "album_id", "_size",
                                "date_added", "duration", "_data", "date_added",
                                "artist", "title", "album"}, null,
                        null, null);
                audios = AudioBean.cursorToAudioBean(cursor);
            } catch (Exception e) {
                Logger.e(TAG, "Query audio:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Nothing cached yet: group all audio by album (the folder holding the file, as the
            // album list names it) and cache it
            Map<String, List<AudioBean>> map = new HashMap<>();
            if (audios.size() > 0) {
                for (int i = 0; i < audios.size(); i++) {
                    String key = new File(audios.get(i).getUrl()).getParent();
                    if (!map.containsKey(key)) {
                        map.put(key, new ArrayList<AudioBean>());
                    }
                    map.get(key).add(audios.get(i));
                }
                AudioCache.getInstance().putAlbums(map);

                if (!TextUtils.isEmpty(classId)) {
                    audios = map.containsKey(classId) ? map.get(classId) : new ArrayList<AudioBean>();
                }
            }
        }

        if (audios.size() <= offset) {
            if (audios.size() < currentPage) {
                return new ArrayList<>();
            }
            offset = audios.size();
        }
        return audios.subList(currentPage, offset);
    }

    @Override
    public long[] getCount() {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        long[] result = {0, 0};
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"count(_id)", "sum(_size)"}, null, null, null);
            if (cursor == null)
                return new long[]{0, 0};
            if (cursor.moveToFirst()) {
                result[0] = cursor.getLong(0);
                result[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public boolean deleteAll() {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null,
                null, null);
        if (cursor == null) {
            return true;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception ex) {
                        Logger.d(TAG, "delete item audio ex:" + ex.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.d(TAG, "delete all audio ex:" + ex.getMessage());
        } finally {
            cursor.close();
        }
        return deleteAll2();
    }

    @Override
    public AudioBean findOne(String key, String value) {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        AudioBean audioBean = null;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "album_id", "_size",
                            "date_added", "duration", "_data", "date_added",
                            "artist", "title", "album"}, key + " = ?",
                    new String[]{value}, null);
            if (cursor != null && cursor.moveToFirst()) {
                audioBean = AudioBean.getAudioBean(cursor);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Qurey by property:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioBean;
    }
}
