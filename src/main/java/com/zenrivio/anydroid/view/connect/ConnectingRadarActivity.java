/*
 * Shows a radar waiting screen for a Wi-Fi connection request, whose peer details arrive as JSON
 * in the "wifi_data" extra and are parsed into WifiConnectionData. The parsed data chooses the
 * platform icon and is later reused to tell the peer the user gave up. EventBus delivers the two
 * ways the screen ends on its own: a ConnectEventMessage whose JSON says connected, or a
 * DenyConncetion event. The back key and the back text both open an exit dialog, and its confirm
 * sends the data back with operation "closecheckView" through ConnectRequestSender before
 * finishing.
 */
package com.zenrivio.anydroid.view.connect;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util2.JsonUtils;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.eventbus.DenyConncetion;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import request.ConnectRequestSender;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class ConnectingRadarActivity extends BaseActivity {
    private TextView backText;
    private ImageView radarInnerView;
    private ImageView radarOuterView;
    private WifiConnectionData wifiData;
    private ImageView platformImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_radar);
        // wifiData has to be parsed before initView, because setPlatformIcon reads its platform
        // while the views are set up.
        wifiData = JsonUtils.fromJson(getIntent().getStringExtra("wifi_data"), WifiConnectionData.class);
        initView();
        initListener();
        // Registration comes after the views exist, and onDestroy unregisters without a check
        // because this is the only place it is registered.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectEventMessage eventMessage) {
        // Each event carries its own JSON, which is decoded into NotifyConnectData. Only a
        // connected state finishes the screen, and other states leave it waiting.
        NotifyConnectData connectData = JsonUtils.fromJson(eventMessage.getJsonMessage(), NotifyConnectData.class);
        if (connectData.isConnect()) {
            Logger.log(getClass(),"device connected");
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DenyConncetion eventMessage) {
        finish();
    }

    /**
     * 初始化监听器，绑定返回按钮点击事件
     */
    private void initListener() {
        backText.setOnClickListener(v -> onCancelClicked(v));
    }

    private void onCancelClicked(View v) {
        showExitDialog();
    }

    /**
     * 显示退出确认对话框，确认时通知对端关闭检查界面后退出
     */
    private void showExitDialog() {
        SetDialogView dialog = new SetDialogView(this);
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                // When there is no parsed data, confirm returns without sending or finishing, so
                // the screen stays open.
                if (wifiData == null) {
                    return;
                }
                // The operation is written into the same wifiData object this activity holds. It
                // is then sent with an empty reply callback, and finish runs right away without
                // waiting for any answer.
                wifiData.setOperation("closecheckView");
                ConnectRequestSender.getInstance().send(wifiData, (data) -> {

                });
                finish();
            }

            @Override
            public void cancel(View v) {
            }
        }, getString(R.string.Do_you_want_to_exits), getString(R.string.exit_message), getString(R.string.go_back), getString(R.string.exit));

    }

    /**
     * 初始化视图，设置平台标识、启动雷达动画
     */
    private void initView() {
        backText = findViewById(R.id.back);
        radarInnerView = findViewById(R.id.action_radar_inner);
        radarOuterView = findViewById(R.id.action_radar_outer);
        platformImage = findViewById(R.id.connect_mac_imge);
        setPlatformIcon();
        startRadarAnimations();
    }

    /**
     * 启动雷达脉冲动画，内外雷达圈循环扫描效果
     */
    private void startRadarAnimations() {
        // Same ring geometry as ConnectingActivity: the inner ring spans scale 1.0 to 1.827 and
        // the outer 1.827 to 2.315, both looping endlessly with a 2000 ms period.
        startPulseAnimation(radarInnerView, 1.0f, 1.827f, 0.2f, 0.02f, 2000, -1);
        startPulseAnimation(radarOuterView, 1.827f, 2.315f, 0.2f, 0.0f, 2000, -1);
    }

    /**
     * 根据不同平台设置平台标识图标
     */
    private void setPlatformIcon() {
        // The platform strings differ from ConnectingActivity: "Android" and "iOS" both map to the
        // phone icon here. Any unmatched value, null included, falls through to the generic
        // pairing image.
        if ("mac".equals(wifiData.getPlatform())) {
            platformImage.setImageResource(R.mipmap.iphone_pairing_mac);
        } else if ("win".equals(wifiData.getPlatform())) {
            platformImage.setImageResource(R.mipmap.iphone_paringing_windows);
        } else if ("Android".equals(wifiData.getPlatform()) || "iOS".equals(wifiData.getPlatform())) {
            platformImage.setImageResource(R.mipmap.iphone_paringing_phone);
        } else {
            platformImage.setImageResource(R.mipmap.iphone_paringing);
        }
    }

    /**
     * 启动脉冲动画效果
     */
    private AnimationSet startPulseAnimation(View view, float fromScale, float toScale, float fromAlpha, float toAlpha, int duration, int repeatCount) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRepeatCount(repeatCount);
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setRepeatCount(repeatCount);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        view.startAnimation(animationSet);
        return animationSet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for back, so leaving is decided only by the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
