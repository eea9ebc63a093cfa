package com.zenrivio.anydroid.model.media.photo;

import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;

/**
 * Data class for creating an album.
 * Contains bucket data and photo data.
 */
public class CreateAlbumData {
    
    private BucketResponseData bucketData;
    private PhotoData photoData;
    
    /**
     * Gets the bucket data.
     * 
     * @return Bucket data
     */
    public BucketResponseData getBucketData() {
        return bucketData;
    }
    
    /**
     * Gets the photo data.
     * 
     * @return Photo data
     */
    public PhotoData getPhotoData() {
        return photoData;
    }
    
    /**
     * Sets the bucket data.
     * 
     * @param bucketData Bucket data
     */
    public void setBucketData(BucketResponseData bucketData) {
        this.bucketData = bucketData;
    }
    
    /**
     * Sets the photo data.
     * 
     * @param photoData Photo data
     */
    public void setPhotoData(PhotoData photoData) {
        this.photoData = photoData;
    }
}
