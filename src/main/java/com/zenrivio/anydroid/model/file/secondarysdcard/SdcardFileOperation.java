/*
 * Performs secondary-sdcard writes through the Storage Access Framework tree that the user
 * granted. Each public operation first turns a plain path into a DocumentFile with
 * getDocumentFilePath. That method reads the tree URI and the sdcard root from AppNetwork and
 * walks the path below the root one segment at a time; with no stored URI, it opens the permission
 * screen and marks the result as lacking permission. write streams an upload into a newly created
 * document and reports progress, while rename, createFolder and delete throw SecurityException
 * when permission is lacking and return false when the path cannot be resolved.
 */
package com.zenrivio.anydroid.model.file.secondarysdcard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.view.activity.PermissionActivity;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.UploadFileResultData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;

import app.session.AppNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util2.FileUtils;
import app.util2.DeviceId;
import app.util2.MimeUtils;

import log.Logger;

import app.progress.TransferProgressManager;

public class SdcardFileOperation {
    private final String ZIP_FILE_SEPARATOR = "/";
    private final String TAG = SdcardFileModel.class.getName();

    private void launchSdcardSelect() {
        try {

            // PermissionActivity is started from the application context, which needs
            // FLAG_ACTIVITY_NEW_TASK; a failure to start it is only logged.
            Context context = MainApplication.getAppContext();
            Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("permissionKind", "secondary_sdcard");
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.d(TAG, "acqurie secondary  permission ex:" + ex.getMessage());
        }
    }

