/*
 * Builds the storage part of the device-info reply: one entry for internal data storage plus one
 * per volume, each with total and free bytes from StatFs. On API 24 and later, volume paths come
 * from StorageManager.getStorageVolumes with a reflected getPathFile. Otherwise, or after any
 * failure, they come from the reflected getVolumePaths, and as a last resort from the primary
 * external storage directory. getSdcardList classifies each volume against the primary external
 * path and records a secondary volume's path through RecordUtil.
 */
package com.zenrivio.anydroid.model.device;

import a_vcard.android.text.TextUtils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.protocol.response.device.EnumStorageKind;
import com.zenrivio.protocol.response.device.StorageData;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import log.Logger;

public class DeviceStorage {
    private final static String TAG = DeviceStorage.class.getName();

    /**
     * 获取可用空间大小
     *
     * @param path
     */
    private long getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        // Block size and count are widened to long before multiplying, so large volumes do not
        // overflow int; e.g. 1,000,000 free blocks of 4,096 bytes give 4,096,000,000 bytes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取sd卡路径信息(获取的是由分区的设备)
     */
    private List<SdcardData> getSdcard() {
        List<SdcardData> portList = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageManager storageManager = (StorageManager) MainApplication.getAppContext().getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
                if (storageVolumeList != null) {
                    for (StorageVolume v : storageVolumeList) {
                        String desc = v.getDescription(MainApplication.getAppContext());

                        SdcardData sdcardData = new SdcardData();
                        sdcardData.setDescription(desc);

                        // getPathFile is found by reflection for each volume. Volumes whose path
                        // is null or empty are dropped. Only entries from this branch carry a
                        // volume description.
                        Method getPathFile = StorageVolume.class.getMethod("getPathFile");
                        File pathFile = (File) getPathFile.invoke(v);
                        if (pathFile != null) {
                            String path = pathFile.getAbsolutePath();
                            if (!TextUtils.isEmpty(path)) {
                                sdcardData.setPath(path);
                                portList.add(sdcardData);
                            }
                        }
                    }
                }
            } else {
                return getStoragePath();
            }
        } catch (Exception e) {
            // Any exception, including a failed reflective call, throws away the volumes gathered
            // so far and starts again with the getVolumePaths route.
            return getStoragePath();
        }
        return portList;
    }

    private List<SdcardData> getStoragePath() {
        List<SdcardData> portList = new ArrayList<>();
        try {
            StorageManager storageManager = (StorageManager) MainApplication.getAppContext().getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePaths.invoke(storageManager);
            if (paths != null) {
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        SdcardData sdcardData = new SdcardData();
                        sdcardData.setPath(path);
                        portList.add(sdcardData);
                    }
                }
            }
        } catch (Exception ex) {
            String errMessage = "getStoragePath() failed" + ex.getMessage();
            Logger.e(TAG, errMessage);
        }
        return portList;
    }

    /**
     * 获取内存大小
     *
     * @param path
     */
    private long getTotalSize(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 没有找到分区时使用外部存储目录
     */
    public List<SdcardData> getExtSDCardPaths() {
        List<SdcardData> paths = getSdcard();
        // When no volume was found, the primary external storage directory is used on its own, so
        // a non-null list from getSdcard never comes back empty.
        if (paths == null || paths.size() == 0) {
            String sdcard = Environment.getExternalStorageDirectory().getPath();
            SdcardData sdcardData = new SdcardData();
            sdcardData.setPath(sdcard);
            paths.add(sdcardData);
        }
        return paths;
    }

    public List<StorageData> getInfo() {
        List<StorageData> result = new ArrayList<>();
        try {
            String path = Environment.getDataDirectory().getPath();
            long totalSize = getTotalSize(path);
            // Internal storage is listed first, and only when StatFs reports a positive total;
            // volumes are appended after it.
            if (totalSize > 0) {
                StorageData json = new StorageData();
                json.setStorageKind(EnumStorageKind.INTERNAL);
                json.setTotalSize(totalSize);
                json.setAvailable(getAvailableSize(path));
                result.add(json);
            }

            getSdcardList(result);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(getClass(), "读写出错：" + e.getMessage());
        }
        return result;
    }

    public void getSdcardList(List<StorageData> result) {
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        List<SdcardData> sdCardPaths = getExtSDCardPaths();
        for (SdcardData sdCard : sdCardPaths) {
            String path = sdCard.getPath();
            long totalSize = getTotalSize(path);
            if (totalSize > 0) {
                StorageData json = new StorageData();
                if (sdCard.getPath().equals(sdcardPath)) {//此分区是sdcard盘
                    json.setStorageKind(EnumStorageKind.SDCARD);
                } else {//此分区不是sdcard盘
                    json.setStorageKind(EnumStorageKind.SECONDARYSDCARD);
                    // The test is a substring match, so e.g. "/storage/emulated" is dropped when
                    // the primary path is "/storage/emulated/0".
                    if (sdcardPath.contains(sdCard.getPath())) {//此sdcard是手机sdcard路径下的分区，此时这样的数据是不返回给app的
                        Logger.e(TAG, "android sdcard contains another");
                        continue;
                    }

                    // The stored secondary path is rewritten only when it differs. With several
                    // secondary volumes, the last one kept by the loop is the one left stored.
                    String sdcard = RecordUtil.getInstance().read(MainApplication.getAppContext(), "secondary_sdcard_path");
                    if (!sdCard.getPath().equals(sdcard)) {
                        RecordUtil.getInstance().writeOrupdate(MainApplication.getAppContext(), "secondary_sdcard_path", sdCard.getPath());
                    }
                }
                json.setRootPath(path);
                json.setTotalSize(totalSize);
                json.setAvailable(getAvailableSize(path));
                json.setDescription(sdCard.getDescription());
                result.add(json);
            }
        }
    }
}
