/*
 * Provides a registration form as a self-inflating ConstraintLayout: it validates an email and two
 * password fields, sends the request on an IO thread and handles the result on the main thread. A
 * successful result is converted into a LoginResult, stored through LoginManager and reported to
 * the host through CallBack.finishActivity. EventBus registration follows window attachment, and a
 * successful LoginResult event also finishes the host. The terms text is turned into two clickable
 * links that open web pages.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anydroid.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util2.InputUtils;
import app.util2.LoadingHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.RegisterResult;
import welbezo.bean.RegisterReqData;

import rx.ResultObserver;

import web.WebOpener;

import account.RegisterApi;

public class RegisterView extends ConstraintLayout {

    private Context context;
    private TextView register;
    private EditText email;
    private EditText psw;
    private EditText psw_ex;
    private TextView regulation;

    /**
     * Only finishActivity is called from this class, and callBack is used without a null check, so
     * setCallBack must be called before a registration succeeds or a successful LoginResult event
     * arrives.
     */
    private CallBack callBack;

    public interface CallBack {
        void back();
        void register();
        void closeKeyboard();
        void finishActivity();
    }

    /**
     * Every constructor ends in initView, so the views exist whichever constructor layout
     * inflation uses.
     */
    public RegisterView(Context context) {
        super(context);
        initView(context,null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflates the layout into this view itself, so the findViewById calls below search the
        // inflated children.
        View.inflate(this.context, R.layout.view_register,this);
        register = findViewById(R.id.register);
        register.setSelected(true);
        email = findViewById(R.id.email_register);
        psw = findViewById(R.id.psw_register);
        psw_ex = findViewById(R.id.psw_ex_register);
        regulation = findViewById(R.id.regulation);
        setOnClickListener();
        // Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check guards against a second registration, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 重写onDetachedFromWindow()方法，解注册消息
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 处理控件添加相应点击事件
     */
    private void setOnClickListener() {
        register.setOnClickListener(v ->{
            realRegister();
        });

        psw_ex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the Done action of the confirm field, focus is cleared and the keyboard
                // hidden; returning false leaves the action unconsumed, so default handling still
                // runs.
                if (actionId== EditorInfo.IME_ACTION_DONE) {
                    psw_ex.clearFocus();
                    InputUtils.hideKeyboard(context);
                }
                return false;
            }
        });
        setRegulationClickListener();
        regulation.setOnClickListener(v -> {

        });
    }

    private void realRegister() {
        // Checks run in order and stop at the first failure with its own toast: any empty field, a
        // malformed email, either password shorter than six characters (abc12 has five and is
        // rejected), then a mismatch between the two passwords.
        if (email.getText().toString().length() > 0
                && psw.getText().toString().length() > 0
                && psw_ex.getText().toString().length() > 0) {
            if (!InputUtils.isEmail(email.getText().toString())) {
                Toast.makeText(getContext(), R.string.login_email_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (psw.getText().toString().length() < 6 || psw_ex.getText().toString().length() < 6) {
                Toast.makeText(getContext(), R.string.psw_too_simple,Toast.LENGTH_SHORT).show();
                return;
            }
            if (!psw.getText().toString().equals(psw_ex.getText().toString())) {
                Toast.makeText(getContext(), R.string.new_psw_different, Toast.LENGTH_SHORT).show();
                return;
            }
            // Dismissed either in onError or at the start of handleRegisResult.
            LoadingHelper.showLoading(context);
            ResultObserver<RegisterResult> registerResultObserver = new ResultObserver<RegisterResult>() {
                @Override
                public void onNext(RegisterResult t) {
                    handleRegisResult(t);
                }

                @Override
                public void onError(Throwable e) {
                    LoadingHelper.dismissLoading();
                    Toast.makeText(RegisterView.this.context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            };
            // The request is built and sent on the IO scheduler; any exception is wrapped and
            // rethrown, so it reaches onError, which hides the loading indicator and shows the
            // network error toast.
            Observable.<RegisterResult>create((ObservableEmitter<RegisterResult> emitter)-> {
                try {
                    RegisterApi registerApi = new RegisterApi();
                    RegisterReqData req = new RegisterReqData();
                    req.setEmail(email.getText().toString());
                    req.setPassword(psw.getText().toString());
                    req.setPassword_confirmation(psw_ex.getText().toString());
                    req.setProduct("AnyDroid (Android)");

                    RegisterResult registerResult = registerApi.register(req);
                    emitter.onNext(registerResult);
                } catch (final Exception ex) {
                    System.out.printf("ex:" + ex.getMessage());
                    throw new Exception("register user info ex:" + ex.getMessage());
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(registerResultObserver);
        } else {
            Toast.makeText(getContext(), R.string.nick_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注册回调处理
     * @param registerResult 注册结果
     */
    private void handleRegisResult(RegisterResult registerResult) {
        // Dismissed first so that every outcome below ends the loading indicator.
        LoadingHelper.dismissLoading();
        if (registerResult.isIs_success()) {
            Toast.makeText(getContext(), R.string.register_success_tip, Toast.LENGTH_LONG).show();
            // Copies the register response field by field into a LoginResult so it is stored
            // through the same save path as a login.
            LoginResult loginResult = new LoginResult();
            loginResult.setIs_success(registerResult.isIs_success());
            loginResult.setEmail(registerResult.getEmail());
            loginResult.setNickname(registerResult.getNickname());
            loginResult.setLang(registerResult.getLang());
            loginResult.setCountry(registerResult.getCountry());
            loginResult.setToken(registerResult.getToken());
            loginResult.setIs_active(registerResult.isIs_active());
            loginResult.setAvatar(registerResult.getAvatar());
            loginResult.setIs_password(registerResult.isIs_password());
            loginResult.setOauths(registerResult.getOauths());
            LoginManager.getInstance().savaLoginState(context, loginResult);
            callBack.finishActivity();
        } else {
            // A 422 response (HTTP unprocessable entity) carries field errors: the first email
            // message and then the first password message are toasted when present, so both can
            // show; any other failure shows a generic toast.
            if (registerResult.getHttpCode() == 422) {
                if (registerResult.getRegisterErrorResult().getErrors().getEmail() != null) {
                    Toast.makeText(getContext(),registerResult.getRegisterErrorResult().getErrors().getEmail().get(0),Toast.LENGTH_SHORT).show();
                }
                if (registerResult.getRegisterErrorResult().getErrors().getPassword() == null) {
                    return;
                }
                Toast.makeText(getContext(),registerResult.getRegisterErrorResult().getErrors().getPassword().get(0),Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(),R.string.register_join_error_tip,Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 清除Edit里的内容
     */
    protected void clearEditText() {
        // Clears all three fields; setText with null leaves each one empty.
        email.setText(null);
        psw.setText(null);
        psw_ex.setText(null);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 处理用户登录消息，登录成功后注册界面结束
     * @param loginResult 登录结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult loginResult) {
        // Only successful login events finish the host; failures are ignored here.
        if (loginResult.isIs_success()) {
            callBack.finishActivity();
        }
    }

    /**
     * 处理超链接点击事件
     */
    private void setRegulationClickListener() {
        // Each link's range is found by searching the full hint text for its title, so both titles
        // must occur in that text: otherwise indexOf returns -1 and setSpan rejects the negative
        // start.
        SpannableString spanStr = new SpannableString(context.getString(R.string.login_register_screen_hint));
        String litmitName = context.getString(R.string.login_privacy_policy);
        int startOne = context.getString(R.string.login_register_screen_hint).indexOf(litmitName);

        String servername = context.getString(R.string.common_service_agreement);
        int startTwo = context.getString(R.string.login_register_screen_hint).indexOf(servername);
        context.getString(R.string.login_register_screen_hint);

        // Tapping the privacy-policy range opens its URL resource, with the same title string as
        // the page title.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebOpener.openUrl(context, context.getString(R.string.login_privacy_policy_url)
                        , context.getString(R.string.login_privacy_policy));
            }
        }, startOne, startOne + litmitName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebOpener.openUrl(context, context.getString(R.string.common_service_agreement_url)
                        , context.getString(R.string.common_service_agreement));
            }
        }, startTwo, startTwo + servername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        regulation.setText(spanStr);
        // LinkMovementMethod is what lets the ClickableSpans receive taps inside the TextView.
        regulation.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
