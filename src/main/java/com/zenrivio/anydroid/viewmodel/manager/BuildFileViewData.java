/*
 * Builds a FileMetaViewData snapshot of one file-system path, or returns null when the path does
 * not exist.
 */
package com.zenrivio.anydroid.viewmodel.manager;

import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.serverlib.model.Mimetype;

import java.io.File;

public class BuildFileViewData {
    public FileMetaViewData getFileViewData(String path) {
        FileMetaViewData data = null;
        File file = new File(path);
        if (file.exists()) {
            data = new FileMetaViewData();
            data.setParentId(file.getParent());
            data.setFileId(file.getAbsolutePath());
            data.setName(file.getName());
            data.setSize(file.length());
            String mime = Mimetype.getInstance().GetMimeType(path);
            data.setMimeType(mime);
            // Modification time is stored in whole seconds: 1500 ms becomes 1.
            data.setCreateTime(file.lastModified() / 1000);
            if (file.isDirectory()) {
                data.setFolder(true);
            } else {
                // Only non-directories get a thumbnail URL: the path plus "?filetype=" and the
                // type classified from the MIME type.
                String thumbman = path + "?filetype=" + FileClassification.getInstance().getFileType(mime);
                data.setThumbnailUrl(thumbman);
            }
        }
        return data;
    }
}
