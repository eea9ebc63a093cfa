package com.zenrivio.anydroid.viewmodel.manager;

import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;

/**
 * One file or folder row of the file screens. Folder listings are cached in preferences as JSON,
 * so the field names are the stored names.
 */
public class FileMetaViewData extends BaseSortViewData {
    private String parentId;
    // The file path for local files, the cloud id for cloud files
    private String fileId;
    private boolean folder;
    private String mimeType;
    private String thumbnailUrl;
    private boolean select;
    private boolean insertFolder;
    private boolean openPreviewAnim;

    public String getFileId() {
        return fileId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getParentId() {
        return parentId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isInsertFolder() {
        return insertFolder;
    }

    public boolean isOpenPreviewAnim() {
        return openPreviewAnim;
    }

    public boolean isSelect() {
        return select;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setInsertFolder(boolean insertFolder) {
        this.insertFolder = insertFolder;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setOpenPreviewAnim(boolean openPreviewAnim) {
        this.openPreviewAnim = openPreviewAnim;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
