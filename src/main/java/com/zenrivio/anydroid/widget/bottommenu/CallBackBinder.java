/*
 * Holds seven static bind methods, one per CallBack method, each taking a CallBack; every body is
 * empty, so a call returns without touching it.
 */
package com.zenrivio.anydroid.widget.bottommenu;

public final class CallBackBinder {
    public static void bindCreateFlyShare(BottomSelectedMenuGridView.CallBack _this) {

    }

    public static void bindPlayTV(BottomSelectedMenuGridView.CallBack _this) {

    }

    public static void bindMoveFile(BottomSelectedMenuGridView.CallBack _this) {

    }

    public static void bindCancel(BottomSelectedMenuGridView.CallBack _this) {

    }

    public static void bindShare(BottomSelectedMenuGridView.CallBack _this) {

    }

    public static void bindDelete(BottomSelectedMenuGridView.CallBack _this) {

    }

    public static void bindRename(BottomSelectedMenuGridView.CallBack _this) {

    }

}
