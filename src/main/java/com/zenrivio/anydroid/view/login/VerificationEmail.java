/*
 * Asks the server to send an account activation email for the current session token and reports
 * the outcome with a Toast. realVerification shows a loading indicator, runs the request on an io
 * thread and delivers the boolean on the main thread, where handSendResult or onError dismisses
 * the indicator.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenrivio.anydroid.R;

import app.util2.LoadingHelper;
import app.account.AccountActivationApi;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import rx.ResultObserver;

public class VerificationEmail {
    /**
     * Used for the loading indicator, the Toasts and inflating the success layout.
     */
    private Context context;

    public VerificationEmail(Context context) {
        this.context = context;
    }

    private void handSendResult(boolean result) {
        LoadingHelper.dismissLoading();
        Toast toast;
        // true shows a short Toast built from the tast_email_review layout; false shows the
        // send_failed text for a long duration.
        if (result) {
            toast = new Toast(context);
            View view = View.inflate(context, R.layout.tast_email_review, null);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, R.string.send_failed, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public void realVerification() {
        LoadingHelper.showLoading(context);
        ResultObserver<Boolean> resultObserver = new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                handSendResult(aBoolean);
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(context, R.string.network_error_retry, Toast.LENGTH_SHORT).show();
                LoadingHelper.dismissLoading();
            }
        };

        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                AccountActivationApi accountActivationApi = new AccountActivationApi();
                // Exceptions from the call are rewrapped and thrown, so they end the stream in
                // onError, which shows the network retry message.
                emitter.onNext(accountActivationApi.activateAccount(LoginManager.getInstance().getToken()));
            } catch (Exception e) {
                System.out.printf("ex:" + e.getMessage());
                throw new Exception("register user info ex:" + e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }
}
