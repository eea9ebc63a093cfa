/*
 * Runs the app's main screen: a drawer, a header, two bottom tabs and a container that switches
 * between a phone-transfer, an explore and a cloud fragment by hiding and showing them. onCreate
 * builds data, views and listeners in a fixed order, then registers the connection observers, the
 * network watcher, the broadcast receiver and the EventBus subscriber, and asks for permissions.
 * Connection changes from the websocket server, the websocket client and the heartbeat are wrapped
 * as JSON in a ConnectEventMessage and posted, and the handler for that message updates the header
 * and the transfer fragment. Incoming transfer asks are either accepted at once or held by group
 * id until a dialog answers, then answered to the peer and queued for download. Back must be
 * pressed twice within two seconds to quit, and closeAppData tears everything down once, whether
 * exit or onDestroy reaches it first.
 */
package com.zenrivio.anydroid.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.NotificationChannelService;
import com.zenrivio.anydroid.daemonservice.PhoneTransferService;
import com.zenrivio.anydroid.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anydroid.eventbus.BluetoothConnection;
import com.zenrivio.anydroid.eventbus.CloseNotificationMessage;
import com.zenrivio.anydroid.eventbus.CloudResultOp;
import com.zenrivio.anydroid.eventbus.CloudUploadTips;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.eventbus.ContactPermission;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.FactoryResetMessage;
import com.zenrivio.anydroid.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.anydroid.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anydroid.eventbus.PhoneToPhoneMode;
import com.zenrivio.anydroid.eventbus.PhoneTransferActivityOpenMessage;
import com.zenrivio.anydroid.eventbus.ReceiveConnectionRequest;
import com.zenrivio.anydroid.eventbus.RequestConnection;
import com.zenrivio.anydroid.eventbus.RequestOpenHostPot;
import com.zenrivio.anydroid.eventbus.ScanQRCodeResult;
import com.zenrivio.anydroid.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.anydroid.eventbus.ShareAnytrans;
import com.zenrivio.anydroid.eventbus.SwitchEventMessage;
import com.zenrivio.anydroid.eventbus.TransferAskDialogResult;
import com.zenrivio.anydroid.eventbus.TransferSkip;
import com.zenrivio.anydroid.model.apk.ApkInstallOrUnInstall;
import com.zenrivio.anydroid.model.connection.AndroidInternetInfo;
import com.zenrivio.anydroid.model.connection.InternetObserver;
import com.zenrivio.anydroid.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anydroid.view.connect.MyQrActivity;
import com.zenrivio.anydroid.view.explore.ExploreFragment;
import com.zenrivio.anydroid.view.cloud.CloudFragment;
import com.zenrivio.anydroid.view.transfer.PhoneTransferFragment;
import com.zenrivio.anydroid.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anydroid.viewmodel.connect.ConnectStateChanged;
import com.zenrivio.anydroid.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.anydroid.widget.DrawerLayoutContent;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.anydroid.widget.ToastUIView;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;
import com.tbruyelle.rxpermissions3.RxPermissions;

import admin.AdminManager;

import rx.RxHelper;

import com.zenrivio.anydroid.broadcast.RegisterBroadcast;

import com.zenrivio.clientlib.websocket.WebsocketClient;

import app.connect.TransferRecordSaver;
import app.connect.TransferRequestSender;

import app.contact.ContactTransferHandler;

import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.daemonservice.ServiceManager;

import floating.FloatingViewManager;

import app.hotspot.HotspotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import log.Logger;

import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.tbruyelle.rxpermissions3.Permission;

import app.progress.TransferProgressManager;

import welbezo.basicmodel.LoginResult;

import app.connect2.RemoteConnector;

import request.ConnectRequestSender;

import app.session.AppNetwork;
import app.session.ConnectionState;
import app.session.PageCache;

import settings.AppSettings;

import app.update.UpdateReminder;
import com.zenrivio.anydroid.usagerecord.RecordMode;
import com.zenrivio.anydroid.usagerecord.RecordUtils;

