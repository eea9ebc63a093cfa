/*
 * Process-wide holder for one FileBrowseModel: getInstance creates the single manager lazily, and
 * the model stays in it from setFileModel until it is replaced.
 */
package com.zenrivio.anydroid.viewmodel;

import model.FileBrowseModel;
import app.session.AppNetwork;

public class ShareFileViewDataManager {
    private static volatile ShareFileViewDataManager instance;

    private FileBrowseModel fileModel;

    private ShareFileViewDataManager() {
    }

    public static ShareFileViewDataManager getInstance() {
        if (instance == null) {
            // The lock is the AppNetwork class object, which SharePhotoListViewDataManager also
            // uses; the volatile field makes the second null check see a fully built instance.
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new ShareFileViewDataManager();
                }
            }
        }
        return instance;
    }

    public FileBrowseModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(FileBrowseModel model) {
        this.fileModel = model;
    }
}
