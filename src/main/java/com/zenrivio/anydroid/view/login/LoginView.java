/*
 * Email-and-password login panel. It shows floating labels and the reveal and clear icons only
 * while the fields hold text, validates input, and sends a LoginReqData through LoginApi on the io
 * scheduler, with the result delivered on the main thread. On success it stores the session
 * through LoginManager and calls the host's back callback; the register and forgot-password links
 * hand off to the callback and to ForgetPasswordActivity. It listens for EventBus LoginResult
 * events while attached to a window. setCallBack must be called before any click or event, as the
 * handlers call callBack without a null check.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anydroid.R;

import rx.ResultObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.InputUtils;
import app.util2.LoadingHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.LoginReqData;

import app.account.LoginApi;

/**
 * 邮箱登录界面
 */
public class LoginView extends ConstraintLayout {

    private Context context;
    private EditText email;
    private EditText passWord;

    private TextView register;
    private TextView login;
    private TextView tvAccount;
    private TextView tvPsw;

    private CallBack callBack;
    private ImageView seePsw;
    private ImageView clearPsw;
    private TextView forgetPsw;

    private boolean showPsw = false;

    /**
     * Every constructor funnels into initView, so inflation and listeners happen however the
     * view is built. EventBus registration follows the window attachment.
     */
    public LoginView(Context context) {
        super(context);
        initView(context, null);
    }

    public LoginView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public LoginView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        this.context = context;
        // inflate with this as root attaches the layout's views under this ConstraintLayout, so
        // the findViewById calls below search them.
        inflate(context, R.layout.login_view, this);
        login = findViewById(R.id.login);
        login.setSelected(true);
        forgetPsw = findViewById(R.id.forget_psw);
        register = findViewById(R.id.register);
        seePsw = findViewById(R.id.see_psw);
        clearPsw = findViewById(R.id.clear_psw);
        email = findViewById(R.id.email);
        passWord = findViewById(R.id.login_password);
        tvAccount = findViewById(R.id.tv_account);
        tvPsw = findViewById(R.id.tv_psw);

        setOnClickListener();
        // Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 按钮点击监听
     */
    private void setOnClickListener() {
        register.setOnClickListener(view -> {
            // Delegates to the host, which in LoginRegisterActivity swaps this view out for the
            // register view.
            callBack.register();
        });
        login.setOnClickListener(view -> {
            realLogin();
        });
        passWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke in either field reruns hasText, which checks both fields, so the
                // labels and icons stay in step whichever one changed.
                hasText();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        passWord.clearFocus();
                        InputUtils.hideKeyboard(context);
                        break;
                }
                // Returning false leaves the done action unconsumed after focus is cleared and the
                // keyboard hidden.
                return false;
            }
        });
        passWord.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus changes in either direction clear the field's selected state.
                LoginView.this.passWord.setSelected(false);
            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasText();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        email.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LoginView.this.email.setSelected(false);
            }
        });
        clearPsw.setOnClickListener(view -> {
            // Setting null empties the field; the text watcher then runs hasText, which hides the
            // password label and both icons.
            passWord.setText(null);
        });
        seePsw.setOnClickListener(view -> {
            // showPsw says whether the text is shown now: false (the start) makes this click
            // reveal it, true masks it again.
            if (!showPsw) {
                seePsw.setSelected(true);
                passWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                seePsw.setSelected(false);
                passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Places the cursor at the end of the text after the switch, so typing continues where
            // it left off.
            passWord.setSelection(passWord.getText().length());
            showPsw = !showPsw;
        });
        forgetPsw.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getContext(), ForgetPasswordActivity.class);
            getContext().startActivity(intent);
        });
    }

    /**
     * 有没有文字显示对应的控件
     */
    private void hasText() {
        // Example: email "a" and an empty password shows tvAccount and hides tvPsw, seePsw and
        // clearPsw.
        if (email.getText().toString().length() > 0) {
            tvAccount.setVisibility(VISIBLE);
        } else {
            tvAccount.setVisibility(GONE);
        }

        if (passWord.getText().toString().length() > 0) {
            tvPsw.setVisibility(VISIBLE);
            seePsw.setVisibility(VISIBLE);
            clearPsw.setVisibility(VISIBLE);
        } else {
            tvPsw.setVisibility(GONE);
            seePsw.setVisibility(GONE);
            clearPsw.setVisibility(GONE);
        }
    }

    private void realLogin() {
        // Checks run in order, empty email or password first, then email format; either failure
        // shows a toast and returns before the loading indicator appears.
        if (email.getText().toString().length() <= 0 || passWord.getText().toString().length() <= 0) {
            Toast.makeText(getContext(), R.string.enter_email_and_password, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!InputUtils.isEmail(email.getText().toString())) {
            Toast.makeText(getContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingHelper.showLoading(context);

        ResultObserver<LoginResult> resultObservable = new ResultObserver<LoginResult>() {
            @Override
            public void onNext(LoginResult result) {
                handleLoginResult(result);
            }

            // Covers errors rethrown from the emitter, not a failed login, which arrives in onNext
            // as a LoginResult.
            @Override
            public void onError(Throwable e) {
                LoadingHelper.dismissLoading();
                Toast.makeText(context, R.string.network_request_failed, Toast.LENGTH_SHORT).show();
            }
        };
        Observable.<LoginResult>create(emitter -> {
            try {
                LoginApi change = new LoginApi();
                LoginReqData registerUserInfo = new LoginReqData();
                registerUserInfo.setEmail(email.getText().toString());
                registerUserInfo.setPassword(passWord.getText().toString());
                registerUserInfo.setProduct("AnyDroid (Android)");
                emitter.onNext(change.login(registerUserInfo));
            } catch (Exception e) {
                System.out.printf("ex:" + e.getMessage());
                throw new Exception("register user info ex:" + e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObservable);
    }

    /**
     * Closes the loader opened in realLogin before reporting the result.
     */
    private void handleLoginResult(LoginResult result) {
        LoadingHelper.dismissLoading();
        if (result.isIs_success()) {
            Toast.makeText(getContext(), R.string.login_success, Toast.LENGTH_LONG).show();
            // The host's back runs before the session is saved; saving then posts the result on
            // EventBus, and onEvent calls back again if this view is still registered.
            callBack.back();
            LoginManager.getInstance().savaLoginState(context,result);
        } else {
            // An HTTP code of 422 gets the wrong-credentials message; any other failure gets the
            // generic failure message.
            Toast.makeText(getContext(), result.getHttpCode() == 422 ? R.string.login_wrong_credentials : R.string.login_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Host hooks, as LoginRegisterActivity implements them: register switches to the sign-up page,
     * back leaves the login flow, and closeKeyboard is part of the same contract.
     */
    public interface CallBack {
        void closeKeyboard();

        void register();

        void back();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow, so a view removed from the frame by the activity stops
        // receiving events until it is added again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult result) {
        // Only successful results trigger back; the failed result LoginManager posts on logout is
        // ignored.
        if(result.isIs_success()){
            callBack.back();
        }
    }
}
