package com.zenrivio.anydroid.view.login;

import com.zenrivio.anydroid.stub.account.AccountServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import account.RegisterApi;
import app.account.LoginApi;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UrlConfig;
import welbezo.bean.LoginReqData;
import welbezo.bean.RegisterReqData;

/**
 * Starts the account server stand-in on a free loopback port and points the app's account address
 * setting at it. The screens' background work runs in place, so a click returns with its result shown.
 */
public class AccountServerRule extends ExternalResource {
    AccountServer server;

    @Override
    protected void before() throws IOException {
        server = new AccountServer(0);
        server.start();
        UrlConfig.setBaseUrl(server.getBaseUrl());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @Override
    protected void after() {
        LoginManager.getInstance().removeLoginState(RuntimeEnvironment.getApplication());
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        server.stop();
    }

    /** Makes an account on the server through the app's RegisterApi. */
    void signUp(String email, String password) throws IOException {
        RegisterReqData req = new RegisterReqData();
        req.setEmail(email);
        req.setPassword(password);
        req.setPassword_confirmation(password);
        req.setProduct("AnyDroid (Android)");
        new RegisterApi().register(req);
    }

    /** Makes an account and logs in with it as the login screen does (LoginApi, then savaLoginState). */
    LoginResult logIn(String email, String password) throws IOException {
        signUp(email, password);
        LoginReqData req = new LoginReqData();
        req.setEmail(email);
        req.setPassword(password);
        LoginResult result = new LoginApi().login(req);
        LoginManager.getInstance().savaLoginState(RuntimeEnvironment.getApplication(), result);
        return result;
    }
}
