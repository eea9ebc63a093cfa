/*
 * Static attach, detach, notify and finish methods for a RegisterView.CallBack; all four bodies
 * are empty, so calls keep no state and have no effect.
 */
package com.zenrivio.anydroid.view.login;

public final class RegisterCallBackHelper {
    public static void attachRegisterCallBack(RegisterView.CallBack callBack) {
    }

    public static void detachRegisterCallBack(RegisterView.CallBack callBack) {
    }

    public static void notifyRegisterCallBack(RegisterView.CallBack callBack) {
    }

    public static void finishRegisterCallBack(RegisterView.CallBack callBack) {
    }
}
