/*
 * Produces album cover art for audio tracks in two ways. By file path, it reads the embedded
 * picture with MediaMetadataRetriever and caches it in DiskCache under that path. By song and
 * album id, it reads from the media store album-art content URIs. It also builds and parses the
 * base64 JSON token, an AudioThumbnaiMetadata holding audio and album ids, that folder listings
 * hand out and previews send back.
 */
package com.zenrivio.anydroid.model.media.audio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.MainApplication;

import cache.DiskCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import app.util2.Base64Helper;
import app.util2.BitmapUtil;

import log.Logger;

public class AudioThumbnail {
    /**
     * Used only by getArtwork for sampling; the path-based getAudioThumbnail takes its own size
     * arguments. The no-argument constructor leaves both at 0.
     */
    private int reqWidth;
    private int reqHeight;
    private Gson gson = new Gson();

    public AudioThumbnail(int reqWidth, int reqHeight) {
        this.reqHeight = reqHeight;
        this.reqWidth = reqWidth;
    }

    public AudioThumbnail() {
    }

    /**
     * 根据文件路径获取bitmap
     */

    public Bitmap getAudioThumbnail(String filePath, int reqWidth, int reqHeight) {
        // The file path is the cache key, so a hit skips MediaMetadataRetriever entirely.
        Bitmap bitmapFromDiskChache = getBitmapFromDiskChache(filePath, reqWidth, reqHeight);
        if (bitmapFromDiskChache != null) {
            return bitmapFromDiskChache;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            // A file without embedded art gives null here; the exception from data.length is
            // caught below, and the method returns null.
            byte[] data = mmr.getEmbeddedPicture();
            bitmapFromDiskChache = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Scales to exactly the requested size, so the aspect ratio is not kept.
            bitmapFromDiskChache = Bitmap.createScaledBitmap(bitmapFromDiskChache, reqWidth, reqHeight, true);
            Bitmap finalBitmapFromDiskChache1 = bitmapFromDiskChache;
            // Stores the encoded bytes of the scaled bitmap, which later hits decode through
            // getBitmapFromDiskChache.
            DiskCache.getInstance().put(filePath, outputStream -> {
                byte[] bytes = BitmapUtil.bitmapToBytes(finalBitmapFromDiskChache1);
                try {
                    outputStream.write(bytes, 0, bytes.length);
                } catch (Exception e) {
                    Logger.warn(getClass(), "缩略图缓存失败");
                }
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmapFromDiskChache;
    }

    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    // 获取专辑封面的Bitmap对象
    private Bitmap getArtwork(Context context, long song_id, long album_id) {

        // A negative album id falls back to the per-song art URI when the song id is valid. If
        // both ids are negative it returns null, so getArtworkFromFile's exception is never
        // reached from here.
        if (album_id < 0) {
            if (song_id >= 0) {
                return getArtworkFromFile(context, song_id, -1);
            }
            return null;
        }

        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            InputStream in = null;
            Cursor cursor = null;
            try {
                cursor = res.query(uri, null, null, null, null);
                // Checks through a query that an art row exists before opening the stream; an
                // empty cursor gives null.
                if (cursor != null && cursor.moveToFirst()) {
                    in = res.openInputStream(uri);
                } else {
                    return null;
                }
                if (in == null) {
                    return null;
                }
                return BitmapUtil.decodeSampledStream(in, reqWidth, reqHeight);
            } catch (FileNotFoundException ex) {
                Logger.d("Get bitmap from stream", "ex:" + ex.toString());
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    // 获取专辑封面位图对象
    private Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        // Its only caller passes albumid -1, so from there only the per-song URI branch runs. It
        // samples at a fixed 120x120 whatever the fields say, and it returns null when no
        // descriptor is opened or the art file is not found.
        Bitmap bm = null;

        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    return BitmapUtil.decodeSampledDescriptor(pfd, 120, 120);
                }
            } else {
                //ContentUris.withAppendedId：给Uri附件id，返回Uri对象
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                if (uri != null) {
                    //ContentResolver.openFileDescriptor: 将这个Uri所指向的内容打开,并返回一个ParcelFileDescriptor.
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        return BitmapUtil.decodeSampledDescriptor(pfd, 120, 120);
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Ex:");
            stringBuilder.append(ex.toString());
        }
        return bm;
    }

    /** * 从磁盘缓存中获取专辑封面图片 */
    private static Bitmap getBitmapFromDiskChache(String key, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        InputStream diskCache = DiskCache.getInstance().get(key);
        if (diskCache != null) {
            bitmap = BitmapUtil.decodeSampledStream(diskCache, reqWidth, reqHeight);
        }
        return bitmap;
    }


    public AudioThumbnaiMetadata getAudioThumbnaiMetadata(String targetPath) {
        // Takes a token made by getBase64ThumbnailUrl. An empty decode gives null, while text that
        // is not valid JSON makes Gson throw.
        String decodePath = Base64Helper.decodeBase64(targetPath);
        if (TextUtils.isEmpty(decodePath)) {
            return null;
        }
        Type type = new TypeToken<AudioThumbnaiMetadata>() {
        }.getType();
        return gson.fromJson(decodePath, type);
    }

    /**
     * 通过歌曲id和专辑id获取专辑图片缩略图
     *
     * @param audioId   歌曲id
     * @param albumdId  专辑id
     * @return 专辑封面位图
     */
    public Bitmap getAudioThumbnail(String audioId,String albumdId) {
        // Both ids must be numeric strings, or Long.parseLong throws NumberFormatException.
        long audio_id = Long.parseLong(audioId);
        return getArtwork(MainApplication.getAppContext(), audio_id, Long.parseLong(albumdId));
    }

    /**
     * Returns null when there is no cover art or the bitmap cannot be converted to bytes.
     */
    public byte[] getAudioThumbnailBytes(String audioId,String albumId) {
        long audio_id = Long.parseLong(audioId);
        Bitmap bitmap = getArtwork(MainApplication.getAppContext(), audio_id, Long.parseLong(albumId));
        byte[] bitmapBytes = null;
        if (bitmap != null) {
            try {
                bitmapBytes = BitmapUtil.bitmapToBytes(bitmap);
            } catch (Exception e) {
                Logger.d("Artwork", "ex:" + e.toString());
            }
            return bitmapBytes;
        }else {
            return null;
        }
    }

    /**
     * The reverse of getAudioThumbnaiMetadata: the first argument is stored as the audio id and
     * the second as the album id, then serialized to JSON and base64-encoded.
     */
    public String getBase64ThumbnailUrl(String id, String audioId) {
        AudioThumbnaiMetadata audioThumbnaiMetadata = new AudioThumbnaiMetadata();
        audioThumbnaiMetadata.setAudioId(id);
        audioThumbnaiMetadata.setAlbumId(audioId);
        String audioThumbnaiMetadataJsonString = gson.toJson(audioThumbnaiMetadata);
        return Base64Helper.encodeBase64(audioThumbnaiMetadataJsonString.getBytes());
    }
}
