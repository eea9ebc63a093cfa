/*
 * Field-less non-sticky event; the empty constructor adds nothing to the default one.
 */
package com.zenrivio.anydroid.eventbus;

/**
 * 选择文件完毕消息
 */
public class SelectFilesFinishedEventMessage {

    public SelectFilesFinishedEventMessage() {

    }
}
