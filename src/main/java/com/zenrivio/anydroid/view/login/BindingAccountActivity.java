/*
 * Links a third-party sign-in, passed in through intent extras, to a server account, either with
 * an email and password or with the email alone. initView reads the category, token and profile
 * extras and fills the form, and setListener wires the buttons and turns two phrases of the terms
 * text into links. realBinding and registerNotBinding each check the input on the main thread,
 * then send a RegisterReqData through BindAccountApi on an io thread. Both hand the resulting
 * LoginResult to handleBindingResult on the main thread, which closes the loading dialog and
 * either saves the login and finishes or shows the server's errors.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.InputUtils;
import app.util2.LoadingHelper;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.RegisterReqData;

import app.account.BindAccountApi;

import rx.ResultObserver;

import web.WebOpener;


public class BindingAccountActivity extends BaseActivity {

    private ImageView back, icon;
    private TextView pass, confirm, regulation, pleaseBinding, userName;
    private EditText email, psw, psw_ex;

    /**
     * Both are read from extras in initView and sent with every bind request. They stay null if
     * the launching intent omits them.
     */
    private String category, token;

    private void initView() {
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        token = intent.getStringExtra("third_token");

        back = findViewById(R.id.back);
        pass = findViewById(R.id.pass);
        icon = findViewById(R.id.icon);
        // The default avatar is shown while loading, for an empty URI and on failure. The loaded
        // image is drawn rounded and cached on disk.
        ImageLoader.getInstance().displayImage(intent.getStringExtra("avatar"), icon, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).displayer(new RoundedBitmapDisplayer(360)).cacheOnDisk(true).build());
        pleaseBinding = findViewById(R.id.picture_choose_hint);
        // The category extra fills the placeholder in the prompt string.
        pleaseBinding.setText(String.format(getString(R.string.anydroid_fd_pleaseBinding), intent.getStringExtra("category")));
        userName = findViewById(R.id.name);
        userName.setText(intent.getStringExtra("nickname"));
        email = findViewById(R.id.email);
        email.setText(intent.getStringExtra("email"));
        // Moves the cursor to the end of any prefilled email, so typing appends to it.
        email.setSelection(email.getText().length());
        psw = findViewById(R.id.password);
        psw_ex = findViewById(R.id.password_ex);
        confirm = findViewById(R.id.confirm);
        confirm.setSelected(true);
        regulation = findViewById(R.id.regulation);
        setListener();
    }

    private void setListener() {
        back.setOnClickListener(v -> finish());
        // pass sends the bind request with only the email, while confirm sends the email and both
        // passwords.
        pass.setOnClickListener(v -> registerNotBinding());
        psw.setOnClickListener(v -> psw.setCursorVisible(true));
        psw_ex.setOnClickListener(v -> psw_ex.setCursorVisible(true));
        confirm.setOnClickListener(v -> {
            realBinding();
        });
        regulation.setOnClickListener(v -> {
        });
        setRegulationClickListener();
    }

    private void setRegulationClickListener() {
        SpannableString spannableString = new SpannableString(getString(R.string.anydroid_fg_regulation));
        String priV = getString(R.string.anydroid_fg_private_reg);
        // Both phrases must occur inside the terms string, because their indexOf positions become
        // the start and end of the link spans.
        int index1 = getString(R.string.anydroid_fg_regulation).indexOf(priV);
        String ser = getString(R.string.anydroid_fg_service_reg);
        int index4 = getString(R.string.anydroid_fg_regulation).indexOf(ser);
        String regulationStr = getString(R.string.anydroid_fg_regulation);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                WebOpener.open(BindingAccountActivity.this, getString(R.string.anydroid_fg_private_regulation), getString(R.string.anydroid_fg_private_reg));
            }

        }, index1, index1 + priV.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                WebOpener.open(BindingAccountActivity.this, getString(R.string.anydroid_fg_service_regulation), getString(R.string.anydroid_fg_service_reg));
            }

        }, index4, index4 + ser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        regulation.setText(spannableString);
        // ClickableSpan taps are only delivered when LinkMovementMethod is set on the TextView.
        regulation.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void realBinding() {
        // The checks run in order and stop at the first failure with a single toast: all three
        // fields filled, a valid email, both passwords at least 6 characters long, then equal
        // passwords. For example, "abc12" and "abc123" fail the length check, so the mismatch
        // check is never reached.
        if (TextUtils.isEmpty(email.getText().toString()) || psw.getText().toString().length() <= 0 || psw_ex.getText().toString().length() <= 0) {
            Toast.makeText(this, R.string.anydroid_fd_infoComplete, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputUtils.isEmail(email.getText().toString())) {
            Toast.makeText(this, R.string.anydroid_fd_correctEmail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (psw.getText().toString().length() < 6 || psw_ex.getText().toString().length() < 6) {
            Toast.makeText(this, R.string.anydroid_fg_correctPassword, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!psw.getText().toString().equals(psw_ex.getText().toString())) {
            Toast.makeText(this, R.string.anydroid_fg_passwordDifferent, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog opened here is closed either in onError or in handleBindingResult.
        LoadingHelper.showLoading(this);
        ResultObserver<LoginResult> resultObserver = new ResultObserver<LoginResult>() {

            @Override
            public void onNext(LoginResult loginResult) {
                handleBindingResult(loginResult);
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingHelper.dismissLoading();
                Toast.makeText(BindingAccountActivity.this, R.string.anydroid_fg_fail_for_network_error, Toast.LENGTH_SHORT).show();
            }

        };
        // The API call and the reads of the field text both happen on an io thread, and results
        // come back on the main thread so the observer can show toasts and finish. Any exception
        // is rethrown with its message, reaches onError, and shows the network error toast.
        Observable.create((ObservableOnSubscribe<LoginResult>) emitter -> {
                    try {
                        BindAccountApi api = new BindAccountApi();
                        RegisterReqData data = new RegisterReqData();
                        data.setEmail(email.getText().toString());
                        data.setPassword(psw.getText().toString());
                        data.setPassword_confirmation(psw_ex.getText().toString());
                        data.setService(category);
                        data.setToken(token);
                        data.setProduct("AnyDroid (Android)");
                        emitter.onNext(api.bindAccount(data));
                    } catch (Exception e) {
                        System.out.printf("ex:" + e.getMessage());
                        throw new Exception("register user info ex:" + e.getMessage());
                    }
                })                                                   //准备数据
                .subscribeOn(Schedulers.io())                        //子线程执行
                .observeOn(AndroidSchedulers.mainThread())           //主线程接收
                .subscribe(resultObserver);                         //数据回调
    }

    /**
     * Shared by both request paths. On success the login is stored through LoginManager and the
     * screen closes. On a 422 status, the first email error and the first password error are each
     * shown as a separate toast when present. Any other failure status shows a generic failure
     * toast.
     */
    private void handleBindingResult(LoginResult data) {
        LoadingHelper.dismissLoading();
        if (data.isIs_success()) {
            Toast.makeText(MainApplication.getAppContext(), R.string.anydroid_fg_register_success, Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().savaLoginState(MainApplication.getAppContext(), data);
            finish();
        } else {
            // On a 422 status with neither error list present, only the loading dialog is closed.
            if (data.getHttpCode() == 422) {
                if (data.getLoginErrorResult().getErrors().getEmail() != null) {
                    Toast.makeText(MainApplication.getAppContext(), data.getLoginErrorResult().getErrors().getEmail().get(0), Toast.LENGTH_SHORT).show();
                }
                if (data.getLoginErrorResult().getErrors().getPassword() != null) {
                    Toast.makeText(MainApplication.getAppContext(), data.getLoginErrorResult().getErrors().getPassword().get(0),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainApplication.getAppContext(), R.string.anydroid_fd_registerFail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the email is validated here, because this path sends no password.
     */
    private void registerNotBinding() {
        if (TextUtils.isEmpty(email.getText().toString())) {
            Toast.makeText(this, R.string.anydroid_fg_input_email, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!InputUtils.isEmail(email.getText().toString())) {
            Toast.makeText(this, R.string.anydroid_fd_correctEmail, Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingHelper.showLoading(this);
        ResultObserver<LoginResult> resultObserver = new ResultObserver<LoginResult>() {

            @Override
            public void onNext(LoginResult loginResult) {
                handleBindingResult(loginResult);
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(BindingAccountActivity.this, R.string.anydroid_fg_fail_for_network_error, Toast.LENGTH_SHORT).show();
                LoadingHelper.dismissLoading();
            }

        };
        // Builds the same request as realBinding, but without any password fields.
        Observable.create((ObservableOnSubscribe<LoginResult>) emitter -> {
                    try {
                        BindAccountApi api = new BindAccountApi();
                        RegisterReqData data = new RegisterReqData();
                        data.setEmail(email.getText().toString());
                        data.setService(category);
                        data.setToken(token);
                        data.setProduct("AnyDroid (Android)");
                        emitter.onNext(api.bindAccount(data));
                    } catch (Exception e) {
                        System.out.printf("ex:" + e.getMessage());
                        throw new Exception("register user info ex:" + e.getMessage());
                    }
                })                                                   //准备数据
                .subscribeOn(Schedulers.io())                        //子线程执行
                .observeOn(AndroidSchedulers.mainThread())           //主线程接收
                .subscribe(resultObserver);                         //数据回调
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindingaccount);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the back button's listener, which finishes the activity, and
        // the event is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
