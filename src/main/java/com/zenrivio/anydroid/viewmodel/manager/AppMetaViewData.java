package com.zenrivio.anydroid.viewmodel.manager;

import android.graphics.drawable.Drawable;

import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;

/**
 * One installed app row of the app screens. The icon is loaded later and kept here.
 */
public class AppMetaViewData extends BaseSortViewData {
    private String packageName;
    // Path of the app's apk
    private String url;
    private String versionName;
    private boolean select;
    private Drawable appDrawable;

    public Drawable getAppDrawable() {
        return appDrawable;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAppDrawable(Drawable appDrawable) {
        this.appDrawable = appDrawable;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
