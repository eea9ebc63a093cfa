/*
 * Draws a radar screen that scans for nearby Wi-Fi devices, shows up to three of them in radar
 * slots and puts any beyond that in an expandable list under a switch button. A tap on the radar
 * starts a ten-second scan driven by scanRun and reloads known devices through addUdpDevice,
 * addDevice and a posted updateDeviceUI. Other components push changes through the public methods
 * (add, remove, transfer state, connect progress, phone-to-phone mode). All of these share
 * scanDeviceBeans, moreDeviceBeans, connecting and connectView. While a connection is shown,
 * connectView sits as a fourth child of radarItemsLayout on top of the three slots, and
 * disconnectBleAndUdp removes it and restores the radar.
 */
package com.zenrivio.anydroid.widget.radar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.anim.ElasticOutInterpolator;
import app.util2.DisplayUtil;
import app.util2.StringUtil;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.BleConnectFailed;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.PhoneToPhoneMode;
import com.zenrivio.anydroid.view.connect.ShareAnyTransActivity;
import com.zenrivio.anydroid.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anydroid.viewmodel.connect.MainMenuVM;
import com.zenrivio.anydroid.widget.CircleProgressView;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.protocol.WifiConnectionData;

import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import request.ConnectRequestSender;

import java.util.ArrayList;
import java.util.List;

public class HomeRadarView extends RelativeLayout {
    /**
     * Radar-corner shortcut icons and the close button, which is shown only while a connection
     * overlay is up.
     */
    private ImageView homeComputer, homeClose, homeWeb;

    /**
     * radarItemsLayout holds the three device slots (children 0 to 2) and, during a connection,
     * the overlay as child 3; switchButton's first child is the label TextView.
     */
    private RelativeLayout radarItemsLayout, switchButton;
    private CircleProgressView radarScanIng;
    /**
     * Every device found in the current scan, in arrival order; index 0 to 2 map to the radar
     * slots, the rest feed moreDeviceBeans.
     */
    private List<ScanDeviceBean> scanDeviceBeans;
    private TextView connectPCTv, connectPhoneTv, connectWebTv;
    /**
     * Number of scanRun ticks in the current scan, from 0 to 11; the value 1 also forces the slot
     * pop-in animation to replay.
     */
    private int scanProgress = 0;
    private boolean scanRunning = false;

    /**
     * Devices from index 3 onward of scanDeviceBeans, shared by reference with moreDeviceAdapter
     * so notifyDataSetChanged picks up changes.
     */
    private List<MoreDeviceBean> moreDeviceBeans = new ArrayList<>();
    private TextView helpInstall;
    private ListView deviceMoreListView;
    private Context context;
    private RadarMoreDeviceAdapter moreDeviceAdapter;
    /**
     * Whether the user has asked to expand the extra-device list; toggled on each touch-down of
     * the switch button.
     */
    private boolean moreShow;
    private ImageView connectPC, connectPhone, connectWeb;
    /**
     * Overlay inflated for a device click or a connection; it carries the chosen device data in
     * its tag and is null when no connection UI is active.
     */
    public View connectView;
    /**
     * One cached scale-in animation per radar slot, created on first use so a running one is not
     * restarted.
     */
    private AnimatorSet[] animatorSets = new AnimatorSet[3];
    /**
     * Stays true until the first radar tap, which resumes ConnectRequestSender once.
     */
    private boolean firstStartScan = true;
    private MainMenuVM mainMenuVM;
    /**
     * While true, updateDeviceUI leaves the slots hidden and changeSwitchType collapses the list
     * to zero height.
     */
    private boolean connecting;

