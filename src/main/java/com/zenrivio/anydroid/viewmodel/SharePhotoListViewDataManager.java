/*
 * Process-wide holder for one list of PhotoViewData, created lazily by getInstance; setList stores
 * the caller's reference and getList returns it, and the list is null until the first set.
 */
package com.zenrivio.anydroid.viewmodel;

import app.session.AppNetwork;

import java.util.List;

/**
 * 照片类型分享多图片缓存数据
 */
public class SharePhotoListViewDataManager {
    private static volatile SharePhotoListViewDataManager instance;

    private List<PhotoViewData> listViwData;

    private SharePhotoListViewDataManager() {
    }

    public static SharePhotoListViewDataManager getInstance() {
        if (instance == null) {
            // Double-checked locking on the AppNetwork class object, the same lock
            // ShareFileViewDataManager uses, with the volatile field keeping the check correct.
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new SharePhotoListViewDataManager();
                }
            }
        }
        return instance;
    }

    public List<PhotoViewData> getList() {
        return listViwData;
    }

    public void setList(List<PhotoViewData> list) {
        this.listViwData = list;
    }
}
