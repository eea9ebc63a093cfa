/*
 * Changes the account password: the user enters the old password and the new one twice, the input
 * is checked locally, and the request is sent with the login token on an IO thread. The reply is a
 * UserInfoData handled on the main thread by logOut. On success logOut clears the login state and
 * opens LoginRegisterActivity. Any edit in the three fields hides the inline error, and the eye
 * icon toggles masking of the old password only.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.BaseActivity;

import rx.ResultObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.LoadingHelper;

import welbezo.basicmodel.UserInfoData;

import app.account.PasswordApi;

public class ModifyPasswordActivity extends BaseActivity {
    private ImageView back;
    private TextView done;
    private TextView error;
    private ImageView seePsw;
    private boolean showPsw = false;
    private EditText old_psw;
    private EditText new_psw1;
    private EditText new_psw2;

    /**
     * Called on every change to the old password. The eye icon is visible only while that field
     * has text, so clearing the field hides the icon.
     */
    private void hasText() {
        int len = old_psw.getText().toString().length();
        if (len > 0) {
            seePsw.setVisibility(View.VISIBLE);
        } else {
            seePsw.setVisibility(View.GONE);
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        error = findViewById(R.id.modify_error);
        seePsw = findViewById(R.id.modify_psw);
        old_psw = findViewById(R.id.input_oldpsssword);
        new_psw1 = findViewById(R.id.input_newpassword);
        new_psw2 = findViewById(R.id.input_newpasswordc);
        setListenner();
    }

    /**
     * On success, the login state is removed and this screen finished before LoginRegisterActivity
     * starts, so the user must sign in again with the new password. On failure, only a 422 code
     * whose auth errors contain the given sentence produces a message, shown both as a toast and
     * in the inline error view. The loading indicator is dismissed in every case.
     */
    private void logOut(UserInfoData result) {
        LoadingHelper.dismissLoading();
        if (result.isIs_success()) {
            Toast.makeText(this, R.string.modify_psw_success, Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().removeLoginState(this);
            finish();
            Intent intent = new Intent();
            intent.setClass(this, LoginRegisterActivity.class);
            startActivity(intent);
        } else {
            if (result.getCode() == 422 && result.getUserInfoErrorResult().getErrors().getAuth()
                    .contains("Your email address or password is incorrect.")) {
                Toast.makeText(this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                error.setVisibility(View.VISIBLE);
                error.setText(R.string.password_incorrect);
            }
        }
    }

    private void realModify() {
        // Checks run in this order, and the first failing one stops the request: both new fields
        // empty; either new field shorter than six characters; the two new fields differ; the old
        // password equals the confirmation. For example, new fields "abc" and "" pass the first
        // check because only one is empty, then fail the length check, which shows only a toast
        // and leaves the inline error unchanged.
        if (TextUtils.isEmpty(new_psw1.getText()) && TextUtils.isEmpty(new_psw2.getText())) {
            Toast.makeText(this, R.string.input_new_password_please, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.input_new_password_please);
        } else if (new_psw1.getText().toString().length() < 6 || new_psw2.getText().toString().length() < 6) {
            Toast.makeText(this, R.string.password_less_six, Toast.LENGTH_SHORT).show();

        } else if (!new_psw1.getText().toString().equals(new_psw2.getText().toString())) {
            Toast.makeText(this, R.string.error_password_not_same, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.error_password_not_same);
        } else if(old_psw.getText().toString().equals(new_psw2.getText().toString())){
            Toast.makeText(this, R.string.modify_psw_old_new_same, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.modify_psw_old_new_same);
        } else {
            LoadingHelper.showLoading(this);
            ResultObserver<UserInfoData> observer = new ResultObserver<UserInfoData>() {
                @Override
                public void onNext(UserInfoData value) {
                    logOut(value);
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(ModifyPasswordActivity.this, R.string.net_un_connect, Toast.LENGTH_SHORT).show();
                    LoadingHelper.dismissLoading();
                }
            };

            // Exceptions from the API are rethrown so Observable.create passes them to onError,
            // which shows the network toast and dismisses the loading indicator.
            Observable.create((ObservableEmitter<UserInfoData> emitter) -> {
                try {
                    PasswordApi api = new PasswordApi();
                    UserInfoData result = api.modifyPassword(LoginManager.getInstance().getToken(), old_psw.getText().toString(), new_psw1.getText().toString(), new_psw1.getText().toString());
                    emitter.onNext(result);
                } catch (Exception e) {
                    System.out.printf("ex:" + e.getMessage());
                    throw new Exception("register user info ex:" + e.getMessage());
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    private void setListenner() {

        back.setOnClickListener((v) -> finish());
        old_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasText();
                // Clearing the error on each keystroke hides any message from the previous attempt
                // as soon as the user starts correcting the input; the two new-password watchers
                // do the same.
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        new_psw1.addTextChangedListener(new TextWatcher() {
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
        // showPsw says whether the text is shown now, so the first click reveals and the second
        // masks again. Only the old-password field is affected.
        seePsw.setOnClickListener((v) -> {
                    if (!showPsw) {
                        seePsw.setSelected(true);
                        old_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        seePsw.setSelected(false);
                        old_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    showPsw = !showPsw;
                }
        );
        done.setOnClickListener((v) -> realModify());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);
        initView();
    }
}
