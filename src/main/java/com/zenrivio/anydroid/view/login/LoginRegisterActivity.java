/*
 * Host screen that swaps a LoginView and a RegisterView inside one frame, starting on register
 * when the launching intent carries category register. isRegister tracks which view is showing:
 * the toolbar back button and the hardware back key both return from register to login, and leave
 * the activity only from login. It also listens on EventBus for any LoginResult and finishes,
 * which covers both a successful login and the logout event posted by LoginManager.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.zenrivio.anydroid.R;

import com.zenrivio.anydroid.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;

public class LoginRegisterActivity extends BaseActivity {

    private LoginView loginView;
    private RegisterView registerView;

    private FrameLayout frameLayout;
    private TextView title;
    private ImageView back;

    private boolean isRegister = false;

    private void initView() {
        Intent intent = getIntent();

        frameLayout = findViewById(R.id.login_register_frame);
        // Both views are built up front and kept, so switching pages moves the same instances in
        // and out of the frame; the register view's fields are cleared explicitly when it is left.
        loginView = new LoginView(this);
        registerView = new RegisterView(this);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        if ("register".equals(intent.getStringExtra("category"))) {
            isRegister = true;
            title.setText(R.string.register_title);
            frameLayout.addView(registerView);
        } else {
            frameLayout.addView(loginView);
        }
        setListenner();
    }

    private void setListenner() {
        loginView.setCallBack(new LoginView.CallBack() {
            @Override
            public void closeKeyboard() {
                LoginCallBackHelper.detachLoginCallBack(this);
            }

            @Override
            public void back() {
                finish();
            }

            @Override
            public void register() {
                // Clearing the frame detaches the login view, which also unregisters it from
                // EventBus until it is added back.
                frameLayout.removeAllViews();
                frameLayout.addView(registerView);
                title.setText(R.string.register_title);
                isRegister = true;
            }
        });

        registerView.setCallBack(new RegisterView.CallBack() {
            @Override
            public void closeKeyboard() {
                RegisterCallBackHelper.detachRegisterCallBack(this);
            }

            @Override
            public void register() {
                RegisterCallBackHelper.finishRegisterCallBack(this);
            }

            @Override
            public void back() {
                // Sends the register view's back through the toolbar button so both share one code
                // path and the same isRegister update.
                back.performClick();
            }

            @Override
            public void finishActivity() {
                finish();
            }
        });

        back.setOnClickListener(view -> {
            if (isRegister) {
                registerView.clearEditText();
                frameLayout.removeAllViews();
                frameLayout.addView(loginView);
                title.setText(R.string.login_title);
            } else {
                finish();
            }

            // After the register branch this flips to false; in the login branch the flip has no
            // visible effect because finish was already called.
            isRegister = !isRegister;
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        initView();
        // Registered after initView, and unregistered in onDestroy only if still registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult result) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back on the register page does the same swap as the toolbar button; returning
        // true consumes the key so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRegister) {
            registerView.clearEditText();
            frameLayout.removeAllViews();
            frameLayout.addView(loginView);
            title.setText(R.string.login_title);
            isRegister = !isRegister;

            LoginManager.getInstance().isLoginState();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginManager.getInstance().isLoginState();
        }

        // On the login page the key falls through to the default handling, which performs the
        // normal back action.
        return super.onKeyDown(keyCode, event);
    }
}