import app.util2.AppInitializer;
import app.util2.DisplayUtil;
import app.util2.JsonUtils;
import app.util2.PrefsUtil;
import app.util2.StringUtil;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Maps an install request code to the extra data of the APK being installed;
     * onEvent(AppInstallOrUnInstallEventMessage) adds entries and onActivityResult drops them when
     * that request code returns.
     */
    private Map<Integer, String> appUrls;

    /**
     * Running total that CloudUploadTips raises by its count and CloudResultOp lowers by its
     * count.
     */
    private int badgeCount = 0;
    /**
     * Static, so it is shared by every MainActivity instance; true only during the two-second
     * window after the first back press, until handler message 2 clears it.
     */
    private static boolean isExit;
    /**
     * Time in milliseconds of the last network-change toast, starting at 0 so the first change
     * after launch can toast.
     */
    private long lastTicks;
    private CustomObserver<NotifyConnectData> websocketServerOberver;
    private CustomObserver beatOberver;
    private CustomObserver websocketClientOberver;
    private InternetObserver internetObserver;
    private RegisterBroadcast registerBroadcast;
    /**
     * Set on the first closeAppData call so that exit and onDestroy together tear down only once.
     */
    boolean appCloseEd;

    /**
     * Transfer asks waiting for the user's answer, keyed by group id; a second ask with the same
     * group id replaces the first, and each entry is removed when its TransferAskDialogResult
     * arrives.
     */
    private Map<String, TransferAsk> transferAskTask = new HashMap<>();

    /**
     * Main-thread handler built on Message.what: 1 uninstalls the package named in the bundle's
     * "packageName", and 2 ends the double-back exit window. The callback returns false, so the
     * message is not marked as handled.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 1:
                new ApkInstallOrUnInstall().uninstall(MainApplication.getAppContext(), msg.getData().getString("packageName"));
                break;
            case 2:
                isExit = false;
                break;
        }
        return false;
    });

    /**
     * Called from the InternetObserver on every network change. If HotspotManager reports that it
     * started a scan, nothing else happens. Otherwise, while a device is connected, it shows a
     * toast at most once per 20 seconds. For example, with changes at t, t+5 s and t+25 s, the
     * first and the third show a toast and the second is dropped.
     */
    private void handleInternetChanged(AndroidInternetInfo arg) {
        if (HotspotManager.getInstance().startScanIfConnected()) return;
        if (ConnectionState.getInstance().isConnected()) {
            // The gap is measured from the last toast shown, not from the last change, so a steady
            // stream of changes still yields one toast every 20 seconds.
            if (System.currentTimeMillis() - lastTicks > 20000) {
                lastTicks = System.currentTimeMillis();
                String content = getString(R.string.net_change);
                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The order of the init calls matters. initData creates registerBroadcast and the fragment
     * list, initView inflates the layout that the listener setup finds views in, and setFirstPage
     * needs both the list and the container. registerBroadcast.register only works after initData,
     * and rxPermissions must exist before openPermission. The EventBus subscriber is registered
     * near the end, so events posted earlier are not delivered here unless they are sticky.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the enter and exit transition for this screen.
        overridePendingTransition(0, 0);
        // The floating view is created here and attached to this activity in onStart.
        FloatingViewManager.getInstance().create();
        Logger.debug(TAG, "main activity create");
        AppInitializer.init(this);
        // The usage record of this run starts with the main screen and ends in exit().
        RecordUtils.getInstance().record(RecordMode.APP_START, MainActivity.class);
        // Builds the broadcast callback, resets the tab position to 0 and creates the three
        // fragments.
        initData();
        initView();
        initListener();
        initBottomNavigationOnClick();
        setFirstPage();
        setConnectionObserver();
        getScrenceRect();
        //获取当前连接网络
        internetObserver = new InternetObserver(arg -> handleInternetChanged(arg));
        // The same observer instance is kept in a field so closeAppData can detach exactly this
        // one.
        NetWorkChangeNotifyManager.getInstance().attacth(internetObserver);
        // Safe only after initData, which is where registerBroadcast is constructed.
        registerBroadcast.register();
        ServiceManager.getInstance().start();
        //检测更新
        checkVersion = new UpdateReminder();
        checkVersion.checkForUpdate(this);
        //请求拍照权限
        rxPermissions = new RxPermissions(this);
        openPermission();


        // From here on, the @Subscribe methods below receive events.
        EventBus.getDefault().register(this);//eventbus注册被观察者
        // Handles a share that launched the app; onNewIntent does the same for shares that arrive
        // while it is already running.
        handShareIntent(getIntent());
        TransferProgressManager.getInstance().clearFailedStates();
    }

    private void checkReturnCloudProgressActivity(){
    }
    /** Files shared from another app (ThirdSharingActivity saved them under taskId) are sent. */
    private void handShareIntent(Intent intent) {
        // A null intent or a missing or empty taskId sends nothing.
        String taskId = intent == null ? null : intent.getStringExtra("taskId");
        if (!TextUtils.isEmpty(taskId)) {
            com.zenrivio.anydroid.view.transfer.SelectFilesManager.getInstance().sendShared(this, taskId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the new share rather than the
        // launching one.
        setIntent(intent);
        handShareIntent(intent);
    }

    private DrawerLayout drawerLayout;
    private ImageButton menuImgBtn, cloudBtn;
    private TextView tvTitle;
    private ImageView topLine;
    private View VLeft;
    private View VMiddle;

    private DrawerLayoutContent drawerLayoutContent;
    /**
     * Index into mBaseFragmentList of the current tab: 0 phone transfer, 1 explore, 2 cloud.
     */
    private int fragmentPostion;
    private List<Fragment> mBaseFragmentList;
    /**
     * The fragment now shown in the container; null until setFirstPage runs, so the first switch
     * hides nothing.
     */
    private Fragment mFragmentContent;

    /**
     * The list order fixes the tab indexes used by getFragment, switchClick and fragmentPostion.
     */
    private void initFramement() {
        mBaseFragmentList = new ArrayList<>();
        mBaseFragmentList.add(new PhoneTransferFragment());
        mBaseFragmentList.add(new ExploreFragment());
        // switchClick(2) shows the drives.
        mBaseFragmentList.add(new CloudFragment());
    }

    private RxPermissions rxPermissions;

    /**
     * Asks for the runtime permissions from getPermission and, on Android 11 and later, routes the
     * user to the all-files-access settings screen. allFilesAccessRequested makes that screen open
     * at most once per activity instance, whichever branch reaches it first. A denial that can
     * still show a rationale retries the request once. A denial that can no longer be asked sends
     * the user to the app's details settings, unless the all-files screen is due first.
     */
    private void openPermission() {
        // The up-front check covers the case where the runtime permissions are already granted but
        // all-files access is not. In that case the settings screen opens before the combined
        // request even returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager(Environment.getExternalStorageDirectory()) && !allFilesAccessRequested) {
            allFilesAccessRequested = true;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            // Request code 10001 lies outside the 1000 to 10000 range that onActivityResult clears
            // from appUrls, so returning from this screen leaves appUrls untouched.
            startActivityForResult(intent, 10001);
            Toast.makeText(MainActivity.this, getResources().getString(R.string.open_permission_toast4), Toast.LENGTH_SHORT).show();
        }
        // requestEachCombined emits a single Permission for the whole array: granted only if every
        // entry is granted, and shouldShowRequestPermissionRationale if any denied entry can still
        // be asked again.
        rxPermissions.requestEachCombined(getPermission())
                .subscribe((Permission aBoolean) -> {
                    if (aBoolean.granted) {
                        // Before Android 11 the runtime grant is enough; later, all-files access
                        // is also required before the reload event is posted.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager(Environment.getExternalStorageDirectory()))) {
                            LoadClassifyDataAgainEventMessage loadClassifyDataAgainEventMessage = new LoadClassifyDataAgainEventMessage();
                            EventBusSendMsg.post(loadClassifyDataAgainEventMessage);
                        }
                        else {
                            // If the all-files screen was already opened once, a later grant
                            // without all-files access does nothing, and no reload event is
                            // posted.
                            if (allFilesAccessRequested) return;
                            allFilesAccessRequested = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivityForResult(intent, 10001);
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.open_permission_toast4), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else if (aBoolean.shouldShowRequestPermissionRationale) {
                        //拒绝授权
                        Toast.makeText(this, getResources().getString(R.string.open_permission_toast3), Toast
                                .LENGTH_SHORT).show();
                        // permissionCount starts at 0, so the first rationale denial becomes 1 and
                        // asks again, and the second becomes 2 and stops, giving at most one retry
                        // per instance.
                        if(++permissionCount<2){
                            openPermission();
                        }
                    } else {
                        // Permanent denial on Android 11 and later without all-files access goes
                        // to the all-files screen. If that screen was already opened, the method
                        // returns without opening the app details page either.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
                            if (allFilesAccessRequested) return;
                            allFilesAccessRequested = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivityForResult(intent, 10001);
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.open_permission_toast4), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Reached before Android 11, or when all-files access is already held: the
                        // user must grant the remaining permissions by hand in the app's details
                        // settings.
                        Toast.makeText(this, getResources().getString(R.string.open_permission_toast4), Toast.LENGTH_SHORT)
                                .show();
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" +
                                getPackageName())));
                    }
                });
    }

    /**
     * Number of rationale denials seen; see the retry limit in openPermission.
     */
    private int permissionCount = 0;
    private boolean allFilesAccessRequested;

    /**
     * Below Android 13 it asks for camera and storage writing; from 13 on, storage writing is
     * replaced by posting notifications.
     */
    private String[] getPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS
        };
    }

    /**
     * appUrls is created here, before any install event can arrive, since EventBus registration
     * happens later in onCreate.
     */
    private void initData() {
        appUrls = new HashMap<>();
        // The broadcast callback runs through RxHelper and forwards service states "902" and "903"
        // unchanged to the connected client through ConnectionManager; any other state is ignored.
        registerBroadcast = new RegisterBroadcast(this, message -> new RxHelper<>().subscribeConsumer("", o -> {
            switch (message.getServiceState()) {
                case "902":
                    ConnectionManager.getInstance().sendMesssageToClient("902");
                    break;
                case "903":
                    ConnectionManager.getInstance().sendMesssageToClient("903");
                    break;
            }
        }));

        // Starting at 0 makes setFirstPage show the phone-transfer fragment.
        fragmentPostion = 0;
        initFramement();
    }

    /**
     * setContentView must come first, because every findViewById below, and in later init calls,
     * searches this layout.
     */
    private void initView() {
        setContentView(R.layout.activity_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayoutContent = findViewById(R.id.drawer_layout_content);
        menuImgBtn = findViewById(R.id.menuImgBtn);
        // Both header buttons and the first tab's label and icon start in the selected state,
        // matching tab 0 being shown first.
        menuImgBtn.setSelected(true);
        cloudBtn = findViewById(R.id.cloudBtn);
        cloudBtn.setSelected(true);
        VLeft = findViewById(R.id.vLeft);
        VMiddle = findViewById(R.id.vMiddle);
        findViewById(R.id.rbCloudTransfer).setSelected(true);
        findViewById(R.id.ivLeft).setSelected(true);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.phone_transfer);
        topLine = findViewById(R.id.topLine);
        setListener();
    }

    /**
     * The drawer content closes the drawer through its callback. The menu button either leaves
     * phone-to-phone mode or opens the drawer, and the cloud button either opens the QR screen or
     * asks to disconnect.
     */
    private void setListener() {
		drawerLayoutContent.setCallBack(new DrawerLayoutContent.CallBack() {
            public void close() {
                drawerLayout.closeDrawers();
            }
        });
        menuImgBtn.setOnClickListener(v -> {
            // The tag holds the Boolean set by onEvent(PhoneToPhoneMode). When it is true and the
            // phone-transfer tab is shown, a press leaves that mode, resets the icon and clears
            // the tag to null instead of opening the drawer.
            if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag() && fragmentPostion == 0) {
                menuImgBtn.setImageResource(R.mipmap.menu_img);
                menuImgBtn.setTag(null);
                EventBusSendMsg.post(new PhoneToPhoneMode(false));
            } else {
                if (!drawerLayout.isDrawerOpen(drawerLayoutContent)) {
                    drawerLayout.openDrawer(drawerLayoutContent);
                }
            }


        });
        cloudBtn.setOnClickListener(v -> {
            // With no device connected it opens MyQrActivity with "result" set to true; with one
            // connected it asks for confirmation and calls disConnect only on confirm.
            if(!ConnectionState.getInstance().isConnected()){
                Intent intent = new Intent();
                intent.setClass(this, MyQrActivity.class);
                intent.putExtra("result", true);
                startActivity(intent);
            }else{
                new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View v) {
                        disConnect();
                    }

                    @Override
                    public void cancel(View v) {

                    }
                }, getString(R.string.powerCheckPhone_3), getString(R.string.powerCheckPhone_4),
                        getString(R.string.cancel), getString(R.string.sure));
            }
        });
    }

    /**
     * Set by a SwitchEventMessage with position 1 that does not come from 1; the next onResume
     * clears it and switches to tab 0.
     */
    private boolean switching;
    /**
     * fragmentPostion is updated before getFragment so the new fragment is fetched, then the
     * container is switched. Only positions 0 and 1 restyle the tabs, title and icons; position 2
     * only swaps the fragment and leaves the header as it was. A position above 2 throws in
     * getFragment.
     */
    private void switchClick(int postion) {
        fragmentPostion = postion;
        Fragment fragment = getFragment();
        switchFragment(mFragmentContent, fragment);
        switch (fragmentPostion) {
            //设备连接
            case 0:
                initSelect(new int[]{R.id.rbCloudTransfer, R.id.rbTool},
                        new int[]{R.id.ivLeft, R.id.ivMiddle});
                tvTitle.setText(R.string.phone_transfer);
                cloudBtn.setImageResource(R.mipmap.cloud);
                // The close icon for phone-to-phone mode is shown only on tab 0, which is also the
                // only tab where the menu button leaves that mode.
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag())
                    menuImgBtn.setImageResource(R.mipmap.close);
                break;
            //浏览文件
            case 1:
                initSelect(new int[]{R.id.rbTool, R.id.rbCloudTransfer},
                        new int[]{R.id.ivMiddle, R.id.ivLeft});
                tvTitle.setText(R.string.explore);
                cloudBtn.setImageResource(R.mipmap.cloud);
                // On tab 1 the plain menu icon is shown even while the tag is true, so the mode
                // marker survives a return to tab 0.
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag())
                    menuImgBtn.setImageResource(R.mipmap.menu_img);
                break;
        }
    }

    /**
     * Fades in the two arrows on the first tab's icon and springs them apart, or hides them at
     * once. Hiding is immediate: alpha and margins go to 0 with no animation, and it is skipped
     * when the first arrow is already invisible.
     */
    private void homeArrowAnimator(boolean in) {
        View V1 = findViewById(R.id.iv_arrow1);
        View V2 = findViewById(R.id.iv_arrow2);
        // Hiding an already hidden pair is a no-op, which avoids resetting margins that are
        // already 0.
        if (V1.getAlpha() == 0 && !in) {
            return;
        }

        // The code past this return runs only when in is true, so every ternary below resolves to
        // its "in" side.
        if (!in) {
            V1.setAlpha(0);
            V2.setAlpha(0);
            ((ConstraintLayout.LayoutParams) V1.getLayoutParams()).bottomMargin = 0;
            ((ConstraintLayout.LayoutParams) V2.getLayoutParams()).topMargin = 0;
            return;
        }

        // With in true this runs from 0 to 1 over 200 ms, applied to both arrows together.
        ValueAnimator anim = ValueAnimator.ofFloat(in ? 0 : 1, !in ? 0 : 1);
        anim.setDuration(200);

        anim.addUpdateListener(animation -> {
            V1.setAlpha((float) animation.getAnimatedValue());
            V2.setAlpha((float) animation.getAnimatedValue());
        });
        anim.start();

        // The first arrow's bottom margin goes from 0 to 7 dp with an overshoot over 500 ms, so it
        // passes 7 dp briefly and settles back; requestLayout is needed for each margin change to
        // take effect.
        ValueAnimator animator = ValueAnimator.ofInt(DisplayUtil.dpToPx(in ? 0 : 7), DisplayUtil.dpToPx(!in ? 0 : 7));
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        animator.addUpdateListener(animation -> {
            ((ConstraintLayout.LayoutParams) V1.getLayoutParams()).bottomMargin = (int) animation.getAnimatedValue();
            V1.requestLayout();
        });
        animator.start();


        // The second arrow's top margin goes from 0 to 11 dp in the same way, so the two arrows
        // move apart in opposite directions.
        ValueAnimator animator2 = ValueAnimator.ofInt(DisplayUtil.dpToPx(in ? 0 : 11), DisplayUtil.dpToPx(in ? 11 : 0));
        animator2.setInterpolator(new OvershootInterpolator());
        animator2.setDuration(500);
        animator2.addUpdateListener(animation -> {
            ((ConstraintLayout.LayoutParams) V2.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
            V2.requestLayout();
        });
        animator2.start();
    }

    /**
     * Same pattern as homeArrowAnimator for the single mark on the second tab's icon: fade in over
     * 200 ms and spring its top margin from 0 to 13 dp over 500 ms, or hide it at once with a 0
     * margin.
     */
    private void localRightAnimator(boolean in) {
        View V2 = findViewById(R.id.iv_rightlocal);
        if (V2.getAlpha() == 0 && !in) {
            return;
        }

        if (!in) {
            V2.setAlpha(0);
            ((ConstraintLayout.LayoutParams) V2.getLayoutParams()).topMargin = DisplayUtil.dpToPx(0);
            return;
        }

        ValueAnimator anim = ValueAnimator.ofFloat(in ? 0 : 1, !in ? 0 : 1);
        anim.setDuration(200);

        anim.addUpdateListener(animation -> V2.setAlpha((float) animation.getAnimatedValue()));
        anim.start();

        ValueAnimator animator2 = ValueAnimator.ofInt(DisplayUtil.dpToPx(in ? 0 : 13), DisplayUtil.dpToPx(in ? 13 : 0));
        animator2.setInterpolator(new OvershootInterpolator());
        animator2.setDuration(500);
        animator2.addUpdateListener(animation -> {
            ((ConstraintLayout.LayoutParams) V2.getLayoutParams()).topMargin = (int) animation.getAnimatedValue();
            V2.requestLayout();
        });
        animator2.start();
    }


    /**
     * Only the left and middle areas get tabs, at positions 0 and 1; the cloud fragment at index 2
     * has no tab here.
     */
    private void initBottomNavigationOnClick() {
        VLeft.setOnClickListener(new TabClickListener(0));
        VMiddle.setOnClickListener(new TabClickListener(1));
    }

    private void initListener() {

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


    }

    /**
     * Returns the list entry at fragmentPostion, throwing IndexOutOfBoundsException for any value
     * outside 0 to 2.
     */
    public Fragment getFragment() {
        return mBaseFragmentList.get(fragmentPostion);
    }

    /**
     * The first entry of each array is the tab being selected and the rest are deselected, so both
     * arrays must have the same length and order. The selected label turns #0088ff and the others
     * #999999, and the icon animations follow the selected icon.
     */
    private void initSelect(int[] tvIds, int[] imgIds) {
        findViewById(imgIds[0]).setSelected(true);
        ((TextView) findViewById(tvIds[0])).setTextColor(Color.parseColor("#0088ff"));
        // Tab 0 shows its arrows and hides tab 1's mark; tab 1 does the reverse.
        switch (imgIds[0]) {
            case R.id.ivLeft:
                homeArrowAnimator(true);
                localRightAnimator(false);
                break;
            case R.id.ivMiddle:
                homeArrowAnimator(false);
                localRightAnimator(true);
                break;
        }
        // Starting at 1 skips the selected entry at index 0.
        for (int i = 1; i < imgIds.length; i++) {
            ((TextView) findViewById(tvIds[i])).setTextColor(Color.parseColor("#999999"));
            findViewById(imgIds[i]).setSelected(false);
        }
        // One second later, if the phone-transfer fragment is current by then, it gets the
        // connection state and the last device name, so a fragment added just now has time to be
        // ready.
        new Handler().postDelayed(() -> {
            if (getFragment() instanceof PhoneTransferFragment) {
                ((PhoneTransferFragment) getFragment()).setConnectState(ConnectionState.getInstance().isConnected(), titleName);
            }
        },1000);

    }

    /**
     * Fragments are hidden and shown, not replaced, so each keeps its views and state after its
     * first add. Passing the same fragment as from and to does nothing. A fragment is added to the
     * container only the first time; later switches only show it. mFragmentContent is updated
     * before the commit so the next call hides the right one.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (from != to) {
            mFragmentContent = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                if (from != null) {
                    ft.hide(from); // 隐藏当前的fragment
                }
                ft.add(R.id.fragment_homepage_fl, to).commit(); // add下一个到Activity中
            } else {
                if (from != null) {
                    ft.hide(from); // 隐藏当前的fragment
                }
                // Both branches hide the old fragment and commit in a single transaction, so there
                // is no frame showing both fragments or neither.
                ft.show(to).commit(); // 显示下一个
            }
        }
    }

    private UpdateReminder checkVersion;

    /**
     * Codes strictly between 1000 and 10000 are treated as APK install requests and their appUrls
     * entry is dropped. Other codes, such as 10001 from the all-files screen, leave the map
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Removing a code that was never stored is harmless on a HashMap.
        if (requestCode > 1000 && requestCode < 10000)
            appUrls.remove(requestCode);
    }

    /**
     * Installs or uninstalls an APK. An install records the request code with its extra data in
     * appUrls so onActivityResult can clear it. An uninstall passes the package name, taken from
     * the same extra data field, through handler message 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppInstallOrUnInstallEventMessage msg) {

        ApkInstallOrUnInstall installOrUnInstall = new ApkInstallOrUnInstall();

        if (msg.isInstall()) {
            int requestCode = msg.getInstallApkRequestCode();
            // The entry must be in the map before installAppCallback starts the activity whose
            // result removes it.
            appUrls.put(requestCode, msg.getExtraData());
            installOrUnInstall.installAppCallback(this, msg.getExtraData(), requestCode);
        } else {
            // The uninstall is posted to the handler instead of being called directly, so it runs
            // on a later pass of the main loop after this event returns.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", msg.getExtraData());
            message.setData(bundle);
            message.what = 1;
            handler.sendMessage(message);
        }

    }

    /**
     * Handles a connection code received over Bluetooth. Events with no QR code are ignored.
     * Otherwise the hotspot is closed and a ReceiveConnectionRequest is posted, then either a
     * confirmation dialog is shown or the code is handled as if it had been scanned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothConnection bluetoothConnection) {

        if (bluetoothConnection == null || TextUtils.isEmpty(bluetoothConnection.getQrCode())) {
            return;
        }
        // The hotspot is closed before the connection attempt begins.
        HotspotManager.getInstance().closeHotspot();
        EventBusSendMsg.post(new ReceiveConnectionRequest());
        // Without the dialog, the code is re-posted as a ScanQrcodeEventMessage, which
        // onEvent(ScanQrcodeEventMessage) routes to handleQrcodeResult.
        if (bluetoothConnection.isShowConnectDialog()) {
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "open_bluetooth_connect");
            intent.putExtra("data", bluetoothConnection.getQrCode());
            startActivity(intent);
        } else {
            ScanQrcodeEventMessage scanQrcodeEventMessage = new ScanQrcodeEventMessage();
            scanQrcodeEventMessage.setResult(bluetoothConnection.getQrCode());
            EventBusSendMsg.post(scanQrcodeEventMessage);
        }

    }


    /**
     * A finished cloud operation takes its count off badgeCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudResultOp cloudResultOp) {
        badgeCount -= cloudResultOp.getCount();
    }

    /**
     * An upload tip adds its count to badgeCount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadTips cloudUploadTips) {
        int count = cloudUploadTips.getCount();
        badgeCount += count;
    }

    /**
     * Single point where connection state changes reach the UI; all three observers in
     * setConnectionObserver feed it through onConnectStateChanged. ConnectStateChanged handles the
     * data first. A connect starts the notification service and saves the browser name, while a
     * disconnect closes the notification, turns off debug mode and prompts the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage msg) {
        // The data arrives as JSON because onConnectStateChanged serialises it, and it is parsed
        // back here.
        NotifyConnectData data = JsonUtils.fromJson(msg.getJsonMessage(), NotifyConnectData.class);
        // 检查连接状态改变
        new ConnectStateChanged().handle(data);
        if (data.isConnect()) {
            NotificationChannelService.start(this);
            // titleName is captured only on connect and is not cleared on disconnect, so the
            // disconnect toast or dialog below can still name the device.
            titleName = ConnectionState.getInstance().getBrowserName();
            topLine.setVisibility(View.GONE);

            if (getFragment() instanceof PhoneTransferFragment) {
                ((PhoneTransferFragment) getFragment()).setConnectState(true, titleName);
            }

        } else {
            // On disconnect, the fragment gets the old titleName together with false.
            EventBusSendMsg.post(new CloseNotificationMessage());

            if (getFragment() instanceof PhoneTransferFragment) {
                ((PhoneTransferFragment) getFragment()).setConnectState(false, titleName);
            }
            // Debug mode is turned off on every disconnect.
            AppNetwork.debugMode = false;
            topLine.setVisibility(View.VISIBLE);
            disCountPrompt(data);

        }
    }

    /**
     * Name of the most recently connected device; it stays null until the first connect.
     */
    private String titleName;

    /**
     * A heartbeat time-out only shows a toast naming the device. Any other disconnect opens
     * DialogActivity with type "open_five_star" and the device name.
     */
    private void disCountPrompt(NotifyConnectData data) {
        if (data.isBeatCheckDisConnect()) {
            String info = StringUtil.format(getString(R.string.disconnect_tips), titleName);
            Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "open_five_star");
            intent.putExtra("data", titleName);
            startActivity(intent);
        }
    }

    /**
     * Turns any observer callback into a ConnectEventMessage so that onEvent(ConnectEventMessage),
     * declared for the main thread, does the handling whatever thread the callback came from.
     */
    private void onConnectStateChanged(NotifyConnectData tag) {
        ConnectEventMessage message = new ConnectEventMessage();
        String jsonMessage = JsonUtils.toJson(tag);
        message.setJsonMessage(jsonMessage);
        EventBusSendMsg.post(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactPermission msg) {
        if (!msg.isPermission()) {
            ToastUIView.makeText(this, R.string.contact_no_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FactoryResetMessage message) {
        AdminManager.getInstance(this).requestAdmin();
    }

    /**
     * If a float view is marked as existing, its visibility is set from the event. Otherwise a
     * show request creates the float view when it is missing and then shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayFloatEventMessage event) {
        if (event.isExistShow()) {
            FloatingViewManager.getInstance().getFloatView().setShow(event.isShow(), this);
        } else if (event.isShow()) {
            if (FloatingViewManager.getInstance().getFloatView() == null)
                FloatingViewManager.getInstance().create();
            FloatingViewManager.getInstance().getFloatView().show();
        }
    }

    /**
     * Stores the mode as a Boolean in the menu button's tag, which the menu click and switchClick
     * read, and sets the close or menu icon to match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneToPhoneMode msg) {
        menuImgBtn.setTag(msg.isExits());
        menuImgBtn.setImageResource(msg.isExits() ? R.mipmap.close : R.mipmap.menu_img);
    }

    /**
     * Events with no connection data are ignored. Otherwise a toast is shown and the request is
     * answered with a denial.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestConnection msg) {
        if (msg != null && msg.getWifiConnectionData() != null) {
            Toast.makeText(this, getString(R.string.cancel_connect_request), Toast.LENGTH_LONG).show();
            cancelRequestConnect(msg);
        }
    }

    /**
     * Being sticky, this also receives a RequestOpenHostPot posted as sticky before this activity
     * registered, and it opens DialogActivity with the device name.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RequestOpenHostPot msg) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "open_ble_connect");
        intent.putExtra("data", msg.getDeviceName());
        startActivity(intent);
    }

    /**
     * Both scan events use HandleScanResult; this one always marks the code as not coming from
     * Bluetooth.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQRCodeResult event) {
        handleQrcodeResult(event.getData(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQrcodeEventMessage msg) {
        handleQrcodeResult(msg.getResult(), msg.isBluetooth());
    }

    private void handleQrcodeResult(String data, boolean isFromBluetooth) {
        new HandleScanResult().handle(this, data, isFromBluetooth);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareAnytrans msg) {
        Uri uri = Uri.parse(msg.getDownloadUri());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Position 1 from 1 switches to the explore tab now; position 1 from anything else only sets
     * switching, so the next onResume returns to tab 0. Independently, from 0 switches to index 2.
     * For example, position 1 with from 0 shows the cloud fragment now and tab 0 on the next
     * resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage event) {
        if (event.getPosition() == 1) {
            if (event.getFrom() == 1) {
                switchClick(1);
            } else {
                switching = true;
            }
        }
        if (event.getFrom() == 0) {
            switchClick(2);
        }
    }

    /**
     * The pending ask is removed whether or not the user allowed it, so a denial simply drops it.
     * An unknown group id gives null, which allowTransfer ignores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAskDialogResult msg) {
        TransferAsk transferAsk = transferAskTask.remove(msg.getGroupId());
        if (msg.isAllow()) {
            allowTransfer(transferAsk);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferSkip msg) {
        String data = StringUtil.format(getString(R.string.transfer_skip), String.valueOf(msg.getCount()));
        Toast.makeText(this, data, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progress) {
        if (progress == null) return;
        if (progress.getType() == ProgressDataType.send) {
            return;
        }
        if (progress.getType() == ProgressDataType.receive) {
        }
    }

    /**
     * A failed row's retry (type 1): a received file is downloaded again from the phone that offered
     * it, a sent one is offered again (/transferretry). The client leaving (type 3) stops its
     * transfers still in flight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(com.zenrivio.anydroid.eventbus.ControlTransferEventMessage msg) {
        // Type 3 cancels the client's running tasks. Type 1 needs progress data; types other than
        // 1 and 3 are ignored.
        if (msg.getType() == 3) {
            TransferProgressManager.getInstance().cancelClientTasks();
        } else if (msg.getType() == 1 && msg.getProgressData() != null) {
            // The retry request is built from the failed row's device, group, member and category.
            ProgressData data = msg.getProgressData();
            com.zenrivio.protocol.request.transfer.TransferRetryData retry = new com.zenrivio.protocol.request.transfer.TransferRetryData();
            retry.setDeviceId(data.getDeviceId());
            retry.setGroupId(data.getGroupId());
            retry.setMemberId(data.getMemberId());
            retry.setTaskCategory(data.getCategory());
            // A received file is retried by PhoneTransferService, run through RxHelper instead of
            // being called directly.
            if (data.getType() == ProgressDataType.receive) {
                new RxHelper<String, Integer>().subscribeFunction("", x -> PhoneTransferService.retryTransfer(retry), x -> { });
            } else {
                // A sent file is offered again to the IP stored for that device id; if no stored
                // connection data exists for the device, nothing is retried.
                WifiConnectionData peer = ConnectionDeviceManager.getInstance().getSendWifiData(data.getDeviceId());
                if (peer != null) new app.connect.TransferTaskManager().retryInBackground(peer.getIp(), retry, null);
            }
        }
    }

    /**
     * A /trustdevice request waits for the user's answer in the trust dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrustData msg) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", DialogActivity.TRUST_DEVICE);
        intent.putExtra("serviceId", msg.getServiceId());
        startActivity(intent);
    }

    /**
     * An ask that already carries allow skips the dialog. Otherwise the ask is kept under its
     * group id and DialogActivity is opened with type "transfer_ask", the group id, device name,
     * file count and peer IP; the answer comes back as a TransferAskDialogResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAsk msg) {
        String ip = msg.getWifiConnectionData().getIp();
        String groupId = msg.getGroupId();
        String deviceName = msg.getWifiConnectionData().getDeviceName();
        long totalCount = msg.getTotalCount();

        if (msg.isAllow()) {
            allowTransfer(msg);
            return;
        }

        // The ask must be stored before the dialog opens, since the dialog's answer looks it up by
        // this group id.
        transferAskTask.put(msg.getGroupId(), msg);
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "transfer_ask");
        intent.putExtra("groupId", groupId);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("totalCount", totalCount);
        intent.putExtra("ip", ip);
        startActivity(intent);
    }

    /**
     * Accepts a transfer ask. The sender is first recorded and made the current device. Contacts
     * go through a contacts permission request and ContactTransferHandler. Other types send an
     * allow answer to the sender and, once it replies, save the records and queue the downloads.
     */
    private void allowTransfer(TransferAsk msg) {
        if (msg == null) return;
        WifiConnectionData connectionData = msg.getWifiConnectionData();
        ConnectionDeviceManager tool = ConnectionDeviceManager.getInstance();
        // Registering the device first ensures later lookups by device id, such as the send retry
        // in ControlTransferEventMessage, can find it.
        tool.addDeviceOrUpdate(connectionData);
        tool.setCurrentDeviceId(connectionData.getDeviceId());
        // Contacts need both contact permissions. If granted, the group is added and the contacts
        // are handled. A denial that can still be asked is stored as "RefuseContact" and shown as
        // a toast. A permanent denial does nothing further, and no answer is sent to the sender.
        if ("contact".equals(msg.getFileType())) {
            rxPermissions.requestEachCombined(
                    android.Manifest.permission.WRITE_CONTACTS,
                    android.Manifest.permission.READ_CONTACTS)
                    .subscribe((Permission aBoolean) -> {
                        if (aBoolean.granted) {
                            TransferProgressManager.getInstance().addReceiveGroup(msg);
                            ContactTransferHandler helper = new ContactTransferHandler();
                            helper.handleTransfer(this, msg);
                        } else if (aBoolean.shouldShowRequestPermissionRationale) {
                            PrefsUtil.put(this, "RefuseContact", true);
                            ToastUIView.makeText(this, getResources().getString(R.string.open_permission_toast3), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // The answer is sent through RxHelper. Everything inside the answerTransfer callback
            // happens only after the sender replies.
            new RxHelper<Object, Object>().subscribeConsumer("", o -> {
                TransferRequestSender sender = new TransferRequestSender();
                TransferAnswer answer = new TransferAnswer();
                answer.setGroupId(msg.getGroupId());
                answer.setAllow(true);
                sender.answerTransfer(connectionData.getIp(), answer, integer -> {
                    TransferRecordSaver saver = new TransferRecordSaver();
                    saver.saveDevice(connectionData);
                    List<DownloadData> datas = msg.getDownloadDatas();
                    if (datas != null) {
                        // Each download is stamped with the ask's file type, and files from iOS
                        // ending in ".HEIC" are renamed. This happens before the records are saved
                        // and the ask is serialised, so the stored and queued names are the
                        // renamed ones.
                        for (DownloadData downloadData : datas) {
                            downloadData.setFileType(msg.getFileType());
                            if ("iOS".equals(connectionData.getPlatform())) {
                                String name = downloadData.getName();
                                if (!TextUtils.isEmpty(name) && name.endsWith(".HEIC")) {
                                    // Cuts the last four characters and appends "JPG", so
                                    // "IMG_1.HEIC" becomes "IMG_1." plus "JPG", that is
                                    // "IMG_1.JPG". The match is case-sensitive, so ".heic" is left
                                    // as it is.
                                    name = name.substring(0, name.length() - 4) + "JPG";
                                    downloadData.setName(name);
                                }
                            }

                        }
                    }

                    // The group is registered with the progress manager before the downloads are
                    // queued.
                    TransferProgressManager.getInstance().addReceiveGroup(msg);
                    saver.saveTransferRecord(ProgressDataType.receive, msg.getGroupId(), msg.getTotalCount(), msg.getTotalSize(), msg.getFileType(), connectionData);
                    saver.saveDownloads(ProgressDataType.receive, msg.getFileType(), msg.getGroupId(), datas);
                    // The whole ask, with its renamed downloads, is passed to the service as JSON.
                    PhoneTransferService.enqueueDownloads(JsonUtils.toJson(msg));
                });
            });

            // This check runs right after subscribeConsumer is called, not inside the answer
            // callback. The transfer page opens only if it is not already open for this device.
            if (!AppSettings.getInstance().isTransferPageOpen(msg.getWifiConnectionData().getDeviceId())) {
                EventBusSendMsg.post(new PhoneTransferActivityOpenMessage());
                Intent intent = new Intent(this, PhoneTransferGroupActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Only a denial produces a toast; an allow answer is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAnswer msg) {
        if (!msg.isAllow()) {
            ToastUIView.makeText(this, R.string.transfer_deny, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult result) {
    }


    /**
     * Back never reaches super.onKeyDown; it always goes to exit, and every other key takes the
     * default path.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first back press opens a two-second window and shows the exit toast. A second press
     * inside that window tears everything down, records APP_STOP and ends the process from the
     * record callback.
     */
    private void exit() {
        // isExit is static, so the window is also seen by any other instance of this activity.
        if (!isExit) {
            isExit = true;
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_toast), Toast.LENGTH_LONG);
            ShowMyToast(toast, 2 * 1000);
            // Message 2 clears isExit when the toast ends, closing the window.
            handler.sendEmptyMessageDelayed(2, 2 * 1000);
        } else {
            // Teardown runs before the stop is recorded, and appCloseEd keeps the later onDestroy
            // from running it again.
            closeAppData();
            // The app closes once the usage record is uploaded (at once when nothing is recorded).
            RecordUtils.getInstance().setCallBack(isUpload -> {
                finish();
                System.exit(0);
            }).record(RecordMode.APP_STOP, MainActivity.class);
        }
    }

    /**
     * Tears down here too, so closing the activity without the double back press still releases
     * the observers and the subscriber.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeAppData();
    }

    /**
     * Runs at most once. It closes the notification, disconnects, unregisters the broadcast and
     * EventBus, closes the hotspot, clears the three connection observers, detaches the network
     * observer and destroys the float view.
     */
    private void closeAppData() {
        // The flag is set before the try block, so if a step throws, the remaining steps are
        // skipped and are not attempted on a later call.
        if(appCloseEd){
            return;
        }
        appCloseEd = true;
        // Any exception is only printed, so teardown never ends in a crash, at the cost of
        // skipping the steps after it.
        try {
            EventBusSendMsg.post(new CloseNotificationMessage());
            disConnect();
            Logger.debug(TAG, "main activity destory");
            registerBroadcast.unregister();
            // The check avoids EventBus's error for unregistering a subscriber that is not
            // registered.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            HotspotManager.getInstance().closeHotspot();
            ConnectionManager.getInstance().setConnectionObserver(null);
            WebsocketClient.getInstance().setConnectionObserver(null);
            BeatManager.getInstance().setBeatOberver(null);

            NetWorkChangeNotifyManager.getInstance().detach(internetObserver);
            FloatingViewManager.getInstance().getFloatView().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void disConnect() {
        new RemoteConnector().disconnect();
    }

    /**
     * Shows the toast straight away and schedules it to repeat every 3000 ms, then cancels both
     * the toast and the timer after cnt milliseconds. With the 2000 ms from exit, the second
     * repeat never runs and the toast appears once.
     */
    public void ShowMyToast(Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        // Cancelling the Timer also drops the repeating show task, so nothing outlives cnt.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }

    /**
     * 连接请求取消请求
     */
    private void cancelRequestConnect(RequestConnection msg) {
        // The data is changed in place: its operation becomes "denyConnection" and it is sent back
        // through ConnectRequestSender, whose reply is ignored.
        WifiConnectionData connectionData = msg.getWifiConnectionData();
        if (connectionData == null) return;
        connectionData.setOperation("denyConnection");
        ConnectRequestSender.getInstance().send(connectionData, data -> {
        });

    }

    /**
     * The server observer passes its own data. The client observer and the heartbeat observer
     * build data with code "300", and the heartbeat also sets the beat-check flag that makes
     * disCountPrompt show a toast instead of the dialog. The observers are kept in fields and
     * cleared in closeAppData.
     */
    private void setConnectionObserver() {
        websocketServerOberver = new CustomObserver<NotifyConnectData>(tag -> onConnectStateChanged(tag));
        ConnectionManager.getInstance().setConnectionObserver(websocketServerOberver);
        websocketClientOberver = new CustomObserver<String>(tag -> {
            NotifyConnectData data = new NotifyConnectData();
            data.setCode("300");
            onConnectStateChanged(data);
        });
        WebsocketClient.getInstance().setConnectionObserver(websocketClientOberver);
        beatOberver = new CustomObserver<Object>(tag -> {
            Logger.error(TAG, "closed by beat time out");
            NotifyConnectData data = new NotifyConnectData();
            data.setCode("300");
            data.setBeatCheckDisConnect(true);
            onConnectStateChanged(data);
        });
        BeatManager.getInstance().setBeatOberver(beatOberver);
    }

    /**
     * 设置第一个fragment
     */
    private void setFirstPage() {
        // mFragmentContent is still null here, so the phone-transfer fragment is simply added.
        Fragment to = getFragment();
        switchFragment(mFragmentContent, to);
    }

    /**
     * Reads the window's pixel size: the width goes to PageCache as the page size and the height
     * as the page count.
     */
    private void getScrenceRect() {
        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        PageCache.getInstance().setPageSize(widthPixels);
        PageCache.getInstance().setPageCount(heightPixels);
    }

    /**
     * Tab click handler for positions 0 and 1. It switches to the tab, then bounces that tab's
     * icon: both axes scale through 1, 0.85, 1.16, 0.95 and back to 1 over 500 ms.
     */
    private class TabClickListener implements View.OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switchClick(this.position);
            View tab = findViewById( this.position == 0 ? R.id.ivLeft : R.id.ivMiddle ) ;
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(tab, "scaleX", 1f, 0.85f, 1.16f, 0.95f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(tab, "scaleY", 1f, 0.85f, 1.16f, 0.95f, 1f);
            AnimatorSet animSet = new AnimatorSet();
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.setDuration(500);
            animSet.play(scaleX).with(scaleY);
            animSet.start();
        }
    }

    /**
     * Sets the bounds to the drawable's minimum size; a drawable without bounds is drawn with no
     * size when set as a compound drawable.
     */
    private Drawable getLeftDrawable(int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    @Override
    protected void onStart() {
        checkReturnCloudProgressActivity();
        super.onStart();
        // Attaching in onStart connects the floating view created in onCreate to this activity
        // each time it becomes visible.
        FloatingViewManager.getInstance().attach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logClass(this.getClass(), "..........onResume..........");
        // Shows the new-photo prompt when photos arrived since the last look.
        com.zenrivio.anydroid.backup.BackupManager.getInstance().checkNewPhoto(this);

        // Consumes the flag set by a SwitchEventMessage, so the switch back to tab 0 happens once,
        // on the first resume after that event.
        if (switching) {
            switching = false;
            switchClick(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(getClass().getName(), "..........onStop..........");
    }
}
