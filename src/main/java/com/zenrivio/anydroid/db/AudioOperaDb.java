package com.zenrivio.anydroid.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.AudioBean;
import cache.AudioCache;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioOperaDb implements IOperaDb<AudioBean>, ISqliteDbDel {
    private final static String TAG = AudioOperaDb.class.getName();
    @Override
    public List<AudioBean> queryAll() {
        List<AudioBean> result = null;
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST
            },
                    null,
                    null,
                    null);

            result =AudioBean.cursorToSimpleAudioBean(cursor);

        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Query audio:" + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public List<AudioBean> pageQurery(String start, String pageSize, String other) {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;

        int intStart = Integer.parseInt(start);
        int intEnd = intStart + Integer.parseInt(pageSize);

        List<AudioBean> result = AudioCache.getInstance().getAlbumAudios(other);
        if (result.size() == 0) {
            try {
                cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Video.Media.ARTIST,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ALBUM
                        },
                        null,
                        null,
                        null);


                result =AudioBean.cursorToAudioBean(cursor);
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "Query audio:" + ex.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }

            // group by album id and cache the groups
            Map<String, List<AudioBean>> stringListMap = new HashMap<>();
            if (result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {

                    String key = result.get(i).getAlbumId();
                    if (!stringListMap.containsKey(key)) {
                        stringListMap.put(key, new ArrayList<AudioBean>());
                    }
                    stringListMap.get(key).add(result.get(i));
                }
                AudioCache.getInstance().putAlbums(stringListMap);
                if (!TextUtils.isEmpty(other))
                    result = stringListMap.containsKey(other) ? stringListMap.get(other) : new ArrayList<AudioBean>();
            }


        }

        if (result.size() > intEnd) {
            result = result.subList(intStart, intEnd);
        } else if (result.size() >= intStart) {
            result = result.subList(intStart, result.size());
        } else {
            result = new ArrayList<AudioBean>();
        }
        return result;
    }

    @Override
    public AudioBean qurery(String property, String value) {
        AudioBean result = null;
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Video.Media.ARTIST,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ALBUM
                    },
                    property + " = ?",
                    new String[]{value},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                result =AudioBean.getAudioBean(cursor);
            }

        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Qurey by property:" + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    @Override
    public boolean delete(String id) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            int r = cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + "=?",
                    new String[]{id});
            if (r > 0) return true;

        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public boolean erase() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media.DATA
        }, null, null, null);
        if (cursor == null) {
            return true;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                    } catch (Exception ex) {
                        LogMessagerUtil.logDebug(TAG, "delete item audio ex:" + ex.getMessage());
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete all audio ex:" + ex.getMessage());
        } finally {
            cursor.close();
        }
        return deleteAllRecords();

    }

    @Override
    public long[] getCount() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor c = null;

        long[] result = new long[2];
        try {
            c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                    "count(" + MediaStore.Audio.Media._ID + ")",
                    "sum(" + MediaStore.Audio.Media.SIZE + ")"
            }, null, null, null);
            if (c == null) return new long[]{0, 0};
            if (c.moveToFirst()) {
                result[0] = c.getLong(0);
                result[1] = c.getLong(1);
            }
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    private boolean deleteAllRecords() {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            int r = cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null);
            if (r > 0) return true;

        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete all audio records ex:" + ex.getMessage());
        }
        return false;
    }

    @Override
    public boolean deleteMultipleConditions(String multipleConditions) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            int r = cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    multipleConditions,
                    null);
            if (r > 0) return true;

        } catch (Exception ex) {
        }
        return false;
    }
}
