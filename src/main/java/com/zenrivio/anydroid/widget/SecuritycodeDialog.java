/*
 * Presents a modal prompt with a title, a content text, and cancel and confirm buttons, then
 * reports the choice to a CallBack. The full constructor builds, wires and shows it in one step.
 * Alternatively, the one-argument constructor inflates a layout, and a setDialog overload later
 * sets the callback, texts and button labels and shows it. show refuses to open over a finishing
 * Activity and closes an already open dialog. onClick dismisses on every click and passes the
 * content text on confirm.
 */
package com.zenrivio.anydroid.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anydroid.R;

/**
 * 自定义Dialog
 */
public class SecuritycodeDialog extends Dialog implements View.OnClickListener {
    private CallBack callBack;
    /**
     * Must be an Activity and set before show, because show casts it; the one-argument constructor
     * leaves it unset until setDialog.
     */
    private Context context;

    public interface CallBack {
        void cancel(View view);

        void confirm(String content);
    }

    /**
     * Inflates a different layout from the full constructor, and neither wires the buttons nor
     * sets a callback; a setDialog call must follow.
     */
    public SecuritycodeDialog(Context context) {
        super(context, R.style.MyCustomDialogTheme);
        setContentView(R.layout.dialog_et);
        this.setCanceledOnTouchOutside(false);
    }

    public SecuritycodeDialog(Context context, CallBack callBack, String title, String content) {
        this(context, callBack, title, content, context.getString(R.string.str_cancel), context.getString(R.string.key_file_confirm));
    }

    public SecuritycodeDialog(Context context, CallBack callBack, String title, String content, String cancelNameText, String confirmNameText) {
        super(context, R.style.MyCustomDialogTheme);
        setContentView(R.layout.dialog_et_2);
        this.setCanceledOnTouchOutside(false);
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        TextView titleTv = findViewById(androidx.media.R.id.title);
        titleTv.setText(title);
        ((TextView) findViewById(com.flyco.tablayout.R.id.content)).setText(content);
        View text_cancel = findViewById(R.id.cancel);
        // A null cancel label hides the cancel button, leaving confirm as the only choice.
        if (cancelNameText != null) {
            ((TextView) text_cancel).setText(cancelNameText);
        } else {
            text_cancel.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirmNameText);
        show();
    }

    public void setDialog(Context context, CallBack callBack, String title) {
        // Fills the button labels from the standard cancel and confirm strings.
        setDialog(context, callBack, title, context.getString(R.string.str_cancel), context.getString(R.string.key_file_confirm));
    }

    public void setDialog(Context context, CallBack callBack, String title, String cancelNameText, String confirmNameText) {
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        TextView titleTv = findViewById(androidx.media.R.id.title);
        titleTv.setText(title);
        View text_cancel = findViewById(R.id.cancel);
        if (cancelNameText != null) {
            ((TextView) text_cancel).setText(cancelNameText);
        } else {
            text_cancel.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirmNameText);
        show();
    }

    public void setDialog(Context context, CallBack callBack, int titleRes, String cancelNameText, String confirmNameText) {
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        TextView titleTv = findViewById(androidx.media.R.id.title);
        titleTv.setText(titleRes);
        View text_cancel = findViewById(R.id.cancel);
        if (cancelNameText != null) {
            ((TextView) text_cancel).setText(cancelNameText);
        } else {
            text_cancel.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirmNameText);
        show();
    }

    @Override
    public void show() {
        // Calling show while the dialog is open therefore closes it, and a finishing Activity
        // never gets a new window.
        if (this.isShowing() || ((Activity) context).isFinishing()) {
            this.dismiss();
        } else {
            super.show();
        }
    }

    public void disMissDialog() {
        if (this.isShowing()) this.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (callBack == null) {
            this.dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.confirm:
                // Dismissing first means the callback runs with the dialog already closed, while
                // its views can still be read, as the next line does.
                this.dismiss();
                String name = ((TextView) findViewById(com.flyco.tablayout.R.id.content)).getText().toString();
                callBack.confirm(name);
                break;
            case R.id.cancel:
                // Cancel notifies before dismissing, the reverse of confirm, so this callback
                // still sees an open dialog.
                callBack.cancel(v);
                this.dismiss();
                break;
        }
        this.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Outside touches follow the same flag, so setCancelable(true) lets both the back key and
        // outside taps close the dialog.
        this.setCanceledOnTouchOutside(flag);
    }
}
