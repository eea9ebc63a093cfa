package com.zenrivio.anydroid.view.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.cloud.CloudOp;

/**
 * The drive files sent to the phone: the cloud download list alone (downloads asked for on the
 * phone or by a desktop through /cloudtranfer).
 */
public class TransferFromCloudActivity extends CloudProgressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        op = CloudOp.download;
        super.onCreate(savedInstanceState);
        findViewById(R.id.progress_tabs).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.cloud_send_files);
    }
}
