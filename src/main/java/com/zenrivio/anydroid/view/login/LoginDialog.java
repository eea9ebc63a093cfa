/*
 * Full-screen transparent dialog, anchored to the bottom, that offers two routes into
 * LoginRegisterActivity: plain login, or the register page chosen by a category extra. Tapping the
 * background view dismisses it, and each button dismisses it right after starting the activity.
 */
package com.zenrivio.anydroid.view.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrivio.anydroid.R;

public class LoginDialog extends Dialog {

    private Context context;
    private TextView accountLogin;
    private TextView register;

    public LoginDialog(@NonNull Context context) {
        super(context, R.style.dialog_transparent);
        setContentView(R.layout.dialog_login);
        this.context = context;
        initDialog();
        initView();
        setListener();
    }

    private void initDialog() {
        Window window = getWindow();
        // Width and height are set to match parent and the decor padding is zeroed so the dialog
        // layout fills the window; setAttributes applies these edits at the end.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);//添加动画
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);

        // The background view covers the area around the buttons, so a tap outside them closes the
        // dialog.
        View dialogView = findViewById(R.id.login_dialog_bg);
        dialogView.setOnClickListener(view -> dismiss());
    }

    private void initView() {
        accountLogin = findViewById(R.id.account_login);
        register = findViewById(R.id.register);
    }

    private void setListener() {
        accountLogin.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(context, LoginRegisterActivity.class);
            context.startActivity(intent);
            dismiss();
        });

        register.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(context, LoginRegisterActivity.class);
            // LoginRegisterActivity compares this extra with the exact value register to open on
            // the register page; any other or missing value shows login.
            intent.putExtra("category", "register");
            context.startActivity(intent);
            dismiss();
        });
    }
}
