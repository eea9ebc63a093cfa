/*
 * Reports and clears three cache areas: the app's internal cache, its external cache and the
 * system download cache directory. The size is the sum of FileUtil.getFolderSize over all three,
 * with each part logged separately, and clearing deletes each folder through
 * FileUtil.deleteFolder.
 */
package com.zenrivio.anydroid.util;

import android.content.Context;
import android.os.Environment;

import com.zenrivio.anydroid.util.log.LogMessagerUtil;

public class CacheUtils {

    public static long getCacheSize(Context context){
        long cacheDir = FileUtil.getFolderSize(context.getCacheDir());
        long externalCacheDir = FileUtil.getFolderSize(context.getExternalCacheDir());
        long downloadCacheDirectory = FileUtil.getFolderSize(Environment.getDownloadCacheDirectory());
        LogMessagerUtil.info(CacheUtils.class, "getCacheDir="+cacheDir);
        LogMessagerUtil.info(CacheUtils.class, "getExternalCacheDir="+externalCacheDir);
        LogMessagerUtil.info(CacheUtils.class, "getDownloadCacheDirectory="+downloadCacheDirectory);
        return cacheDir+externalCacheDir + downloadCacheDirectory;
    }

    public static void clearCache(Context context){
        FileUtil.deleteFolder(context.getCacheDir().getAbsolutePath());
        // getExternalCacheDir() returns null when shared storage is not available, so the check
        // comes before getAbsolutePath is called on it.
        if(context.getExternalCacheDir() != null){
            FileUtil.deleteFolder(context.getExternalCacheDir().getAbsolutePath());
        }
        FileUtil.deleteFolder(Environment.getDownloadCacheDirectory().getAbsolutePath());
    }
}
