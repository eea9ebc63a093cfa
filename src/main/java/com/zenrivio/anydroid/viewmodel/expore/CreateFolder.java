/*
 * Creates a named subfolder under a path and, only when FileUtils reports success, builds an
 * unselected folder entry for it and passes it to the callback. On failure the callback is never
 * called.
 */
package com.zenrivio.anydroid.viewmodel.expore;

import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;

import java.io.File;

import app.util2.FileUtils;

public class CreateFolder {
    public static void start(String filePath, String folderName, CreateFolder.CallBack callBack) {
        if (FileUtils.createDirectory(filePath, folderName)) {
            File file = new File(filePath + "/" + folderName);
            FileMetaViewData metaData = new FileMetaViewData();
            metaData.setFileId(file.getAbsolutePath());
            metaData.setSelect(false);
            // For a directory, File.length() is unspecified, so this size says nothing about the
            // folder's contents.
            metaData.setSize(file.length());
            metaData.setCreateTime(System.currentTimeMillis());
            metaData.setParentId(filePath);
            metaData.setFolder(true);
            metaData.setName(file.getName());
            callBack.createFolderSuccess(metaData);
        }
    }

    public interface CallBack {
        void createFolderSuccess(FileMetaViewData fileData);
    }
}
