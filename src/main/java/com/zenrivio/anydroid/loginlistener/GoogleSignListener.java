/*
 * Callbacks reporting success or failure of Google sign-in and sign-out.
 */
package com.zenrivio.anydroid.loginlistener;

public interface GoogleSignListener {
    void googleLoginSuccess();

    void googleLoginFail();

    void googleLogoutSuccess();

    void googleLogoutFail();
}
