/*
 * A transparent dialog that shows delete progress. setText fills the delete tip string with the
 * current index and total through StringUtil.format.
 */
package com.zenrivio.anydroid.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrivio.anydroid.R;

import app.util2.StringUtil;

public class DeleteAsyncDialog extends Dialog {
    private TextView deleteTv;

    public DeleteAsyncDialog(@NonNull Context context) {
        super(context, R.style.dialog_transparent);
        this.setContentView(R.layout.dialog_delete);
        deleteTv = findViewById(R.id.tip);
    }

    /**
     * Both numbers are turned into strings before formatting. For example, index 3 and total 10
     * fill the placeholders with "3" and "10".
     */
    public void setText (int index, int total) {
        String format = StringUtil.format(getContext().getString(R.string.delete_async_tip), String.valueOf(index), String.valueOf(total));
        deleteTv.setText(format);
    }
}
