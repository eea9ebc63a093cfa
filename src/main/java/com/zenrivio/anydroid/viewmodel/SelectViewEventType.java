/*
 * The kinds of event that a SelectViewEvent carries in its type field.
 */
package com.zenrivio.anydroid.viewmodel;

public enum SelectViewEventType {

    //改变多选状态
    changeToSelectPattern,
    //改变选中的条目数量
    changeSelectedCount,

    //图片点击预览
    imageClickPreview,
}
