/*
 * Singleton that fans each network change out to the attached InternetObservers.
 * InternetStateChanged reads the current info from WifiSettingsStore and passes that same object
 * to every observer in attach order.
 */
package com.zenrivio.anydroid.model.connection;

import app.session.AppNetwork;

import java.util.ArrayList;
import java.util.List;

import app.network.WifiSettingsStore;

public class NetWorkChangeNotifyManager {
    private static volatile NetWorkChangeNotifyManager instance = null;

    private NetWorkChangeNotifyManager() {
        observerList = new ArrayList<>();
    }

    public static NetWorkChangeNotifyManager getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new NetWorkChangeNotifyManager();
                }
            }
        }
        return instance;
    }

    private List<InternetObserver> observerList;

    public void InternetStateChanged() {
        AndroidInternetInfo info = WifiSettingsStore.getInstance().getInternetInfo();

        // size() is re-read on each pass, so an observer attached during notification is also
        // called.
        for(int i = 0;i<observerList.size();i++)
            observerList.get(i).notify(info);
    }

    public void attacth(InternetObserver observer) {
        observerList.add(observer);
    }

    public void detach(InternetObserver observer) {
        // remove compares with equals, which InternetObserver does not override, so the same
        // instance passed to attacth must be passed here.
        observerList.remove(observer);
    }

}
