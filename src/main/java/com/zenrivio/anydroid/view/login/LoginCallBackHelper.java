/*
 * Static attach, detach and notify methods for a LoginView.CallBack; each body is empty, so calls
 * keep no state and have no effect.
 */
package com.zenrivio.anydroid.view.login;

public final class LoginCallBackHelper {
    public static void attachLoginCallBack(LoginView.CallBack callBack) {
    }

    public static void detachLoginCallBack(LoginView.CallBack callBack) {
    }

    public static void notifyLoginCallBack(LoginView.CallBack callBack) {
    }
}
