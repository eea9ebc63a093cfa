/*
 * Produces video thumbnails through a disk cache keyed by the video path. On a miss, a frame is
 * taken from the video, cropped and scaled to 168x168, written to the cache as bytes, then read
 * back, so any bitmap returned is decoded from cached data. Requests larger than 168 in either
 * dimension decode the cached image at full size; smaller ones decode a down-sampled copy.
 */
package com.zenrivio.anydroid.model.media.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

import app.util2.BitmapUtil;
import app.util2.FileUtils;

import cache.DiskCache;

import log.Logger;

public class VideoThunbnail {
    private static final int maxW = 168;
    private static final int maxH = 168;

    /**
     * Returns null on a cache miss; when a stream is found it is closed after decoding, even if
     * decoding throws.
     */
    private static Bitmap getBitmapFromDiskChache(String path, int w, int h) {
        InputStream is = DiskCache.getInstance().get(path);
        if (is != null) {
            try {
                if (w > maxW || h > maxH) {
                    return BitmapFactory.decodeStream(is);
                } else {
                    return BitmapUtil.decodeSampledStream(is, w, h);
                }
            } finally {
                FileUtils.closeQuietly(is);
            }
        }
        return null;
    }

    public static Bitmap getVideoThumbnail(String videoPath, int dw, int dh) {
        return getVideoThumbnail(videoPath, dw, dh, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static Bitmap getVideoThumbnail(String videoPath, int dw, int dh, int kind) {
        try {
            Bitmap bm = getBitmapFromDiskChache(videoPath, dw, dh);
            if (bm != null) {
                return bm;
            }
            // kind selects the platform thumbnail size; null means no frame could be extracted.
            bm = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            if (bm == null) {
                return null;
            }
            // OPTIONS_RECYCLE_INPUT recycles bm once the crop is made, so only bmf is used
            // afterwards.
            final Bitmap bmf = ThumbnailUtils.extractThumbnail(bm, maxW, maxH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // The writer returns false when writing to the cache fails.
            DiskCache.getInstance().put(videoPath, (final OutputStream out) -> {
                byte[] data = BitmapUtil.bitmapToBytes(bmf);
                try {
                    out.write(data, 0, data.length);
                } catch (Exception ex) {
                    return false;
                }
                return true;
            });

            bm = getBitmapFromDiskChache(videoPath, dw, dh);

            if (bm != null) {
                return bm;
            }
        } catch (Exception ex) {
            // Any exception is logged and ends in a null result.
            Logger.error(VideoThunbnail.class, ex.getMessage());
        }

        return null;
    }

    /**
     * Returns the 168x168 mini-kind thumbnail as bytes, or null when none could be made.
     */
    public byte[] getVideoThumbnail(String url) {
        byte[] data = null;
        Bitmap bitmap = getVideoThumbnail(url, 168, 168, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            data = BitmapUtil.bitmapToBytes(bitmap);
        }
        return data;
    }
}
