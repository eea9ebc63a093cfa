package com.zenrivio.anydroid.viewmodel.cloud;

/**
 * State of a download header: in progress or finished.
 */
public enum DownType {
    downing, //下载中
    downed //下载完成
}
