package com.zenrivio.anydroid.util;

import android.content.Context;

import com.zenrivio.anydroid.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.FileUtils;
import app.util2.JsonUtils;
import welbezo.bean.RecordPath;

public class FileUtil {
    public static long getFolderSize(File file) {
        return FileUtils.getFolderSize(file);
    }

    public static boolean deleteFolder(String path) {
        return FileUtils.deleteRecursively(path);
    }

    public static boolean delete(String path) {
        return FileUtils.deleteFile(path);
    }

    public static boolean copyFile(String in, String out) {
        return FileUtils.copyFile(in, out);
    }

    public static boolean createFolder(String parent, String path) {
        return FileUtils.createDirectory(parent, path);
    }

    public static String comebine(String parent, String name) {
        return FileUtils.joinPath(parent, name);
    }

    public static String getUniqueFileName(String root, String name) {
        return FileUtils.getNonDuplicateName(root, name);
    }

    public static String getExternalCacheDir(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Whole content of the file as text, or null when it is missing or cannot be read.
     */
    public static String getFile(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try (FileInputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes content to the file; overwrite false appends to it instead.
     */
    public static boolean saveFile(String path, String content, boolean overwrite) {
        try (FileOutputStream output = new FileOutputStream(path, !overwrite)) {
            output.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Usage records saved under <external cache>/record, each with the path of its file.
     */
    public static List<RecordPath> getRecordDataList() {
        List<RecordPath> list = new ArrayList<>();
        File[] files = new File(getExternalCacheDir(MainApplication.getAppContext()), "record").listFiles();
        if (files == null) return list;
        for (File file : files) {
            RecordPath recordPath = JsonUtils.fromJson(getFile(file.getAbsolutePath()), RecordPath.class);
            if (recordPath == null) continue;
            recordPath.setSavePath(file.getAbsolutePath());
            list.add(recordPath);
        }
        return list;
    }
}