    /**
     * Each run adds one tick and reposts itself after 1000 ms. The first run sets progress 1, and
     * the run that reaches 11 about ten seconds later ends the scan, matching the max count of 10
     * set in initView.
     */
    private Runnable scanRun = new Runnable() {
        @Override
        public void run() {
            scanRunning = true;
            scanProgress++;
            radarScanIng.setProgress(scanProgress);
            if (scanProgress < 11) {
                postDelayed(scanRun, 1000);
            } else {
                // Ending resets the progress ring and stops the ripple, so a later tap can start a
                // fresh scan.
                scanProgress = 0;
                scanRunning = false;
                radarScanIng.setProgress(scanProgress);
                GradientRippleView gradientRippleView = findViewById(R.id.radarItemLayout);
                gradientRippleView.stopAnim();
                // With no extra devices the label returns to its idle text; otherwise it keeps the
                // extra-device count.
                if (moreDeviceBeans.size() == 0) {
                    ((TextView) switchButton.getChildAt(0)).setText(R.string.search_radar_walt);
                }
                // Nothing found in the whole scan, so the connection help hints come back.
                if (scanDeviceBeans.size() == 0) {
                    findViewById(R.id.linkComputer).setVisibility(VISIBLE);
                    helpInstall.setVisibility(VISIBLE);
                    findViewById(R.id.commonProblem).setVisibility(VISIBLE);
                }
            }
        }
    };

    /**
     * The three init calls run in this order because listeners need the views from initView; the
     * lambdas read mainMenuVM and the adapter only when they fire, after initData has set them.
     */
    public HomeRadarView(Context context) {
        super(context);
        initView(context);
        initListener();
        initData();
    }


