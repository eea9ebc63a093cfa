package com.zenrivio.anydroid.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudDisplay;
import com.zenrivio.lambdainterfacelib.IConsumer;

import app.util2.DisplayUtil;
import misavik.basicmodel.CloudUser;

/**
 * Drop-down under CloudActivity's title: the other drive accounts; a tap switches to one.
 */
public class SwitchCloudPopup extends PopupWindow {
    private final Activity activity;
    private final IConsumer<CloudUser> consumer;
    private final LinearLayout list;

    public SwitchCloudPopup(Activity activity, IConsumer<CloudUser> consumer) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_switch_cloud, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.consumer = consumer;
        this.list = getContentView().findViewById(R.id.switch_cloud_list);
        setOutsideTouchable(true);
    }

    /**
     * Fills the rows with every account but the one shown.
     */
    public void hideCurrentUser(CloudUser current) {
        list.removeAllViews();
        for (CloudUser user : CloudAuth2Manager.getInstance().getUsers()) {
            String tag = user.getCloudUserInfo().getCloudTag();
            String account = user.getCloudUserInfo().getUserAccount();
            if (current != null && tag.equals(current.getCloudUserInfo().getCloudTag())
                    && account != null && account.equals(current.getCloudUserInfo().getUserAccount())) {
                continue;
            }
            TextView row = new TextView(activity);
            row.setText(activity.getString(CloudDisplay.getTitle(tag)) + "  " + (account == null ? "" : account));
            row.setCompoundDrawablesWithIntrinsicBounds(CloudDisplay.getMinCloudIcon(tag), 0, 0, 0);
            row.setCompoundDrawablePadding(DisplayUtil.dpToPx(12f));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(DisplayUtil.dpToPx(16f), 0, DisplayUtil.dpToPx(16f), 0);
            row.setMinHeight(DisplayUtil.dpToPx(52f));
            row.setTextColor(activity.getResources().getColor(R.color.cloudui_text));
            row.setOnClickListener(v -> {
                dismiss();
                consumer.accept(user);
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
