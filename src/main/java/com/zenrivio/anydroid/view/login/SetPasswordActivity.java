/*
 * Screen where a logged-in user sets a new password by typing it twice. Pressing done validates
 * both fields locally, then sends the change with the session token while a loading indicator
 * shows. A true result clears the stored login state and opens LoginRegisterActivity; a false
 * result or an exception shows a retry message. Typing in either field hides the inline error
 * label.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.BaseActivity;

import app.account.PasswordApi;
import app.util2.LoadingHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import rx.ResultObserver;

public class SetPasswordActivity extends BaseActivity {
    private ImageView back;
    private TextView done;
    private TextView error;
    private EditText new_psw1, new_psw2;

    /**
     * Returns true only when the fields are filled, each has at least 6 characters, and they
     * match; the first failing rule shows a Toast and returns false.
     */
    private boolean checkModify() {
        // This branch is taken only when both fields are empty; if just one is empty, its length
        // of 0 fails the next check, so the user sees the too-short message instead.
        if (TextUtils.isEmpty(new_psw1.getText()) && TextUtils.isEmpty(new_psw2.getText())) {
            Toast.makeText(this, R.string.input_new_password, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.input_new_password);
            return false;
        } else if (new_psw1.getText().toString().length() < 6 || new_psw2.getText().toString().length() < 6) {
            Toast.makeText(this, R.string.password_too_short, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!new_psw1.getText().toString().equals(new_psw2.getText().toString())) {
            Toast.makeText(this, R.string.enter_psw_nolike, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.enter_psw_nolike);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run after setContentView, since the views are looked up in the inflated layout;
     * listeners are bound last so they never see null fields.
     */
    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.modify_psw_done);
        error = findViewById(R.id.rec);
        new_psw1 = findViewById(R.id.new_psw1);
        new_psw2 = findViewById(R.id.new_psw2);
        setListenner();
    }

    /**
     * Called only on a true result; the stored login state is removed before LoginRegisterActivity
     * starts, so the user has to sign in again.
     */
    private void logOut() {
        LoadingHelper.dismissLoading();
        Toast.makeText(this, R.string.modyfy_success, Toast.LENGTH_LONG).show();
        LoginManager.getInstance().removeLoginState(this);
        finish();
        Intent intent = new Intent();
        intent.setClass(this, LoginRegisterActivity.class);
        startActivity(intent);
    }

    private void realSet() {
        if (!checkModify()) {
            return;
        }
        // Loading is shown only after validation passes; both observer paths dismiss it.
        LoadingHelper.showLoading(this);
        ResultObserver<Boolean> resultObserver = new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    logOut();
                } else {
                    // A false result takes the same path as a failure, passing null because there
                    // is no exception.
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(SetPasswordActivity.this, R.string.network_error_retry, Toast.LENGTH_SHORT).show();
                LoadingHelper.dismissLoading();
            }
        };

        // The request runs on an io thread and is delivered on the main thread, so the observer
        // can touch views and Toasts. It emits whether the server accepted the password. Exceptions
        // are rethrown so they reach onError.
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                PasswordApi passwordApi = new PasswordApi();
                // The token is read from LoginManager on the io thread; only the success flag of
                // the response is emitted.
                emitter.onNext(passwordApi.modifyPassword(LoginManager.getInstance().getToken(),
                        "", new_psw1.getText().toString(), new_psw1.getText().toString()).isIs_success());
            } catch (Exception e) {
                System.out.printf("ex:" + e.getMessage());
                throw new Exception("register user info ex:" + e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }

    private void setListenner() {
        back.setOnClickListener((View v) -> finish());
        new_psw1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit in either field clears the error label, so a stale message does not
                // stay while the user corrects input.
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        new_psw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        done.setOnClickListener((View v) -> realSet());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }
}
