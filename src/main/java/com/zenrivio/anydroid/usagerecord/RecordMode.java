/*
 * Four record modes: app start, app stop, enter and leave.
 */
package com.zenrivio.anydroid.usagerecord;

/**
 * 记录模式
 */
public enum  RecordMode {
    APP_START,
    APP_STOP,
    enter,
    leave
}
