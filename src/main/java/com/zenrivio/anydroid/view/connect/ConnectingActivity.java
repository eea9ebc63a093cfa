/*
 * Shows a waiting screen while this device pairs with a peer whose kind comes from the "platform"
 * extra, with a matching icon and two pulsing radar rings. A 20-second timer and a "-1" result
 * from the presenter both lead to the one-shot failure dialog, and both of its buttons finish the
 * screen. When the platform is "phone", the presenter's server-URL result is passed to
 * ConnectionManager as "700" for an iOS peer or "500" otherwise. The screen closes on a
 * ConnectEventMessage while ConnectionState reports connected, or when the exit dialog opened by
 * the back key or back text is confirmed.
 */
package com.zenrivio.anydroid.view.connect;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.explore.QrCodePresenter;
import app.hotspot.HotspotManager;
import app.session.ConnectionState;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.viewmodel.connect.MainMenuVM;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import callback.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectingActivity extends BaseActivity implements ResultCallback<String>{
    private QrCodePresenter connectPresenter;
    private TextView actionText;
    private ImageView radarInnerView;
    private ImageView radarOuterView;

    private String platform;
    private MainMenuVM menuViewModel;
    private boolean dialogShown = true;
    private ImageView platformImage;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        // Stored hotspot credentials are cleared before this connection attempt starts.
        HotspotManager.getInstance().clearCredentials();
        platform = getIntent().getStringExtra("platform");

        // The presenter gets this activity as its ResultCallback<String>, and it is released in
        // onDestroy through clearReference.
        connectPresenter = new QrCodePresenter<>(this);
        connectPresenter.attachView(this);
        // Registration must come before any connect event can arrive, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        initViews();
        initListeners();
        // The timeout is armed on every launch, while the server-URL request is made only for
        // "phone" peers.
        scheduleTimeout();
        if("phone".equals(platform)){
            subscribeConnectState();
        }
    }

    /**
     * 初始化UI控件，设置平台图标及各项动画
     */
    private void initViews() {
        actionText = findViewById(R.id.back);
        radarInnerView = findViewById(R.id.action_radar_inner);
        radarOuterView = findViewById(R.id.action_radar_outer);
        platformImage = findViewById(R.id.connect_mac_imge);

        menuViewModel = new MainMenuVM(this, this);

        setPlatformIcon();
        startRadarAnimations();
    }

    private void startRadarAnimations() {
        // The inner ring grows from 1.0 to 1.827 and the outer from 1.827 to 2.315, so the outer
        // picks up where the inner ends. Both fade over 2000 ms, and a repeat count of -1 makes
        // them loop until the view stops animating.
        startPulseAnimation(radarInnerView, 1.0f, 1.827f, 0.2f, 0.02f, 2000, -1);
        startPulseAnimation(radarOuterView, 1.827f, 2.315f, 0.2f, 0.0f, 2000, -1);
    }

    /**
     * Scale and alpha run side by side in one set. Scaling pivots on the view's own centre (0.5,
     * 0.5 relative to self), and the set is built with shared interpolation. The returned set is
     * not kept by the caller.
     */
    private AnimationSet startPulseAnimation(View view, float fromScale, float toScale, float fromAlpha, float toAlpha, int duration, int repeatCount) {
        ScaleAnimation scaleAnim = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(duration);
        scaleAnim.setRepeatCount(repeatCount);

        AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnim.setDuration(duration);
        alphaAnim.setRepeatCount(repeatCount);

        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);

        view.startAnimation(animSet);
        return animSet;
    }

    private void initListeners() {
        actionText.setOnClickListener(v -> onCancelClicked(v));
    }

    private void onCancelClicked(View v) {
        showExitDialog();
    }

    private void setPlatformIcon() {
        if ("mac".equals(platform)) {
            platformImage.setImageResource(R.mipmap.iphone_pairing_mac);
        } else if ("win".equals(platform)) {
            platformImage.setImageResource(R.mipmap.iphone_paringing_windows);
        } else if ("phone".equals(platform)) {
            platformImage.setImageResource(R.mipmap.iphone_paringing_phone);
        } else {
            platformImage.setImageResource(R.mipmap.iphone_paringing);
        }
    }

    private void scheduleTimeout() {
        // The Handler is created in onCreate, so the callback runs on the main thread 20000 ms (20
        // s) later. If onDestroy has set destroyed by then, it returns without opening a dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (destroyed){
                    return;
                }
                showTimeoutDialog();
            }
        }, 20000);
    }

    private void showTimeoutDialog() {
        // dialogShown starts true and is cleared on first use. The timeout and a "-1" result can
        // each reach this method, but only the first of them shows the dialog.
        if (!dialogShown){
            return;
        }
        dialogShown = false;
        SetDialogView dialog = new SetDialogView(this);
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                finish();
            }
            @Override
            public void cancel(View v) {
                finish();
            }
        },getString(R.string.connection_failed),getString(R.string.connection_failure),getString(R.string.cancel),getString(R.string.main_menu_help));
    }

    /**
     * 显示退出确认对话框
     */
    private void showExitDialog() {
        SetDialogView dialog = new SetDialogView(this);
        // Confirming finishes the activity, while cancel does nothing, so the user keeps waiting.
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                finish();
            }
            @Override
            public void cancel(View v) {
            }
        },getString(R.string.Do_you_want_to_exits),getString(R.string.exit_message),getString(R.string.go_back),getString(R.string.exit));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectEventMessage eventMessage) {
        // 如果已连接，关闭当前Activity
        if (ConnectionState.getInstance().isConnected()){
            finish();
        }
    }

    private void subscribeConnectState() {
        connectPresenter.fetchServerUrl(t -> {
            handleConnectResult(t);
        });
    }

    /**
     * 处理连接结果
     * @param result 连接结果，"-1"表示失败，"iOS"交给ConnectionManager处理"700"，其他处理"500"
     */
    private void handleConnectResult(Object result) {
        // The result arrives as an Object and is compared by equals against strings. For example,
        // "-1" shows the failure dialog, "iOS" sends "700", and "Android", any other value or null
        // sends "500".
        if ("-1".equals(result)) {
            showTimeoutDialog();
        } else {
            // 按对端平台交给ConnectionManager处理
            if ("iOS".equals(result)) {
                ConnectionManager.getInstance().handle("700");
            } else {
                ConnectionManager.getInstance().handle("500");
            }
        }
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set so that a timeout still pending in the Handler does nothing once the
        // activity is gone.
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (connectPresenter != null) {
            connectPresenter.clearReference();
            connectPresenter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog is shown instead of calling super.onKeyDown, so the default back handling is
        // not started here and only the dialog's confirm button finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
