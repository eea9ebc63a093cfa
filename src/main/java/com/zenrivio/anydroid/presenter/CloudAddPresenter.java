package com.zenrivio.anydroid.presenter;

import android.content.Context;

import com.zenrivio.anydroid.cloud.CloudDisplay;
import com.zenrivio.anydroid.viewmodel.cloud.CloudVM;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the kinds of drive that can be added (CloudAddActivity).
 */
public class CloudAddPresenter<V> {
    /** The drives' tags, as CloudOperationFactory knows them. */
    private static final String[] TAGS = {"googledrive", "onedrive", "dropbox", "iclouddrive", "pcloud", "box"};
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void dettachView() {
        view = null;
    }

    public List<CloudVM> loadData(Context context) {
        List<CloudVM> list = new ArrayList<>();
        for (String tag : TAGS) {
            CloudVM vm = new CloudVM();
            vm.setCloudTag(tag);
            vm.setCloudName(context.getString(CloudDisplay.getTitle(tag)));
            vm.setIconId(CloudDisplay.getCloudIcon(tag));
            vm.setCanAdd(true);
            list.add(vm);
        }
        return list;
    }
}
