/*
 * Maps a cloud-type string to a new provider implementation of one operation interface, with one
 * factory method per operation: user, file listing, download, upload, delete, folder creation,
 * rename, file metadata and move. Each method returns null for an empty type, as judged by
 * TextUtil.isEmpty, and for any string that matches no case, because the result variable starts as
 * null and only a matching case assigns it. Matching uses String.equals, so keys are exact
 * lowercase words such as "googledrive" or "box". Metadata and move have no "iclouddrive" case, so
 * that type yields null from them.
 */
package misavik.basicmodel;

import misavik.box.BoxCreate;
import misavik.box.BoxDelete;
import misavik.box.BoxFileMetaData;
import misavik.box.BoxList;
import misavik.box.BoxLoad;
import misavik.box.BoxMove;
import misavik.box.BoxRename;
import misavik.box.BoxUpload;
import misavik.box.BoxUser;
import misavik.common.ICloudCreate;
import misavik.common.ICloudDelete;
import misavik.common.ICloudFileList;
import misavik.common.ICloudFileMeta;
import misavik.common.ICloudMove;
import misavik.common.ICloudRename;
import misavik.common.ICloudUser;
import misavik.common.IDownload;
import misavik.common.IUpload;
import misavik.dropbox.DropboxCreate;
import misavik.dropbox.DropboxDelete;
import misavik.dropbox.DropboxFileMetaData;
import misavik.dropbox.DropboxList;
import misavik.dropbox.DropboxLoad;
import misavik.dropbox.DropboxMove;
import misavik.dropbox.DropboxRename;
import misavik.dropbox.DropboxUpload;
import misavik.dropbox.DropboxUser;
import misavik.googledrive.GoogleDriveCreate;
import misavik.googledrive.GoogleDriveDelete;
import misavik.googledrive.GoogleDriveFileMetaData;
import misavik.googledrive.GoogleDriveList;
import misavik.googledrive.GoogleDriveLoad;
import misavik.googledrive.GoogleDriveMove;
import misavik.googledrive.GoogleDriveRename;
import misavik.googledrive.GoogleDriveUpload;
import misavik.googledrive.GoogleDrvieUser;
import misavik.iclouddrive.iCloudDriveCreate;
import misavik.iclouddrive.iCloudDriveDelete;
import misavik.iclouddrive.iCloudDriveList;
import misavik.iclouddrive.iCloudDriveLoad;
import misavik.iclouddrive.iCloudDriveRename;
import misavik.iclouddrive.iCloudDriveUpload;
import misavik.iclouddrive.iCloudDriveUser;
import misavik.onedrive.OneDriveUser;
import misavik.onedrive.OnedriveCreate;
import misavik.onedrive.OnedriveDelete;
import misavik.onedrive.OnedriveFileMetaData;
import misavik.onedrive.OnedriveList;
import misavik.onedrive.OnedriveLoad;
import misavik.onedrive.OnedriveMove;
import misavik.onedrive.OnedriveRename;
import misavik.onedrive.OnedriveUpload;
import misavik.pcloud.PcloudCreate;
import misavik.pcloud.PcloudDelete;
import misavik.pcloud.PcloudFileMetaData;
import misavik.pcloud.PcloudList;
import misavik.pcloud.PcloudLoad;
import misavik.pcloud.PcloudMove;
import misavik.pcloud.PcloudRename;
import misavik.pcloud.PcloudUpload;
import misavik.pcloud.PcloudUser;
import misavik.util.TextUtil;

public class CloudOperationFactory {
    /**
     * Builds the user operation for the given provider; callers must check for null when the type
     * is unknown.
     */
    public ICloudUser createCloudUserOp(String cloudType) {

        // This guard keeps an empty type from reaching the switch and makes it return null, just
        // like an unknown one.
        if (TextUtil.isEmpty(cloudType))
            return null;

        ICloudUser cloudUserOperation = null;
        // Six keys are recognised here; a value with different case, such as "GoogleDrive", falls
        // through and leaves the result null.
        switch (cloudType) {
            case "googledrive":
                cloudUserOperation = new GoogleDrvieUser();
                break;
            case "onedrive":
                cloudUserOperation = new OneDriveUser();
                break;
            case "dropbox":
                cloudUserOperation = new DropboxUser();
                break;
            case "iclouddrive":
                cloudUserOperation = new iCloudDriveUser();
                break;
            case "pcloud":
                cloudUserOperation = new PcloudUser();
                break;
            case "box":
                cloudUserOperation = new BoxUser();
                break;
        }

        // Each call returns a new instance, so callers own it and no state is shared between two
        // calls.
        return cloudUserOperation;
    }

    /**
     * Returns the listing operation; its key set matches createCloudUserOp, so a type that is
     * valid for one is valid for the other.
     */
    public ICloudFileList createCloudFileListOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        ICloudFileList cloudFileListOperation = null;
        switch (cloudType) {
            case "googledrive":
                cloudFileListOperation = new GoogleDriveList();
                break;
            case "onedrive":
                cloudFileListOperation = new OnedriveList();
                break;
            case "dropbox":
                cloudFileListOperation = new DropboxList();
                break;
            case "iclouddrive":
                cloudFileListOperation = new iCloudDriveList();
                break;
            case "pcloud":
                cloudFileListOperation = new PcloudList();
                break;
            case "box":
                cloudFileListOperation = new BoxList();
                break;
        }

