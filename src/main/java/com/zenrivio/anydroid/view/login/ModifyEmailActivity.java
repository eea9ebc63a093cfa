/*
 * Lets the user enter a new email address, checks it locally, and submits it with the login token
 * on an IO thread while a loading indicator is shown. The boolean reply comes back on the main
 * thread. Success closes the screen; failure keeps it open with a toast so the address can be
 * corrected and sent again.
 */
package com.zenrivio.anydroid.view.login;

import android.os.Bundle;
import android.view.KeyEvent;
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
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.InputUtils;
import app.util2.LoadingHelper;

import app.account.EmailApi;

public class ModifyEmailActivity extends BaseActivity {
    private ImageView back;
    private TextView done;
    private EditText email;

    /**
     * The loading indicator is dismissed first because realModify shows it before every request
     * and both outcomes end that request.
     */
    private void handleModifyResult(boolean result) {
        LoadingHelper.dismissLoading();
        if (result) {
            Toast.makeText(this, R.string.toast_modify_email_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.toast_modify_email_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        email = findViewById(R.id.input_email);
        setListenner();
    }

    private void realModify() {
        // Checks run in order: an empty field gets its own message before the format check, and
        // either failure returns before the keyboard is hidden, the loading indicator is shown or
        // any network work starts.
        if (email.getText().toString().length() <= 0) {
            Toast.makeText(this, R.string.please_input_email, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputUtils.isEmail(email.getText().toString())) {
            Toast.makeText(this, R.string.please_input_correct_email, Toast.LENGTH_SHORT).show();
            return;
        }
        InputUtils.hideKeyboard(this);
        LoadingHelper.showLoading(this);
        ResultObserver<Boolean> observer = new ResultObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                handleModifyResult(value);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ModifyEmailActivity.this, R.string.net_un_connect, Toast.LENGTH_SHORT).show();
                LoadingHelper.dismissLoading();
            }
        };

        // The field text is read when the IO-thread lambda runs, not at the moment done was
        // tapped. Exceptions are rethrown so Observable.create delivers them to onError, which
        // also dismisses the loading indicator.
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                EmailApi api = new EmailApi();
                String passOld = email.getText().toString();
                Boolean result = api.modifyEmail(LoginManager.getInstance().getToken(), passOld);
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

    private void setListenner() {
        back.setOnClickListener((v) -> finish());
        done.setOnClickListener((v) -> realModify());
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both branches return false, so the default editor action handling still runs
                // after focus is cleared and the keyboard is hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    email.clearFocus();
                    InputUtils.hideKeyboard(ModifyEmailActivity.this);
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyemail);
        initView();
    }
}
