/*
 * Helpers for an image preview: cut a window of photos around a position, find an item's index by
 * id, and map photos to ImageViewData that carries only the URL.
 */
package com.zenrivio.anydroid.viewmodel.manager;

import android.text.TextUtils;

import com.zenrivio.anydroid.viewmodel.PhotoViewData;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageModel {

    public List<PhotoViewData> getPreviewList(List<PhotoViewData> list, int pos, int length) {
        if (list == null || list.size() == 0) {
            return null;
        }
        // The window is centred on pos and clamped at both ends without shifting. Size 10, pos 8,
        // length 5 gives start 6 and end 9, so only 4 slots, and non-images are then dropped.
        int startIndex = pos - length / 2;
        if (startIndex < 0) {
            startIndex = 0;
        }
        int endIndex = startIndex + length - 1;
        if (endIndex >= list.size()) {
            endIndex = list.size() - 1;
        }
        List<PhotoViewData> photoList = new ArrayList<PhotoViewData>();
        for (int i = startIndex; i <= endIndex; i++) {
            if (list.get(i).isImage()) {
                photoList.add(list.get(i));
            }
        }
        return photoList;
    }

    /**
     * Returns 0 for the first item and also when no id matches or the list or id is missing.
     */
    public int getRealPosition(List<PhotoViewData> list, String Id) {
        if (list == null || TextUtils.isEmpty(Id)) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (Id.equals(list.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Null input gives an empty list, not null.
     */
    public List<ImageViewData> prepare(List<PhotoViewData> list) {
        List<ImageViewData> photoViewDataList = new ArrayList<ImageViewData>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PhotoViewData item = list.get(i);
                ImageViewData imageViewData = new ImageViewData();
                imageViewData.setUrl(item.getUrl());
                photoViewDataList.add(imageViewData);
            }
        }
        return photoViewDataList;
    }
}