    public HomeRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener();
        initData();
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.estore_activity_home_radar, this);
        homeComputer = findViewById(R.id.homeComputer);
        homeWeb = findViewById(R.id.homeWeb);
        homeClose = findViewById(R.id.homeClose);
        radarScanIng = findViewById(R.id.radarScanIng);
        // Ten progress steps match the ten-second scan run by scanRun.
        radarScanIng.setMaxCount(10);
        radarItemsLayout = findViewById(R.id.radarItemsLayout);
        switchButton = findViewById(R.id.switchButton);
        deviceMoreListView = findViewById(R.id.deviceMoreListView);
        connectPC = findViewById(R.id.connectPC);
        connectPhone = findViewById(R.id.connectPhone);
        connectWeb = findViewById(R.id.connectWeb);
        connectPCTv = findViewById(R.id.connectPCTv);
        connectPhoneTv = findViewById(R.id.connectPhoneTv);
        connectWebTv = findViewById(R.id.connectWebTv);
        helpInstall = findViewById(R.id.helpInstall);
    }


    private void initData() {
        scanDeviceBeans = new ArrayList<>();
        // The cast requires this view to be created with an Activity context; any other context
        // throws ClassCastException.
        mainMenuVM = new MainMenuVM((Activity) context, getContext());
        moreDeviceAdapter = new RadarMoreDeviceAdapter(context, moreDeviceBeans);
        deviceMoreListView.setAdapter(moreDeviceAdapter);
        // Choosing an extra device stores it on a fresh overlay and, for Wi-Fi data, makes it the
        // current device before opening the transfer screen.
        deviceMoreListView.setOnItemClickListener((parent, view, position, id) -> {
            connectView = View.inflate(context, R.layout.radar_connect_view, null);
            connectView.setTag(moreDeviceAdapter.getItem(position).getBean());
            if (moreDeviceAdapter.getItem(position).getBean() instanceof WifiConnectionData) {
                WifiConnectionData wifiConnectionData = (WifiConnectionData) moreDeviceAdapter.getItem(position).getBean();
                ConnectionDeviceManager.getInstance().setCurrentDeviceId(wifiConnectionData.getDeviceId());
                Intent intent1 = new Intent();
                intent1.setClass(context, PhoneTransferGroupActivity.class);
                context.startActivity(intent1);
            }
        });
    }

    private void initListener() {
        helpInstall.setOnClickListener(v -> {
            context.startActivity(new Intent(context, ShareAnyTransActivity.class));
        });
        // The computer, web and both menu shortcuts all route to the same MainMenuVM action.
        homeComputer.setOnClickListener(v -> {
            mainMenuVM.handle(R.id.computerBtn);
        });
        homeWeb.setOnClickListener(v -> {
            mainMenuVM.handle(R.id.computerBtn);
        });
        connectPC.setOnClickListener(v -> {
            mainMenuVM.handle(R.id.computerBtn);
        });
        connectWeb.setOnClickListener(v -> {
            mainMenuVM.handle(R.id.computerBtn);
        });
        // Entering phone-to-phone mode broadcasts the mode, hides the menu labels, starts a scan
        // through the radar's click handler, then runs the three animations in their forward
        // direction.
        connectPhone.setOnClickListener(v -> {
            EventBusSendMsg.post(new PhoneToPhoneMode(true));
            connectPCTv.setVisibility(INVISIBLE);
            connectPhoneTv.setVisibility(INVISIBLE);
            connectWebTv.setVisibility(INVISIBLE);
            radarScanIng.performClick();
            startMenuAnim(true);
            startRadarAnim(true);
            startStretchAnim(true);
        });

        // Each tap plays a short bounce; a new scan starts only when none is running, so repeated
        // taps during a scan only animate.
        radarScanIng.setOnClickListener(v -> {
            if (firstStartScan) {
                firstStartScan = false;
                ConnectRequestSender.getInstance().resume();
            }

            findViewById(R.id.linkComputer).setVisibility(INVISIBLE);
            helpInstall.setVisibility(INVISIBLE);
            findViewById(R.id.commonProblem).setVisibility(INVISIBLE);
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(radarScanIng, "scaleX", 1.0f, 0.8f, 1.0f);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(radarScanIng, "scaleY", 1.0f, 0.8f, 1.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(objectAnimatorX).with(objectAnimatorY);
            animatorSet.start();

            if (!scanRunning) {
                // 正在扫描
                ((TextView) switchButton.getChildAt(0)).setText(R.string.search_radar_walting);
                GradientRippleView gradientRippleView = findViewById(R.id.radarItemLayout);
                gradientRippleView.startAnim();
                post(scanRun);
                changeSwitchType();
                // The list is emptied and a new adapter is bound so no stale extra devices survive
                // into the new scan.
                moreDeviceBeans.clear();
                moreDeviceAdapter = new RadarMoreDeviceAdapter(context, moreDeviceBeans);
                deviceMoreListView.setAdapter(moreDeviceAdapter);

                // Each of the three slots is hidden, and up to three devices already known to
                // ConnectionDeviceManager are re-added; addDevice then redraws the slots.
                for (int i = 0; i < 3; i++) {
                    radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
                    List<WifiConnectionData> wifiConnectionDataList = ConnectionDeviceManager.getInstance().getListDevices();
                    if (wifiConnectionDataList.size() > i) {
                        addUdpDevice(wifiConnectionDataList.get(i));
                    }
                }
            }
        });
        // Only ACTION_DOWN toggles the list, and returning true consumes every event so the button
        // never sees a click.
        switchButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                moreShow = !moreShow;
                changeSwitchType();
            }
            return true;
        });

        // Each slot's tag is its index, so a click reads the matching entry of scanDeviceBeans.
        for (int i = 0; i < radarItemsLayout.getChildCount(); i++) {
            radarItemsLayout.getChildAt(i).setTag(i);
            radarItemsLayout.getChildAt(i).setOnClickListener(v -> {
                connectView = View.inflate(context, R.layout.radar_connect_view, null);
                ScanDeviceBean scanDeviceBean = scanDeviceBeans.get((Integer) v.getTag());
                if (scanDeviceBean.getWifiConnectionData() != null) {
                    ConnectionDeviceManager.getInstance().setCurrentDeviceId(scanDeviceBean.getWifiConnectionData().getDeviceId());
                    Intent intent1 = new Intent();
                    intent1.setClass(context, PhoneTransferGroupActivity.class);
                    context.startActivity(intent1);
                }
            });
        }
        homeClose.setOnClickListener(v -> {
            disconnectBleAndUdp();
        });
    }


    /**
     * Animates the radar area's height from 90 dp to 200 dp when onLine is true and back from 200
     * dp to 90 dp when false, over 300 ms.
     */
    private void startStretchAnim(boolean onLine) {
        // 拉伸动画
        ValueAnimator animator = ValueAnimator.ofInt(DisplayUtil.dpToPx(onLine ? 90 : 200), DisplayUtil.dpToPx(onLine ? 200 : 90));
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            findViewById(R.id.radarItemLayout).getLayoutParams().height = value;
            findViewById(R.id.radarItemLayout).requestLayout();
        });
        animator.start();
    }

    /**
     * With phoneToPhone true the radar slides from (-w/3, -45 dp) back to its rest position, while
     * the computer and web icons slide from (+w/3, -45 dp) back. With false it reverses, where w
     * is the screen width; for a 1080 px screen the shift is 360 px. The radar background fades in
     * or out to match.
     */
    private void startRadarAnim(boolean phoneToPhone) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // 移动值
        int screenWidth = DisplayUtil.getScreenWidth(context);
        int maxMove = screenWidth / 3;

        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(radarScanIng, "translationY", phoneToPhone ? DisplayUtil.dpToPx(-45) : 0, phoneToPhone ? 0 : DisplayUtil.dpToPx(-45));
        ObjectAnimator translationX = ObjectAnimator.ofFloat(radarScanIng, "translationX", phoneToPhone ? -maxMove : 0, phoneToPhone ? 0 : -maxMove);

        ObjectAnimator translationComputerYAnim = ObjectAnimator.ofFloat(homeComputer, "translationY", phoneToPhone ? DisplayUtil.dpToPx(-45) : 0, phoneToPhone ? 0 : DisplayUtil.dpToPx(-45));
        ObjectAnimator translationComputerX = ObjectAnimator.ofFloat(homeComputer, "translationX", phoneToPhone ? maxMove : 0, phoneToPhone ? 0 : maxMove);


        ObjectAnimator translationWebYAnim = ObjectAnimator.ofFloat(homeWeb, "translationY", phoneToPhone ? DisplayUtil.dpToPx(-45) : 0, phoneToPhone ? 0 : DisplayUtil.dpToPx(-45));
        ObjectAnimator translationWebX = ObjectAnimator.ofFloat(homeWeb, "translationX", phoneToPhone ? maxMove : 0, phoneToPhone ? 0 : maxMove);


        animatorSet.play(translationYAnim).with(translationX).with(translationComputerYAnim).with(translationComputerX).with(translationWebYAnim).with(translationWebX);
        animatorSet.start();

        ObjectAnimator
                .ofFloat(findViewById(R.id.radarBackground), "alpha", phoneToPhone ? 0 : 1, phoneToPhone ? 1 : 0)
                .setDuration(300).start();
    }

    /**
     * phoneToPhone true moves the menu icons out: the phone icon to (+w/3, 45 dp), PC to (-w/3, 90
     * dp), web to (-w/2, 90 dp). The background picture fades out and is hidden when the set ends;
     * false shows the picture first and brings everything back.
     */
    private void startMenuAnim(boolean phoneToPhone) {
        if (!phoneToPhone) findViewById(R.id.bgPicture).setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        int screenWidth = DisplayUtil.getScreenWidth(context);
        int maxMoveXPc = screenWidth / 3;
        int maxMoveXWeb = -screenWidth / 2;
        ObjectAnimator upYAnim = ObjectAnimator.ofFloat(connectPhone, "translationY", phoneToPhone ? 0 : DisplayUtil.dpToPx(45), phoneToPhone ? DisplayUtil.dpToPx(45) : 0);
        ObjectAnimator upXAnim = ObjectAnimator.ofFloat(connectPhone, "translationX", phoneToPhone ? 0 : maxMoveXPc, phoneToPhone ? maxMoveXPc : 0);

        ObjectAnimator upYpcAnim = ObjectAnimator.ofFloat(connectPC, "translationY", phoneToPhone ? 0 : DisplayUtil.dpToPx(90), phoneToPhone ? DisplayUtil.dpToPx(90) : 0);
        ObjectAnimator upXpcAnim = ObjectAnimator.ofFloat(connectPC, "translationX", phoneToPhone ? 0 : -maxMoveXPc, phoneToPhone ? -maxMoveXPc : 0);


        ObjectAnimator upYWebAnim = ObjectAnimator.ofFloat(connectWeb, "translationY", phoneToPhone ? 0 : DisplayUtil.dpToPx(90), phoneToPhone ? DisplayUtil.dpToPx(90) : 0);
        ObjectAnimator upXWebAnim = ObjectAnimator.ofFloat(connectWeb, "translationX", phoneToPhone ? 0 : maxMoveXWeb, phoneToPhone ? maxMoveXWeb : 0);

        animatorSet.play(upYAnim).with(upXAnim).with(upYpcAnim).with(upXpcAnim).with(upYWebAnim).with(upXWebAnim);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (phoneToPhone) findViewById(R.id.bgPicture).setVisibility(INVISIBLE);
            }
        });

        ObjectAnimator.ofFloat(findViewById(R.id.bgPicture), "alpha", phoneToPhone ? 1 : 0, phoneToPhone ? 0 : 1).setDuration(500).start();
    }

    /**
     * Opens or closes the extra-device list by animating its height; it can run only when the menu
     * background is not fully opaque.
     */
    private void changeSwitchType() {
        // At full opacity the list is forced shut at once, with no animation.
        if (findViewById(R.id.bgPicture).getAlpha() == 1) { // 菜单完全显示时必须关闭列表
            deviceMoreListView.getLayoutParams().height = 0;
            deviceMoreListView.requestLayout();
            return;
        }

        // The target is computed inside a posted runnable, so it reads connecting, moreShow and
        // the adapter count after the caller has finished its own updates.
        post(
                () -> {
                    // The list stays disabled while its height animates and is re-enabled in
                    // onAnimationEnd.
                    deviceMoreListView.setEnabled(false);
                    int endHeight;
                    if (connecting || !moreShow) {
                        endHeight = 0;
                    } else {
                        // Each row counts as 43 dp; with 2 extra devices the list grows to 86 dp.
                        int more = moreDeviceAdapter.getCount();
                        endHeight = more * DisplayUtil.dpToPx(43);
                    }

                    ValueAnimator animator = ValueAnimator.ofInt(deviceMoreListView.getLayoutParams().height, endHeight);
                    animator.setDuration(200);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener(animation -> {
                        int value = (int) animation.getAnimatedValue();
                        deviceMoreListView.getLayoutParams().height = value;
                        deviceMoreListView.requestLayout();
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            deviceMoreListView.setEnabled(true);
                        }
                    });
                    animator.start();
                }
        );
    }


    public void addUdpDevice(WifiConnectionData wifiConnectionData) {
        addDevice(wifiConnectionData);
    }

    /**
     * Updates the bean with the same device id in place, or appends a new one, so a device seen
     * twice keeps its slot.
     */
    private void addDevice(WifiConnectionData wifiConnectionData) {
        ScanDeviceBean duplicateBean = null;
        for (ScanDeviceBean scanDeviceBean : scanDeviceBeans) {
            if (wifiConnectionData.getDeviceId().equals(scanDeviceBean.getWifiConnectionData().getDeviceId()))
                duplicateBean = scanDeviceBean;
        }
        if (duplicateBean == null) {
            duplicateBean = new ScanDeviceBean();
            scanDeviceBeans.add(duplicateBean);
        }
        if (wifiConnectionData != null)
            duplicateBean.setWifiConnectionData(wifiConnectionData);
        // The redraw is posted to the view's queue rather than run inline.
        post(() -> updateDeviceUI());
    }

    /**
     * Redraws slots and the extra-device list from scanDeviceBeans, skipping slot updates while a
     * connection is in progress.
     */
    private void updateDeviceUI() {
        // With three or fewer devices there is nothing for the list, so it is emptied, its label
        // loses its centering and the list collapses.
        if (!connecting && (scanDeviceBeans == null || scanDeviceBeans.size() < 4)) {
            // 不足4个更多里面没数据 - 移除数据/关闭显示
            moreDeviceBeans.clear();
            moreDeviceAdapter.notifyDataSetChanged();
            // 之前的按钮居中规则去除
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchButton.getChildAt(0).getLayoutParams();
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            switchButton.getChildAt(0).setLayoutParams(layoutParams);
            changeSwitchType();
        }

        if (scanDeviceBeans.size() > 0) {
            // 当前有搜索到设备,隐藏提示
            findViewById(R.id.linkComputer).setVisibility(INVISIBLE);
            helpInstall.setVisibility(INVISIBLE);
            findViewById(R.id.commonProblem).setVisibility(INVISIBLE);
        }
        // Only the first three devices get slots; their icon depends on whether the platform
        // equals "Android" and on the transfer flag.
        if (!connecting && scanDeviceBeans != null && scanDeviceBeans.size() != 0) {

            for (int i = 0; i < scanDeviceBeans.size(); i++) {
                if (i >= 3) {
                    break;
                }

                ScanDeviceBean scanDeviceBean = scanDeviceBeans.get(i);
                int iconId;
                String name;
                if (scanDeviceBean.getWifiConnectionData() == null) {
                    radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
                    name = "";
                    iconId = R.drawable.radar_android;
                } else {
                    name = scanDeviceBean.getWifiConnectionData().getDeviceName();
                    iconId = "Android".equals(scanDeviceBean.getWifiConnectionData().getPlatform()) ? R.drawable.radar_android : R.drawable.radar_ios;  // 安卓/苹果
                    if (scanDeviceBean.isTransferIng())
                        iconId = "Android".equals(scanDeviceBean.getWifiConnectionData().getPlatform()) ? R.drawable.radar_android_transfer : R.drawable.radar_ios_trasnfer;
                    radarItemsLayout.getChildAt(i).setVisibility(VISIBLE);
                }


                String currentName = ((TextView) radarItemsLayout.getChildAt(i).findViewById(R.id.radarItemName)).getText().toString();
                ((ImageView) radarItemsLayout.getChildAt(i).findViewById(R.id.radarItemIcon)).setImageResource(iconId);

                // The name is reset and the pop-in plays only when the name changed or on the
                // first scan tick, so repeated updates of the same device don't keep bouncing.
                if (!currentName.equals(name) || scanProgress == 1) {
                    ((TextView) radarItemsLayout.getChildAt(i).findViewById(R.id.radarItemName)).setText(name);
                    if (animatorSets[i] == null) {
                        animatorSets[i] = new AnimatorSet();
                        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(radarItemsLayout.getChildAt(i), "scaleX", 0.0f, 1f);
                        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(radarItemsLayout.getChildAt(i), "scaleY", 0.0f, 1f);
                        animatorSets[i].setDuration(1000);
                        animatorSets[i].setInterpolator(new ElasticOutInterpolator(0.6f));
                        animatorSets[i].play(objectAnimatorX).with(objectAnimatorY);
                    }
                    if (!animatorSets[i].isRunning()) animatorSets[i].start();
                }
            }

            // Slots past the device count are hidden; with 1 device, slots 1 and 2 go invisible.
            for (int i = scanDeviceBeans.size(); i < 3; i++) {
                radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
            }


            // With one to three devices the label is reset only when no scan is running, since a
            // running scan owns the label until scanRun ends.
            if (scanDeviceBeans.size() < 4) {
                // 当前在1-3之间
                if (!scanRunning)
                    ((TextView) switchButton.getChildAt(0)).setText(R.string.search_radar_walt);
                return;
            }

            // 重置当前数据准备显示更多列表
            moreDeviceBeans.clear();
            // Devices from index 3 onward go to the list; with 5 devices the list gets 2 rows and
            // the label is formatted with 2.
            for (int i = 3; i < scanDeviceBeans.size(); i++) {
                moreDeviceBeans.add(new MoreDeviceBean(scanDeviceBeans.get(i).getWifiConnectionData()));
            }


            // 当前显示UI

            String format = StringUtil.format(context.getString(R.string.search_radar_more), moreDeviceBeans.size());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchButton.getChildAt(0).getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            switchButton.getChildAt(0).setLayoutParams(layoutParams);
            ((TextView) switchButton.getChildAt(0)).setText(format);
            moreDeviceAdapter.notifyDataSetChanged();
            changeSwitchType();
        } else {
            for (int i = 0; i < 3; i++) {
                radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
            }
            return;
        }
    }

    /**
     * Name of the device last shown in the outgoing-connection overlay, returned by
     * getConnectDeviceName.
     */
    private String connectDeviceName = "";

    /**
     * Starts an outgoing request for the device stored in connectView's tag, unless a connection
     * is already in progress.
     */
    private void connectUdp() {
        if (connecting) return;
        WifiConnectionData wifiConnectionData = (WifiConnectionData) connectView.getTag();
        wifiConnectionData.setOperation("popcheckView");
        // Setting progress past 10 keeps the scan-tick checks from treating this as the first
        // tick.
        scanProgress = 11;
        connectDeviceChangeUI(wifiConnectionData.getDeviceName(), wifiConnectionData.getPlatform().equals("Android") ? R.drawable.radar_connect_android : R.drawable.radar_connect_ios, R.string.radar_connect_ok, false);
        ConnectRequestSender.getInstance().send(wifiConnectionData, remoteData -> {
            if (remoteData == null) {
                // 发送失败了
                ((TextView) connectView.findViewById(R.id.radarConnectingText)).setText(R.string.failed);
                disconnectBleAndUdp();
            }
            handleIfRemoteConnected(wifiConnectionData, remoteData);
        });
    }

    /**
     * A missing reply tears the connection UI down; a reply marked connected == 1 means another
     * phone already holds the device, so a dialog is shown before tearing down.
     */
    private void handleIfRemoteConnected(WifiConnectionData wifiConnectionData, WifiConnectionData remoteData) {
        if (remoteData == null || wifiConnectionData == null) {
            disconnectBleAndUdp();
            return;
        }
        if (remoteData.getConnected() == 1) {
            // 其他手机已经链接
            SetDialogView setDialogView = new SetDialogView(context);
            setDialogView.setDialog(context, null, context.getString(R.string.popcheckViewTitle), StringUtil.format(context.getString(R.string.popcheckViewText), wifiConnectionData.getDeviceName()), null, context.getString(R.string.continues));
            disconnectBleAndUdp();
            return;
        }
        changeUiDependOnScanResult(wifiConnectionData);
    }

    private void changeUiDependOnScanResult(@Nullable WifiConnectionData remoteData) {
        if (connectView != null) {
            ((TextView) connectView.findViewById(R.id.radarConnectingText)).setText(R.string.radar_connect_ok);
        }
    }

    /**
     * Swaps the radar for the connection overlay. changeSwitchType is called before connecting is
     * set, but its posted runnable reads connecting afterwards, so the list collapses.
     */
    private void connectDeviceChangeUI(String deviceName, int iconId, int tipsId, boolean ironment) {
        changeSwitchType();
        connectDeviceName = deviceName;
        connecting = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        connectView.setLayoutParams(layoutParams);
        ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).setImageResource(iconId);
        ((TextView) connectView.findViewById(R.id.radarConnectingText)).setText(context.getString(tipsId));
        for (int i = 0; i < radarItemsLayout.getChildCount(); i++) {
            radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
        }

        radarScanIng.setVisibility(INVISIBLE);
        homeWeb.setVisibility(INVISIBLE);
        homeComputer.setVisibility(INVISIBLE);
        homeClose.setVisibility(VISIBLE);

        // The overlay is added only when just the three slots are present, so at most one overlay
        // is attached.
        if (radarItemsLayout.getChildCount() == 3) radarItemsLayout.addView(connectView);
        ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).setMaxCount(ironment ? 60 : 20);
        ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).startAnim(() -> EventBusSendMsg.post(new BleConnectFailed("timeout")));
    }


    /**
     * Sets the transfer flag on every bean with this device id and redraws at once; unlike
     * addDevice this touches views directly, so it belongs on the UI thread.
     */
    public void changeToTransfer(boolean transferIng, String deviceId) {
        for (ScanDeviceBean scanDeviceBean : scanDeviceBeans) {
            if (scanDeviceBean.getWifiConnectionData() != null) {
                if (scanDeviceBean.getWifiConnectionData().getDeviceId().equals(deviceId)) {
                    scanDeviceBean.setTransferIng(transferIng);
                }
            }
        }
        updateDeviceUI();
    }

    /**
     * Stops the overlay's countdown so its timeout event is not posted.
     */
    public void connected() {
        if (connectView != null)
            ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).stopAnim();
    }

    /**
     * Removes the connection overlay and restores the radar controls; with no overlay it only
     * drops a leftover fourth child.
     */
    public void disconnectBleAndUdp() {
        // 断开连接改变UI
        if (connectView == null) {
            if (radarItemsLayout.getChildCount() > 3)
                radarItemsLayout.removeViewAt(3);
            return;
        }
        radarItemsLayout.removeView(connectView);
        // The posted redraw runs after connecting is cleared below, so the slots come back.
        post(() -> updateDeviceUI());
        radarScanIng.setVisibility(VISIBLE);
        homeWeb.setVisibility(VISIBLE);
        homeComputer.setVisibility(VISIBLE);
        homeClose.setVisibility(INVISIBLE);
        connectView = null;
        connecting = false;
    }

    public boolean isFirstStartScan() {
        return firstStartScan;
    }

    public String getConnectDeviceName() {
        return connectDeviceName;
    }

    /**
     * Restarts the overlay countdown at 60 steps, only while connecting.
     */
    public void resetConnectTimeout() {
        if (!connecting) return;
        if (connectView != null) {
            ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).setMaxCount(60);
            ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).startAnim(() -> EventBusSendMsg.post(new BleConnectFailed("timeout")));
        }
    }

    /**
     * Shows the overlay for an incoming request with a 60-step timeout.
     */
    public void receivingConnection() {
        changeSwitchType();
        connecting = true;
        connectView = View.inflate(context, R.layout.radar_connect_view, null);
        radarItemsLayout.addView(connectView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        connectView.setLayoutParams(layoutParams);
        ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).setImageResource(R.drawable.radar_connect_android);
        ((TextView) connectView.findViewById(R.id.radarConnectingText)).setText(R.string.recivedconnectrequest);
        for (int i = 0; i < radarItemsLayout.getChildCount(); i++) {
            // Tags are compared by reference: the slots carry Integer indexes and the overlay's
            // own tag matches itself, so only the overlay stays visible.
            if (radarItemsLayout.getChildAt(i).getTag() != connectView.getTag()) {
                radarItemsLayout.getChildAt(i).setVisibility(INVISIBLE);
            }
        }

        radarScanIng.setVisibility(INVISIBLE);
        homeWeb.setVisibility(INVISIBLE);
        homeComputer.setVisibility(INVISIBLE);
        homeClose.setVisibility(VISIBLE);

        ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).setMaxCount(60);
        ((CircleProgressView) connectView.findViewById(R.id.connectRadarScan)).startAnim(() -> EventBusSendMsg.post(new BleConnectFailed("timeout")));
    }

    /**
     * Updates the overlay status text, only while a connection is in progress.
     */
    public void setConnectViewText(int resId) {
        if (!connecting) return;
        if (connectView != null) {
            ((TextView) connectView.findViewById(R.id.radarConnectingText)).setText(resId);
        }
    }

    /**
     * Drops every bean with this device id; i is stepped back after each removal so the element
     * shifted into its place is still checked.
     */
    public void removeUdpDevice(WifiConnectionData old) {
        for (int i = 0; i < scanDeviceBeans.size(); i++) {
            if (old.getDeviceId().equals(scanDeviceBeans.get(i).getWifiConnectionData().getDeviceId())) {
                scanDeviceBeans.get(i).setWifiConnectionData(null);
                scanDeviceBeans.remove(i);
                i--;
            }
        }
        post(() -> updateDeviceUI());
    }

    /**
     * Only leaving phone-to-phone mode does anything: it runs the radar's click handler (which
     * starts a scan only if none is running) and reverses the animations. After 500 ms, the menu
     * animation's length, the menu labels return and the list is collapsed.
     */
    public void changePhoneToPhoneMode(boolean onLine) {
        if (!onLine) {
            radarScanIng.performClick();
            startMenuAnim(false);
            startRadarAnim(false);
            startStretchAnim(false);

            postDelayed(() -> {
                connectPCTv.setVisibility(VISIBLE);
                connectPhoneTv.setVisibility(VISIBLE);
                connectWebTv.setVisibility(VISIBLE);
                deviceMoreListView.getLayoutParams().height = 0;
                deviceMoreListView.requestLayout();
            }, 500);
        }
    }
}
