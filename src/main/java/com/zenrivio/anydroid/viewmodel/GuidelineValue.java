/*
 * Holds fixed fractional constants, all between 0 and 1, as public static values that nothing here
 * computes or changes.
 */
package com.zenrivio.anydroid.viewmodel;

public class GuidelineValue {

    //选择图标状态
    public static final float selectState = 0.0536f;

    public static final float topFile = 0.0818f;

    //文件列表上方的模块
    public static final float topModule = 0.121f;

    //文件列表上方的线
    public static final float topLineAnchor = 0.1310f;

    //顶部的ToolBar
    public static final float topToolBar = 0.0751f;


    public static final float bottom = 0.9196f;


}
