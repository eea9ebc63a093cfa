/*
 * Lists peer devices from ConnectionDeviceManager that reported within the last 20 seconds and
 * lets the user pick one as the target of a transfer group named by the "groupId" extra. Picking a
 * device records it as current, stores it in AppSettings for the group, sends pending selected
 * files, opens PhoneTransferGroupActivity and closes this screen. EventBus keeps the list up to
 * date: sticky WifiConnectionData events add devices whose IDs are new, and
 * RemoveDeviceFromUIMessage removes one by ID. The list and the empty-state group swap visibility
 * as the count reaches or leaves zero. ConnectRequestSender is resumed and paused along with the
 * activity.
 */
package com.zenrivio.anydroid.view.connect;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import app.adapter.WifiDeviceAdapter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anydroid.view.transfer.SelectFilesManager;
import com.zenrivio.protocol.WifiConnectionData;

import settings.AppSettings;

import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;

import request.ConnectRequestSender;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnlineDevicesActivity extends BaseActivity {
    private TextView shareText;
    private ImageButton backButton;
    private ImageView refreshIcon;
    private List<WifiConnectionData> devices;
    private ListView deviceListView;
    private WifiDeviceAdapter deviceAdapter;
    private String groupId;
    private Group emptyGroup;

    /**
     * 更新刷新按钮的旋转动画进度
     */
    private void updateRefreshRotation(ValueAnimator animation) {
        // The animator supplies a float from 0 to 360, which is used directly as the rotation in
        // degrees.
        float degree = (float) animation.getAnimatedValue();
        refreshIcon.setRotation(degree);
    }

    /**
     * 启动刷新按钮旋转动画
     */
    private void startRefreshAnimation(View view) {
        // A repeat count of 10 means 11 turns of 500 ms each, about 5.5 s in all. The animation
        // only spins the icon and does not reload the device list.
        ValueAnimator rotateAnimation = ValueAnimator.ofFloat(0f, 360f);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(10);
        rotateAnimation.addUpdateListener(animation -> {
            updateRefreshRotation(animation);
        });
        rotateAnimation.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_device);
        shareText = findViewById(R.id.share_device);
        shareText.setOnClickListener(v -> {
            startActivity(new Intent(OnlineDevicesActivity.this, ShareAnyTransActivity.class));
        });
        refreshIcon = findViewById(R.id.shuaxin);
        refreshIcon.setOnClickListener(v -> startRefreshAnimation(v));
        emptyGroup = findViewById(R.id.empty_group);
        groupId = getIntent().getStringExtra("groupId");
        // Stale entries are pruned by editing the list returned here, which the adapter then
        // shows.
        devices = ConnectionDeviceManager.getInstance().getListDevices();

        for (int i = 0; i < devices.size(); i++) {
            // An entry is stale when its update time is more than 20000 ms old. For example,
            // updateTime 100000 at now 125000 gives 120000 < 125000, so it is removed. The i--
            // step keeps the element that shifts into slot i from being skipped.
            if (devices.get(i).getUpdateTime() + 20 * 1000 < System.currentTimeMillis()) {
                devices.remove(i);
                i--;
            }
        }

        deviceListView = findViewById(R.id.listview);
        deviceAdapter = new WifiDeviceAdapter(OnlineDevicesActivity.this, R.layout.layout_adapter_device_name, devices);
        deviceListView.setAdapter(deviceAdapter);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v -> onBackClicked(v));

        deviceListView.setOnItemClickListener((parent, view, position, id) -> {
            onDeviceClicked(parent, view, position, id);
        });
        // Registration comes after the adapter and list view exist, because a sticky
        // WifiConnectionData may be delivered during register and its handler uses both.
        EventBus.getDefault().register(this);
        // The empty check runs after registration, so a device added by a sticky event keeps the
        // list visible.
        if (devices.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            emptyGroup.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onDeviceClicked(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter shows, so it maps straight to the tapped
        // device.
        WifiConnectionData data = devices.get(position);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(data.getDeviceId());
        AppSettings.getInstance().setGroupDevice(groupId, data);
        SelectFilesManager.getInstance().sendPending(groupId, data.getDeviceId());
        startActivity(new Intent(OnlineDevicesActivity.this, PhoneTransferGroupActivity.class));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage eventMessage) {
        // Devices are matched by ID. The adapter is refreshed only when a match was removed, but
        // the empty-state check runs either way.
        boolean isExist = false;
        for (WifiConnectionData wifiConnectionData : devices) {
            if (wifiConnectionData.getDeviceId().equals(eventMessage.getWifiConnectionData().getDeviceId())) {
                isExist = true;
            }
        }
        if (isExist) {
            devices.removeIf(d -> d.getDeviceId().equals(eventMessage.getWifiConnectionData().getDeviceId()));
            deviceAdapter.notifyDataSetChanged();
        }
        if (devices.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            emptyGroup.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(WifiConnectionData data) {
        // 检查设备是否已存在
        boolean isExist = false;
        for (WifiConnectionData wifiConnectionData : devices) {
            if (wifiConnectionData.getDeviceId().equals(data.getDeviceId())) {
                isExist = true;
            }
        }
        // 新设备添加到列表并通知适配器更新
        if (!isExist) {
            devices.add(data);
            deviceAdapter.notifyDataSetChanged();
            // The list is shown again only if an earlier empty state had hidden it.
            if (deviceListView.getVisibility() == View.GONE) {
                deviceListView.setVisibility(View.VISIBLE);
                emptyGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sender runs only while this screen is in the foreground, since onPause pauses it
        // again.
        ConnectRequestSender.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConnectRequestSender.getInstance().pause();
    }
}
