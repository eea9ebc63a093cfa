package com.zenrivio.anydroid.loginlistener;

/**
 * fackboork login listener
 */
public interface FacebookListener {
    /**
     * fackboork login success
     */
    void facebookLoginSuccess();
    /**
     * fackboork login fail
     */
    void facebookLoginFail();
}