    // Resolves the path below the granted sdcard tree by walking its segments.
    public DocumentFile getDocumentFilePath(Context context, UploadFileResultData uploadFileResultData, boolean incNode) {
        // An empty stored tree URI is the only case in which this method sets the permission flag
        // false, and it then returns null at once.
        String storagePrefKey = AppNetwork.getInstance().getStoragePath();
        if (TextUtils.isEmpty(storagePrefKey)) {
            launchSdcardSelect();

            uploadFileResultData.setPermission(false);
            return null;
        }
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(storagePrefKey));
        String sdcardroot = AppNetwork.getInstance().getSdcardPath();
        // Removing the sdcard root leaves the relative part. With root "/storage/ABCD" and url
        // "/storage/ABCD/DCIM/a", destDir is "/DCIM/a", the leading slash is dropped, and findFile
        // walks "DCIM" and then "a". A destDir of "" or "/" returns the tree root itself.
        String destDir = uploadFileResultData.getUrl().replace(sdcardroot, "");
        if (!TextUtils.isEmpty(destDir) && destDir.length() > 1) {
            String newPath = destDir.substring(1);
            String[] destDirArray = newPath.split(ZIP_FILE_SEPARATOR);
            for (int i = 0; i < destDirArray.length; i++) {
                if (!TextUtils.isEmpty(destDirArray[i])) {
                    documentFile = documentFile.findFile(destDirArray[i]);
                    // A missing segment stops the walk and returns null, which callers treat as a
                    // failure.
                    if (documentFile == null) {
                        break;
                    }
                }

            }
        }
        return documentFile;
    }

    public UploadFileResultData write(UploadInfo uploadInfo, RequestData requestData) {
        UploadFileResultData uploadFileResultData = new UploadFileResultData();
        uploadFileResultData.setUrl(uploadInfo.getFolder());
        try {
            Context context = MainApplication.getAppContext();
            DocumentFile documentFile = getDocumentFilePath(context, uploadFileResultData, false);
            // Either case returns before any document is created.
            if (!uploadFileResultData.isPermission() || documentFile == null) {
                return uploadFileResultData;
            }

            // The MIME type is derived from the file name, and the stream is opened on the new
            // document's content URI.
            documentFile = documentFile.createFile(MimeUtils.getMimeType(uploadInfo.getFilename()), uploadInfo.getFilename());
            ContentResolver contentResolver = context.getContentResolver();
            OutputStream out = contentResolver.openOutputStream(documentFile.getUri());

            InputStream is = requestData.getInputStream();
            ProgressData progressData = requestData.getProgressData();
            if (progressData == null) {
                // When the request carries no progress data, a fresh record with a fallback member
                // id is used.
                progressData = new ProgressData();
                progressData.setMemberId(DeviceId.generateFallbackId());
            }

            // The client's file, recorded as received under its own name (see FileOperation).
            progressData.setFrom("client");
            ProgressData newProgressData = new ProgressData();
            try {
                // Copies in 50 MiB chunks (52,428,800 bytes) until read returns 0 or -1.
                final int bufferSize = 50 * 1024 * 1024;
                byte[] buf = new byte[bufferSize];
                int len = 0;
                progressData.setFileName(uploadInfo.getFilename());
                progressData.setType(ProgressDataType.receive);
                progressData.setTaskEnum(TaskEnum.running);
                while ((len = is.read(buf, 0, buf.length)) > 0) {
                    out.write(buf, 0, len);
                }
                String dstFilePath = FileUtils.joinPath(uploadInfo.getFolder(), uploadInfo.getFilename());
                progressData.setPath(dstFilePath);
                // Progress is submitted once, marked succeeded, only after the whole stream is
                // copied. An IOException skips the submission and clears the permission flag, so
                // the model answers with a permission error.
                progressData.setTaskEnum(TaskEnum.succeed);
                TransferProgressManager.getInstance().submitProgress(progressData);
            } catch (IOException e) {
                System.out.println("import to android secondary failed:" + e.getMessage());
                uploadFileResultData.setPermission(false);
            } finally {
                // Both streams are closed whatever the outcome of the copy, and errors from
                // closing are ignored.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ex) {

                    }
                }

                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        } catch (IOException ex) {
            // Errors outside the copy loop, such as failing to open the output stream, are logged,
            // and the result is returned with its flag unchanged.
            Logger.e(TAG, "write to secondary sdcard ioex:" + ex.getMessage());
        } catch (Exception e) {
            Logger.e(TAG, "write to secondary sdcard ex:" + e.getMessage());
        }

        return uploadFileResultData;
    }

    public boolean rename(String path, String newName) {
        UploadFileResultData uploadFileResultData = new UploadFileResultData();
        uploadFileResultData.setUrl(path);
        Context context = MainApplication.getAppContext();
        DocumentFile documentFile = getDocumentFilePath(context, uploadFileResultData, false);
        // rename, createFolder and delete share this pattern: a missing grant throws
        // SecurityException for the model to map, an unresolved path returns false, and an
        // exception from the document call also yields false.
        if (!uploadFileResultData.isPermission()) {
            throw new SecurityException();
        }
        if (documentFile == null) {
            return false;
        }
        boolean res = false;
        try {
            // renameTo changes only the display name, so the entry keeps its parent folder.
            res = documentFile.renameTo(newName);
        } catch (Exception ex) {

        }
        return res;

    }

    public boolean createFolder(String path, String name) {
        UploadFileResultData uploadFileResultData = new UploadFileResultData();
        uploadFileResultData.setUrl(path);
        Context context = MainApplication.getAppContext();
        DocumentFile documentFile = getDocumentFilePath(context, uploadFileResultData, false);
        if (!uploadFileResultData.isPermission()) {
            throw new SecurityException();
        }
        if (documentFile == null) {
            return false;
        }
        boolean res = false;
        try {
            // Here path is the parent folder, and success means a directory document was returned.
            res = documentFile.createDirectory(name) != null;
        } catch (Exception ex) {

        }
        return res;
    }

    public boolean delete(String path) {
        UploadFileResultData uploadFileResultData = new UploadFileResultData();
        uploadFileResultData.setUrl(path);
        Context context = MainApplication.getAppContext();
        DocumentFile documentFile = getDocumentFilePath(context, uploadFileResultData, false);
        if (!uploadFileResultData.isPermission()) {
            throw new SecurityException();
        }
        if (documentFile == null) {
            return false;
        }
        boolean res = false;
        try {
            // Here path names the entry itself, resolved the same way as a folder path.
            res = documentFile.delete();
        } catch (Exception ex) {

        }
        return res;
    }
}
