/*
 * Carries one album entry's id, name, thumbnail link, parent node and item count, plus three
 * permission flags, through plain getters and setters with no other logic.
 */
package com.zenrivio.protocol;

public class BucketResponseData {
    private String  albumId;
    private String  name;
    private String  thumbnailUrl;
    private String parentNode;
    /**
     * count is a primitive long, so it reads 0 when never set, unlike the three flags below, which
     * can hold null.
     */
    private long count;
    /**
     * The three permission flags start as true, so a fresh instance allows delete, import and
     * bucket delete until a setter clears one; as Boolean objects they can also be set to null,
     * and the getters then return null.
     */
    private Boolean canDelete = true;
    private Boolean canImport = true;
    private Boolean canDeleteBucket = true;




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

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
