/*
 * Screen for requesting a password-reset email. It checks the typed address and, only when it
 * passes, sends it to PasswordRecoveryApi off the main thread, then reports the outcome with a
 * toast. Editing the field hides the inline error shown after a rejected attempt, and the
 * keyboard's done action drops focus and hides the keyboard. A loading indicator is shown before
 * the request and dismissed in both the result and the error path.
 */
package com.zenrivio.anydroid.view.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.InputUtils;
import app.util2.LoadingHelper;

import app.account.PasswordRecoveryApi;

public class ForgetPasswordActivity extends BaseActivity {
    private ImageView back;
    private TextView sendEmail;
    private EditText email;
    private TextView error;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        email = findViewById(R.id.email);
        sendEmail = findViewById(R.id.send_email);
        sendEmail.setSelected(true);
        error = findViewById(R.id.email_error);
        setOnClickListener();
    }

    /**
     * 按钮点击监听
     */
    private void setOnClickListener() {
        back.setOnClickListener(view -> ForgetPasswordActivity.this.finish());
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the error label, so it stays visible only until the user changes
                // the address after a rejected attempt.
                error.setVisibility(View.GONE);
            }
        });
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        email.clearFocus();
                        InputUtils.hideKeyboard(ForgetPasswordActivity.this);
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's own handling of
                // done still runs after focus is cleared.
                return false;
            }
        });
        sendEmail.setOnClickListener(view -> {
            // Only addresses that pass InputUtils.isEmail reach the network; otherwise the inline
            // error and a short toast are shown and nothing is sent.
            if (InputUtils.isEmail(email.getText().toString())) {
                realSendEmail();
            } else {
                error.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns the API's boolean into one of two long toasts: true gives reset_email_sent and false
     * gives reset_email_failed. It also closes the loading indicator opened by realSendEmail.
     */
    private void handSendResult(boolean boo) {
        LoadingHelper.dismissLoading();
        int str = boo ? R.string.reset_email_sent
                : R.string.reset_email_failed;
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    private void realSendEmail() {
        // The indicator opened here is closed either by handSendResult on a result or by onError
        // on failure.
        LoadingHelper.showLoading(ForgetPasswordActivity.this);
        ResultObserver<Boolean> resultObserver = new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean boo) {
                handSendResult(boo);
            }

            // Shows the network-failure toast and closes the loader, the same cleanup
            // handSendResult does on a result.
            @Override
            public void onError(Throwable e) {
                Toast.makeText(ForgetPasswordActivity.this, R.string.network_request_failed, Toast.LENGTH_SHORT).show();
                LoadingHelper.dismissLoading();
            }
        };

        // The request runs on the io scheduler and the observer runs on the main thread, so the
        // callbacks may touch views. The email is read here on the main thread.
        final String address = email.getText().toString();
        // An exception rethrown inside create is delivered to the observer's onError, so every
        // failure of the API call ends in the network-failure toast.
        Observable.<Boolean>create(emitter -> {
            try {
                PasswordRecoveryApi change = new PasswordRecoveryApi();
                emitter.onNext(change.requestPasswordRecovery(address));
            } catch (Exception e) {
                System.out.printf("ex:" + e.getMessage());
                throw new Exception("register user info ex:" + e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }
}
