/*
 * Passes one list of selected strings between callers through a lazily created singleton. setList
 * stores a list, and getList returns a copy and drops the stored list, so each stored list is
 * handed out once.
 */
package com.zenrivio.anydroid.viewmodel.transfer;

import app.session.AppNetwork;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectListDataManager {
    private List<String> selectedList;
    private volatile static ShareSelectListDataManager instance;

    private ShareSelectListDataManager() {
    }

    public static ShareSelectListDataManager getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new ShareSelectListDataManager();
                }
            }
        }
        return instance;
    }
    public synchronized List<String> getList(){
        List<String> copyList = new ArrayList<>();
        if(selectedList != null){
            for (String pro : selectedList) {
                copyList.add(pro);
            }
            // setList kept the caller's own list object, so this empties that list as well. Until
            // the next setList, getList returns a new empty list.
            selectedList.clear();
            selectedList = null;
        }
        return copyList;
    }
    public synchronized void setList(List<String> list){
        selectedList = list;
    }
}
