/*
 * Mutable holder for one photo album entry. It stores the album id and parent node, name, item
 * count, thumbnail URL, a selection flag and three permission flags. It has no logic; each field
 * is read and written through plain accessors.
 */
package com.zenrivio.anydroid.viewmodel.manager;

public class PhotoAlbumViewData {
    private String parentNode;
    private String name;
    private String albumId;
    private long count;
    private String thumbnailUrl;
    /**
     * Starts false, so a new entry is unselected.
     */
    private boolean select;
    /**
     * The permission flags are boxed Booleans that start as true, so an entry allows bucket
     * deletion, deletion and import until a setter changes it; a setter can also store null.
     */
    private Boolean canDeleteBucket = true;
    private Boolean canDelete = true;
    private Boolean canImport = true;

    public String getAlbumId() {
        return albumId;
    }

    public Boolean getCanDelete() {
        return canDelete;
    }

    public Boolean getCanDeleteBucket() {
        return canDeleteBucket;
    }

    public Boolean getCanImport() {
        return canImport;
    }

    public long getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getParentNode() {
        return parentNode;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setCanDelete(Boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanDeleteBucket(Boolean canDeleteBucket) {
        this.canDeleteBucket = canDeleteBucket;
    }

    public void setCanImport(Boolean canImport) {
        this.canImport = canImport;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
