/*
 * Turns a file path into a FileMetaData record for the protocol layer. The record holds the parent
 * and absolute path as ids, the name and size, the MIME type and its kind from FileClassification,
 * the creation time in seconds and an encoded download URL. Image, audio and video files also get
 * a thumbnail URL. The two overloads follow the same steps and differ only in where the MIME type
 * comes from: the path's extension, or the caller.
 */
package com.zenrivio.anydroid.model.file;

import com.zenrivio.protocol.FileMetaData;

import java.io.File;

import app.util2.FileUtils;
import app.util2.UrlUtils;

public class BuildFileMeta {
    /**
     * Returns null when the path is missing or reports a length of zero or less, after handing the
     * path to FileUtils.syncToDevice. Callers must handle null. The MIME type comes from the file
     * extension. Create time is lastModified in seconds, e.g. 12,345 ms becomes 12.
     */
    public FileMetaData getFileMetaData(String path) {

        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            FileUtils.syncToDevice(path);
            return null;
        }

        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setParentId(file.getParent());
        fileMetaData.setFileId(file.getAbsolutePath());
        fileMetaData.setFileName(file.getName());
        fileMetaData.setSize(file.length());

        //MimeType
        String fileUrl = file.getAbsolutePath();
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(path);
        fileMetaData.setMime(mimeType);

        //创建时间去毫秒
        fileMetaData.setCreateTime(file.lastModified() / 1000);

        // The kind comes from the MIME type just found. An extension with no known MIME type gives
        // "other", which also maps to kind "other".
        fileMetaData.setMimeType(FileClassification.getInstance().getFileType(mimeType));

        String encodeUrl = UrlUtils.encodeUrl(fileUrl);
        //downloadUrl
        String downloadUrl = encodeUrl + "?category=download";
        fileMetaData.setDownloadUrl(downloadUrl);

        // Only directories whose length() is above zero reach this branch, because zero-length
        // paths returned earlier; folders get no thumbnail URL.
        if (file.isDirectory()) {
            fileMetaData.setFolder(true);
        } else {
            //MediaUrl
            String fileType = FileClassification.getInstance().getFileTypeMedia(mimeType);
            if (fileType != null) {
                // The thumbnail URL encodes the path as given rather than the absolute path, then
                // appends the media kind, e.g. "?filetype=video".
                String thumbnailUrl = UrlUtils.encodeUrl(path) + "?filetype=" + fileType;
                fileMetaData.setThumbnailUrl(thumbnailUrl);
            }
        }

        return fileMetaData;
    }

    /**
     * Follows the same steps as the other overload but uses the caller's MIME type as is, without
     * looking at the extension; the size still comes from file.length().
     */
    public FileMetaData getFileMetaData(String path, String mimetype, long fileSize) {

        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            FileUtils.syncToDevice(path);
            return null;
        }

        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setParentId(file.getParent());
        fileMetaData.setFileId(file.getAbsolutePath());
        fileMetaData.setFileName(file.getName());
        fileMetaData.setSize(file.length());

        //创建时间去毫秒
        fileMetaData.setCreateTime(file.lastModified() / 1000);
        fileMetaData.setMime(mimetype);
        fileMetaData.setMimeType(FileClassification.getInstance().getFileType(mimetype));

        String fileUrl = file.getAbsolutePath();
        String encodeUrl = UrlUtils.encodeUrl(fileUrl);
        //downloadUrl
        String downloadUrl = encodeUrl + "?category=download";
        fileMetaData.setDownloadUrl(downloadUrl);

        if (file.isDirectory()) {
            fileMetaData.setFolder(true);
        } else {
            //MediaUrl
            String fileType = FileClassification.getInstance().getFileTypeMedia(mimetype);
            if (fileType != null) {
                String thumbnailUrl = UrlUtils.encodeUrl(path) + "?filetype=" + fileType;
                fileMetaData.setThumbnailUrl(thumbnailUrl);
            }
        }

        return fileMetaData;
    }
}
