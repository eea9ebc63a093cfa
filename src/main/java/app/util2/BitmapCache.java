/*
 * Keeps decoded bitmaps in one process-wide in-memory cache. getOrLoad hashes the source string
 * into an MD5 hex key and returns the cached bitmap for that key. On a miss it calls the supplied
 * loader and caches any non-null result. LruCache bounds the total size in KB and evicts the least
 * recently used entries once the budget is passed. The single instance is created lazily by
 * getInstance.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import app.session.AppNetwork;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapCache {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * built cache.
     */
    private static volatile BitmapCache instance;

    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        Context context = MainApplication.getAppContext();
        initCache(context);
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            // The lock is taken only while the instance is still null, and the second null check
            // stops two threads that both passed the first check from each building a cache.
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private void initCache(Context context) {
        // Sizes are in KB: one eighth of the app's heap limit. For example, a 1,048,576 KB heap
        // gives 131,072 KB.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        int maxSize = (int) maxMemory / 8;
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Cost is counted in KB to match the KB budget. For example, a 1080 by 1080
                // ARGB_8888 bitmap has 4320 row bytes × 1080 rows = 4,665,600 bytes, which counts
                // as 4556 KB. Integer division makes a bitmap under 1 KB count as 0.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    public static long getAvailableMemory(Context context) {
        // availMem is the free memory of the whole system in bytes, not this app's heap.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * Gives a 32-character lowercase hex key from the MD5 digest; if MD5 is not available, the
     * decimal String.hashCode of the source is used instead.
     */
    private String md5Key(String src) {//生成MD5
        String key = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src.getBytes());
            key = toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            key = String.valueOf(src.hashCode());
        }
        return key;
    }

    private String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int len = data.length;
        String stmp = "";
        for (int n = 0; n < len; n++) {
            // Masking with 0xFF turns negative bytes into 0–255, and one-digit values get a
            // leading zero, so 0x0A becomes "0a" and every byte gives exactly two characters.
            stmp = Integer.toHexString(data[n] & 0XFF);
            if (stmp.length() == 1) {
                sb.append('0');
            }
            sb.append(stmp);
        }
        return sb.toString();
    }

    private Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    private void putBitmap(String key, Bitmap bitmap) {
        // An existing entry is never replaced. The get call also marks that entry as recently
        // used.
        if (getBitmap(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getOrLoad(String src, IFunction<String,Bitmap>f) {
        // A null or empty source returns null without calling the loader.
        if(TextUtils.isEmpty(src))return null;
        String key = md5Key(src);
        Bitmap bitmap = getBitmap(key);
        if(bitmap!=null)return bitmap;
        bitmap = f.apply(src);
        // A null result from the loader is not cached, so the next request for the same source
        // calls the loader again.
        if(bitmap==null)return bitmap;
        putBitmap(key,bitmap);
        return bitmap;
    }
}