        return cloudFileListOperation;
    }

    /**
     * Returns a download operation from the provider's Load class, so "dropbox" gives a new
     * DropboxLoad.
     */
    public IDownload createDownloadOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        IDownload downloadOperation = null;
        switch (cloudType) {
            case "googledrive":
                downloadOperation = new GoogleDriveLoad();
                break;
            case "onedrive":
                downloadOperation = new OnedriveLoad();
                break;
            case "dropbox":
                downloadOperation = new DropboxLoad();
                break;
            case "iclouddrive":
                downloadOperation = new iCloudDriveLoad();
                break;
            case "pcloud":
                downloadOperation = new PcloudLoad();
                break;
            case "box":
                downloadOperation = new BoxLoad();
                break;
        }

        return downloadOperation;
    }

    /**
     * Returns an upload operation for all six keys; for example, "pcloud" gives a new PcloudUpload
     * and "PCLOUD" gives null.
     */
    public IUpload createUploadOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        IUpload uploadOperation = null;
        switch (cloudType) {
            case "googledrive":
                uploadOperation = new GoogleDriveUpload();
                break;
            case "onedrive":
                uploadOperation = new OnedriveUpload();
                break;
            case "dropbox":
                uploadOperation = new DropboxUpload();
                break;
            case "iclouddrive":
                uploadOperation = new iCloudDriveUpload();
                break;
            case "pcloud":
                uploadOperation = new PcloudUpload();
                break;
            case "box":
                uploadOperation = new BoxUpload();
                break;
        }

        return uploadOperation;
    }

    /**
     * Returns a delete operation; like the other methods it has no default branch, so the initial
     * null is the result for an unknown type.
     */
    public ICloudDelete createDeleteOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        ICloudDelete deleteOperation = null;
        switch (cloudType) {
            case "googledrive":
                deleteOperation = new GoogleDriveDelete();
                break;
            case "onedrive":
                deleteOperation = new OnedriveDelete();
                break;
            case "dropbox":
                deleteOperation = new DropboxDelete();
                break;
            case "iclouddrive":
                deleteOperation = new iCloudDriveDelete();
                break;
            case "pcloud":
                deleteOperation = new PcloudDelete();
                break;
            case "box":
                deleteOperation = new BoxDelete();
                break;
        }

        // Example: "onedrive" yields a new OnedriveDelete, "" returns at the guard, and "s3"
        // reaches this line still null.
        return deleteOperation;
    }

    /**
     * Returns the folder-creation operation, built from each provider's Create class; "box" yields
     * a BoxCreate.
     */
    public ICloudCreate createCreateFolderOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        ICloudCreate createFolderOperation = null;
        switch (cloudType) {
            case "googledrive":
                createFolderOperation = new GoogleDriveCreate();
                break;
            case "onedrive":
                createFolderOperation = new OnedriveCreate();
                break;
            case "dropbox":
                createFolderOperation = new DropboxCreate();
                break;
            case "iclouddrive":
                createFolderOperation = new iCloudDriveCreate();
                break;
            case "pcloud":
                createFolderOperation = new PcloudCreate();
                break;
            case "box":
                createFolderOperation = new BoxCreate();
                break;
        }

        return createFolderOperation;
    }

    /**
     * Returns a rename operation; all six keys are supported here, "iclouddrive" included.
     */
    public ICloudRename createRenameOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        ICloudRename renameOperation = null;
        switch (cloudType) {
            case "googledrive":
                renameOperation = new GoogleDriveRename();
                break;
            case "onedrive":
                renameOperation = new OnedriveRename();
                break;
            case "dropbox":
                renameOperation = new DropboxRename();
                break;
            case "iclouddrive":
                renameOperation = new iCloudDriveRename();
                break;
            case "pcloud":
                renameOperation = new PcloudRename();
                break;
            case "box":
                renameOperation = new BoxRename();
                break;
        }

        return renameOperation;
    }

    /**
     * Returns a file-metadata operation for five keys only.
     */
    public ICloudFileMeta createFileMetaDataOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        ICloudFileMeta fileMetaOperation = null;
        // There is no "iclouddrive" case, so that type gets null here even though the first seven
        // methods accept it.
        switch (cloudType) {
            case "googledrive":
                fileMetaOperation = new GoogleDriveFileMetaData();
                break;
            case "onedrive":
                fileMetaOperation = new OnedriveFileMetaData();
                break;
            case "dropbox":
                fileMetaOperation = new DropboxFileMetaData();
                break;
            case "pcloud":
                fileMetaOperation = new PcloudFileMetaData();
                break;
            case "box":
                fileMetaOperation = new BoxFileMetaData();
                break;
        }

        // Null here therefore means an empty type, an unknown type, or a provider without a
        // metadata operation.
        return fileMetaOperation;
    }

    /**
     * Returns a move operation; like createFileMetaDataOp, it covers five keys and returns null
     * for "iclouddrive".
     */
    public ICloudMove createMoveOp(String cloudType) {

        if (TextUtil.isEmpty(cloudType))
            return null;

        ICloudMove moveOperation = null;
        switch (cloudType) {
            case "googledrive":
                moveOperation = new GoogleDriveMove();
                break;
            case "onedrive":
                moveOperation = new OnedriveMove();
                break;
            case "dropbox":
                moveOperation = new DropboxMove();
                break;
            case "pcloud":
                moveOperation = new PcloudMove();
                break;
            case "box":
                moveOperation = new BoxMove();
                break;
        }

        // A null result does not tell an unknown type apart from a known provider that has no move
        // operation.
        return moveOperation;
    }
}
