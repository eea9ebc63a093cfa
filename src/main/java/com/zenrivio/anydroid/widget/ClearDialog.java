/*
 * A confirmation dialog with cancel and confirm buttons and an option check box, sized to 77% of
 * the screen width. Tapping the check box or its title toggles it. Confirm dismisses the dialog
 * and hands the stored params and the check box state to the callback, while cancel only
 * dismisses. For the send type, the option and its title are hidden.
 */
package com.zenrivio.anydroid.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenrivio.anydroid.R;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.ProgressDataType;

public class ClearDialog<T> extends Dialog implements View.OnClickListener {
    private CheckBox checkBox;
    private IConsumerSecond<T,Boolean> callback;
    private T params;

    public ClearDialog(Context context, T params, IConsumerSecond<T,Boolean> callback) {
        super(context, R.style.dialog_transparent);
        this.setContentView(R.layout.dialog_clear_transfer_record);
        this.callback = callback;
        this.params = params;
        initWindow();
        initView();
    }

    private void initView() {
        this.getWindow().setWindowAnimations(R.style.dialog_anim);
        checkBox = findViewById(R.id.checkBox);
        checkBox.setOnClickListener(this);
        findViewById(R.id.title_1).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen gives 831 px, since 1080 × 0.77 = 831.6 and the cast
        // truncates.
        attributes.width = (int) (displayMetrics.widthPixels * 0.77f);
        window.setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消
            case R.id.cancel:
                this.dismiss();
                break;
            //确认
            case R.id.confirm:
                this.dismiss();
                if (callback != null) {
                    // params is read at click time, so a value set through setParams after
                    // construction is what the callback receives.
                    callback.accept(params,checkBox.isChecked());
                }
                break;
            case R.id.checkBox:
            case R.id.title_1:
                checkBox.setChecked(!checkBox.isChecked());
                break;
        }
    }

    public void setParams(T params) {this.params = params;}
    public ClearDialog setProgressDataType(ProgressDataType type) {
        if (type == ProgressDataType.send) {
            // INVISIBLE keeps their space in the layout. The check box keeps its state, so confirm
            // still passes its value, false unless toggled earlier.
            findViewById(R.id.title_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.checkBox).setVisibility(View.INVISIBLE);
        }
        return this;
    }
}
