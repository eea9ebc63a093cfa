/*
 * Presents a modal prompt with a title, a message, and cancel and confirm buttons, and reports
 * which button was pressed to a CallBack along with the clicked view. A full constructor builds,
 * wires and shows it at once. The one-argument constructor only inflates the layout, and a
 * setDialog overload later supplies the callback, the texts from strings or resource ids, and the
 * button labels, then shows it. show logs and swallows any failure to open the window, and onClick
 * dismisses on every click.
 */
package com.zenrivio.anydroid.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anydroid.R;

import log.Logger;

public class SetDialogView extends Dialog implements View.OnClickListener {
    private final String TAG = SetDialogView.class.getName();
    private CallBack callBack;
    private Context context;

    public interface CallBack {
        void cancel(View view);

        void confirm(View view);
    }

    /**
     * Only inflates the layout; without a later setDialog the buttons have no listener and no
     * callback is set.
     */
    public SetDialogView(Context context) {
        super(context, R.style.MyCustomDialogTheme);
        setContentView(R.layout.dialog_et_2);
        this.setCanceledOnTouchOutside(false);
    }

    public SetDialogView(Context context, CallBack callBack, String title, String content) {
        this(context, callBack, title, content, context.getString(R.string.str_cancel), context.getString(R.string.key_file_confirm));
    }

    public SetDialogView(Context context, CallBack callBack, String title, String content, String cancelNameText, String confirmNameText) {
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
        // Passing null as the cancel label hides that button, so only confirm remains.
        if (cancelNameText != null) {
            ((TextView) text_cancel).setText(cancelNameText);
        } else {
            text_cancel.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirmNameText);
        show();
    }

    public void setDialog(Context context, CallBack callBack, String title, String content) {
        // Fills the button labels from the standard cancel and confirm strings.
        setDialog(context, callBack, title, content, context.getString(R.string.str_cancel), context.getString(R.string.key_file_confirm));
    }

    /**
     * Title and message come from string resource ids here, resolved by the TextViews themselves.
     */
    public void setDialog(Context context, CallBack callBack, int titleRes, int contentRes, String cancelNameText, String confirmNameText) {
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        TextView titleTv = findViewById(androidx.media.R.id.title);
        titleTv.setText(titleRes);
        ((TextView) findViewById(com.flyco.tablayout.R.id.content)).setText(contentRes);
        View text_cancel = findViewById(R.id.cancel);
        if (cancelNameText != null) {
            ((TextView) text_cancel).setText(cancelNameText);
        } else {
            text_cancel.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.confirm)).setText(confirmNameText);
        show();
    }

    public void setDialog(Context context, CallBack callBack, String title, String content, String cancelNameText, String confirmNameText) {
        this.context = context;
        this.callBack = callBack;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        TextView titleTv = findViewById(androidx.media.R.id.title);
        titleTv.setText(title);
        ((TextView) findViewById(com.flyco.tablayout.R.id.content)).setText(content);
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
        // An exception from showing, such as one thrown when the hosting window is no longer
        // valid, is logged at debug level and dropped, so the dialog simply stays closed.
        try {
            super.show();
        } catch (Exception e) {
            Logger.d(TAG, "Leaked Window:" + e.getMessage());
        }
    }

    public void disMissDialog() {
        if (this.isShowing()) this.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Without a callback, any click just closes the dialog.
        if (callBack == null) {
            this.dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.confirm:
                // Confirm closes before notifying and cancel notifies before closing; both pass
                // the clicked button to the callback.
                this.dismiss();
                callBack.confirm(v);
                break;
            case R.id.cancel:
                callBack.cancel(v);
                this.dismiss();
                break;
        }
        this.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // One flag switches both back-key and outside-touch cancelling together.
        this.setCanceledOnTouchOutside(flag);
    }
}
