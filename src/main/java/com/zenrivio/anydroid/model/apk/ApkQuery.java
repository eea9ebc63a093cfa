/*
 * Reads app information from the system PackageManager. It lists installed user apps as
 * AppMetaData, finds this app's own entry, matches an app by its APK path inside a URL, fills in
 * package details for APK files on disk, and turns app or APK icons into bitmaps or encoded bytes.
 * Icon bitmaps come from drawableToBitmap, and bytes then come from BitmapUtil.bitmapToBytes. The
 * installed-package lookups query PackageManager afresh on each call, using the application
 * context from MainApplication, and keep no state between calls.
 */
package com.zenrivio.anydroid.model.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.UrlUtils;

import log.Logger;

public class ApkQuery {

    private static final String TAG = ApkQuery.class.getName();

    /**
     * Fills package name, version and a thumbnail URL into one disk APK entry whose file id is its
     * path, for example "/sdcard/x.apk?filetype=diskapk". An archive that cannot be parsed leaves
     * the entry unchanged, and exceptions are only logged.
     */
    private void analyseDiskApk(FileMetaData diskApkMetaData) {
        String apkFileUrl = diskApkMetaData.getFileId();
        PackageManager packageManager;
        getApkIcon(apkFileUrl);
        try {
            Context context = MainApplication.getContext();
            packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFileUrl, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                diskApkMetaData.setPackageName(packageInfo.packageName);
                diskApkMetaData.setVersion(packageInfo.versionName);
                String thumbnailUrl = apkFileUrl + "?filetype=diskapk";
                diskApkMetaData.setThumbnailUrl(thumbnailUrl);
            }
        } catch (Exception ex) {
            String msg = ex.getMessage();
            Logger.e(TAG, "get apk detail info ex:" + msg);
        }
    }

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size, or at 1x1 when either dimension is zero or negative,
     * as for a color drawable that reports -1.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or a drawable with empty bounds paints nothing; here
        // they span the whole canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Size in bytes of the installed APK at publicSourceDir; an unknown package throws
     * NameNotFoundException, which both callers catch.
     */
    private static long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        File file = new File(applicationInfo.publicSourceDir);
        return file.length();
    }

    /**
     * A null list is ignored; each entry is updated in place.
     */
    public void analyseDiskApk(List<FileMetaData> apkFiles) {
        if (apkFiles != null) {
            for (FileMetaData diskApkMetaData : apkFiles) {
                analyseDiskApk(diskApkMetaData);
            }
        }
    }

    /**
     * Null when the archive cannot be parsed or when loading its icon ran out of memory; otherwise
     * the icon encoded by BitmapUtil.
     */
    public byte[] getApkIcon(String apkPath) {
        Drawable drawable = getApkIconDrawable(apkPath);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        return BitmapUtil.bitmapToBytes(bitmap);
    }

    /**
     * Same as getApkIcon but returns the bitmap without encoding it.
     */
    public Bitmap getApkIconBitmap(String apkPath) {
        Drawable drawable = getApkIconDrawable(apkPath);
        if (drawable == null) {
            return null;
        }
        return drawableToBitmap(drawable);
    }

    /**
     * loadIcon reads resources through the ApplicationInfo source paths, so both are pointed at
     * the archive first; an OutOfMemoryError while loading is logged and turns into null.
     */
    public Drawable getApkIconDrawable(String sourceDir) {
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(sourceDir,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = sourceDir;
            appInfo.publicSourceDir = sourceDir;
            try {
                return appInfo.loadIcon(packageManager);
            } catch (OutOfMemoryError e) {
                Logger.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * Returns metadata for this app's own package, stopping at the first match. It returns null
     * when the package query throws or when no matching package has a versionName. Unlike list, it
     * sets no flag and keeps the entry even if it is a system app.
     */
    public AppMetaData getMe() {
        List<AppMetaData> list = new ArrayList<>();
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos;
        try {
            packageInfos = packageManager.getInstalledPackages(0);
        } catch (Exception ex) {
            String msg = ex.getMessage();
            Logger.e(TAG, "query apk list ex:" + msg);
            return null;
        }

        AppMetaData appMetaData = null;
        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.versionName == null) {
                continue;
            }
            String packageNameStr = packageInfo.packageName;
            if (!packageNameStr.equals("com.zenrivio.anydroid")) {
                continue;
            }
            String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            appMetaData = new AppMetaData();
            appMetaData.setPackageName(packageInfo.packageName);
            appMetaData.setName(name);
            appMetaData.setVersionName(packageInfo.versionName);
            appMetaData.setVersionCod(packageInfo.versionCode);
            String apkFileUrl = packageInfo.applicationInfo.sourceDir;
            appMetaData.setUrl(apkFileUrl);
            String encoderUrl = UrlUtils.encodeUrl(apkFileUrl);
            String downloadUrl = encoderUrl + "?category=download";
            appMetaData.setDownloadUrl(downloadUrl);
            String thumbnailUrl = packageInfo.packageName + "?filetype=apk";
            appMetaData.setThumbnailUrl(thumbnailUrl);
            long size = 0;
            try {
                size = getApkSize(MainApplication.getContext(), packageNameStr);
                appMetaData.setSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(appMetaData);
            break;
        }
        return appMetaData;
    }

    /**
     * Returns the first user app from list whose APK path occurs in urlStr, for example
     * "/data/app/x/base.apk?category=download" matches an app with url "/data/app/x/base.apk".
     * This app and system apps never match, because list leaves them out.
     */
    public AppMetaData getShareApp(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        List<AppMetaData> apps = list();
        if (apps != null) {
            for (AppMetaData app : apps) {
                if (urlStr.contains(app.getUrl())) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * Keeps every installed package except this app, those with a null versionName and those
     * flagged as system apps; returns null if the package query throws.
     */
    public List<AppMetaData> list() {
        List<AppMetaData> list = new ArrayList<>();
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos;
        try {
            packageInfos = packageManager.getInstalledPackages(0);
        } catch (Exception ex) {
            String msg = ex.getMessage();
            Logger.e(TAG, "query apk list ex:" + msg);
            return null;
        }

        for (PackageInfo packageInfo : packageInfos) {
            if (packageInfo.versionName == null) {
                continue;
            }
            String packageNameStr = packageInfo.packageName;
            if (packageNameStr.equals("com.zenrivio.anydroid")) {
                continue;
            }
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            int flags = applicationInfo.flags;
            // FLAG_SYSTEM is a static constant read through the instance; a non-zero result marks
            // a system app, so every kept entry stores 0 via setFlage.
            int appFg = flags & applicationInfo.FLAG_SYSTEM;
            if (appFg != 0) {
                continue;
            }
            String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            AppMetaData appMetaData = new AppMetaData();
            appMetaData.setPackageName(packageInfo.packageName);
            appMetaData.setName(name);
            appMetaData.setVersionName(packageInfo.versionName);
            appMetaData.setVersionCod(packageInfo.versionCode);
            // The download URL is the encoded APK path plus "?category=download", and the
            // thumbnail URL is the package name plus "?filetype=apk", for example
            // "com.foo?filetype=apk".
            String apkFileUrl = packageInfo.applicationInfo.sourceDir;
            appMetaData.setUrl(apkFileUrl);
            String encoderUrl = UrlUtils.encodeUrl(apkFileUrl);
            String downloadUrl = encoderUrl + "?category=download";
            appMetaData.setDownloadUrl(downloadUrl);
            appMetaData.setFlage(appFg);
            String thumbnailUrl = packageInfo.packageName + "?filetype=apk";
            appMetaData.setThumbnailUrl(thumbnailUrl);
            // If the size lookup throws, the stack trace is printed and size stays unset.
            long size = 0;
            try {
                size = getApkSize(MainApplication.getContext(), packageNameStr);
                appMetaData.setSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(appMetaData);
        }
        return list;
    }

    /**
     * Scans installed packages for an exact name match and returns the encoded icon of the first
     * match. A failed package query counts as an empty list, so the result is null rather than an
     * exception. Packages with a null versionName are skipped even if the name matches.
     */
    public synchronized byte[] queryAppIcon(String name) {
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos;
        try {
            packageInfos = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
            packageInfos = new ArrayList<>();
        }
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.versionName == null) {
                continue;
            }
            if (packageInfo.packageName.equals(name)) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                Bitmap bitmap = drawableToBitmap(applicationInfo.loadIcon(packageManager));
                if (bitmap != null) {
                    return BitmapUtil.bitmapToBytes(bitmap);
                }
            }
        }
        return null;
    }
}
