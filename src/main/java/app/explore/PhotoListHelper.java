/*
 * Deletes one photo through LocalPhotoLoader and then drops it from the caller's list.
 */
package app.explore;

import android.text.TextUtils;

import com.zenrivio.anydroid.viewmodel.PhotoViewData;

import request.DeleteRequest;

import app.photolist.LocalPhotoLoader;

import java.util.List;

public class PhotoListHelper {
    public boolean removePhoto(List<PhotoViewData> photos, int adapterPosition) {
        // Only the upper bound is checked, so a negative position makes get throw
        // IndexOutOfBoundsException.
        if(photos ==null||photos.size()<=adapterPosition){
            return  false;
        }
        PhotoViewData photoViewData= photos.get(adapterPosition);

        DeleteRequest request = new DeleteRequest();
        request.setId(photoViewData.getId());
        request.setUrl(photoViewData.getUrl());
        request.setThumbnailId(photoViewData.getThumbnailId());
        request.setThumbnailUrl(photoViewData.getThumbnail_url());

        LocalPhotoLoader loader=new LocalPhotoLoader();
        loader.delete(request);
        String fileId= request.getId();
        // This check runs after the delete request was sent, so an empty id returns false even
        // though the delete was already issued.
        if(TextUtils.isEmpty(fileId)){
            return  false;
        }
        // Removes the first entry with a matching id, which may not be the one at adapterPosition.
        // With [A id 1, B id 2] and position 1, B is deleted and index 1 is removed. If an earlier
        // entry has the same id, that entry is removed instead.
        for (int i=0;i<photos.size();i++){
            PhotoViewData photo= photos.get(i);
            if(fileId.equals(photo.getId())){
                photos.remove(i);
                break;
            }
        }
        return  true;

    }
}
