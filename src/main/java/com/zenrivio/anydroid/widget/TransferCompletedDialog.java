/*
 * Shows a transfer-completed dialog inflated from a layout in the translateDialog style. Its two
 * buttons both route to onClick. Share opens a system chooser with a plain-text invitation string,
 * Done only closes the dialog, and both end in dismiss. The constructing Context is kept so
 * onClick can load the string and start the chooser activity.
 */
package com.zenrivio.anydroid.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrivio.anydroid.R;

public class TransferCompletedDialog extends Dialog implements View.OnClickListener {
    private TextView transferRecord;
    private TextView deviceConnecting;
    private TextView deviceConnectLost;
    private TextView receiveRecord;
    private Context context;

    public TransferCompletedDialog(@NonNull Context context) {
        super(context, R.style.translateDialog);
        this.context = context;
        setContentView(R.layout.transfer_completed_dialog);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        initView();
    }

    private void initView() {
        deviceConnectLost = findViewById(R.id.device_connect_lost);
        deviceConnecting = findViewById(R.id.device_connecting);
        transferRecord = findViewById(R.id.transfer_record);
        receiveRecord = findViewById(R.id.receive_record);

    }

    /**
     * Always returns false and reads nothing from data or the text views.
     */
    public boolean prepareData(String data) {

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:

                break;
            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string
                        .install_anydroid_share));
                // A null chooser title leaves the system's default title in place.
                context.startActivity(Intent.createChooser(shareIntent, null));
                break;
            default:
                // Clicks from views other than share or done return early and leave the dialog
                // open.
                return;
        }
        dismiss();
    }
}
