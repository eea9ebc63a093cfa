package com.zenrivio.anydroid.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.cloud.CloudDisplay;

import misavik.basicmodel.CloudUser;

/**
 * Shows a drive account: the drive, the account and the user's name.
 */
public class CloudDetailsDialog extends Dialog {

    public CloudDetailsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_cloud_details);
        findViewById(R.id.details_close).setOnClickListener(v -> dismiss());
    }

    public void setUser(CloudUser user) {
        String tag = user.getCloudUserInfo().getCloudTag();
        ((ImageView) findViewById(R.id.details_icon)).setImageResource(CloudDisplay.getCloudIcon(tag));
        ((TextView) findViewById(R.id.details_type)).setText(CloudDisplay.getTitle(tag));
        ((TextView) findViewById(R.id.details_account)).setText(user.getCloudUserInfo().getUserAccount());
        ((TextView) findViewById(R.id.details_name)).setText(user.getCloudUserInfo().getUserName());
    }
}
