/*
 * Shows this device's connection QR code and also runs a camera QR scanner on a SurfaceView. The
 * presenter builds a server URL from the base context and generates a bitmap from it, which comes
 * back through onResult. The bitmap is rebuilt when a Wi-Fi network change is reported and when
 * the refresh icon is tapped. The camera follows the activity and surface lifecycles: onResume
 * opens it if the surface already exists or else waits for surfaceCreated, and onPause quits the
 * capture handler and closes the driver. A decoded code is posted as an event and the screen
 * closes. The "result" extra chooses between QR mode and manual-connect tip mode, and the screen
 * also closes on a close event or a connected ConnectEventMessage.
 */
package com.zenrivio.anydroid.view.connect;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.explore.QrCodePresenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.CloseShowQrActivityEventMessage;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.ScanQRCodeResult;
import com.zenrivio.anydroid.eventbus.ShareAnytrans;
import com.zenrivio.anydroid.model.connection.AndroidInternetInfo;
import com.zenrivio.anydroid.model.connection.InternetObserver;
import com.zenrivio.anydroid.model.connection.InternetType;
import com.zenrivio.anydroid.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anydroid.qr.decoding.CaptureActivityHandler;
import com.zenrivio.anydroid.qr.view.ViewfinderView;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import camera.CameraManager;

import timer.InactivityTimer;

import callback.ResultCallback;

import java.io.IOException;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyQrActivity extends AppCompatActivity implements ResultCallback<Bitmap>, SurfaceHolder.Callback {
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    protected QrCodePresenter connectPresenter;
    private TextView backButton;
    private TextView titleView;
    private ImageView refreshIcon;
    private TextView rescanButton;
    private ImageView qrImage;
    private InactivityTimer inactivityTimer;
    private TextView statusView;
    private boolean surfaceReady;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private ObjectAnimator rotateAnimator;
    private TextView tipText;
    private LinearLayout tipLayout;
    private LinearLayout bottomLayout;
    private InternetObserver networkObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqr);
        // On KitKat and later the status bar is made translucent so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // showResult must be read before initView, which uses it to choose which views to show.
        showResult = getIntent().getBooleanExtra("result", false);
        initView();
        setListener();
        // CameraManager must be initialised here, before onResume and onPause call
        // CameraManager.get().
        CameraManager.init(getApplication(), this);
        viewfinderView = findViewById(R.id.viewfinder_view);
        surfaceReady = false;
        inactivityTimer = new InactivityTimer(this);
        connectPresenter = new QrCodePresenter<>(this);
        connectPresenter.attachView(this);
        // appContext is set before sendLocalAddress, which does nothing while it is null.
        appContext = getBaseContext();
        sendLocalAddress();
        // The observer is kept in a field so that the same instance can be detached in onDestroy.
        networkObserver = new InternetObserver(info -> {
            onNetworkChanged(info);
        });
        NetWorkChangeNotifyManager.getInstance().attacth(networkObserver);
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化视图，根据是否显示扫描结果控制不同区域的可见性
     */
    private void initView() {
        backButton = findViewById(R.id.bank);
        titleView = findViewById(R.id.title);
        refreshIcon = findViewById(R.id.shuaxin);
        rescanButton = findViewById(R.id.endScan);
        qrImage = findViewById(R.id.erweima);
        statusView = findViewById(R.id.status);
        tipText = findViewById(R.id.tip_tv);
        tipLayout = findViewById(R.id.item_view);
        bottomLayout = findViewById(R.id.bottom_ll);
        setTipText();
        if (showResult) {
            setScanViewsVisible(false);
            setTipViewsVisible(true);
            titleView.setText(R.string.connect_manually);
        } else {
            setScanViewsVisible(true);
            setTipViewsVisible(false);
            titleView.setText(R.string.connect_my_qr_code);
        }
    }

    private void setScanViewsVisible(boolean visible) {
        // Hidden QR views use GONE and collapse, while hidden tip views use INVISIBLE and keep
        // their space in the layout.
        int visibility = visible ? View.VISIBLE : View.GONE;
        refreshIcon.setVisibility(visibility);
        rescanButton.setVisibility(visibility);
        qrImage.setVisibility(visibility);
        statusView.setVisibility(visibility);
    }

    private void setTipViewsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        tipText.setVisibility(visibility);
        tipLayout.setVisibility(visibility);
    }

    private void sendLocalAddress() {

        if (appContext != null) {
            // A null or empty URL skips QR generation, so whatever image is already shown stays in
            // place.
            String url = connectPresenter.buildServerUrl(appContext);
            if (!TextUtils.isEmpty(url)) {

                connectPresenter.generateQrCode(url);
            }
        }
    }

    private void setListener() {
        backButton.setOnClickListener(v -> finish());
        refreshIcon.setOnClickListener(v -> {
            restartScan();
        });
        rescanButton.setOnClickListener(v -> {
            showScanHint();
        });
        bottomLayout.setOnClickListener(v -> {
            showScanHint();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CloseShowQrActivityEventMessage eventMessage) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ConnectEventMessage eventMessage) {
        // The JSON is decoded with Gson through a TypeToken. Only a connected state finishes the
        // screen.
        NotifyConnectData connectData = new Gson().fromJson(eventMessage.getJsonMessage(), new TypeToken<NotifyConnectData>() {
        }.getType());
        if (connectData.isConnect()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The capture handler is stopped before the camera driver closes, and clearing the field
        // lets initCamera build a fresh handler on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // surfaceReady is true only when the surface has survived from earlier, so the camera can
        // open at once. Otherwise this activity waits as a surface callback. The push-buffers type
        // matters only on old platform versions, and later ones set it themselves.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Nothing in this class sets these fields to other values, so each CaptureActivityHandler
        // created here receives null for both.
        decodeFormats = null;
        characterSet = null;
    }

    /**
     * getCaptureHandler, getViewfinderView and clearViewfinder are public so that code outside the
     * activity, such as the capture handler built with this activity, can reach the scanner's
     * state.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void clearViewfinder() {
        viewfinderView.clear();
    }

    /**
     * 处理扫码解码结果，分发下载地址或扫描结果事件
     */
    public void handleDecodeResult(Result result, Bitmap bitmap) {
        // The inactivity timer is told of the scan first. An empty text shows a toast, text equal
        // to the download-address string is posted as ShareAnytrans, and any other text is posted
        // as ScanQRCodeResult. Every branch ends by finishing the activity.
        inactivityTimer.onActivity();
        String qrResult = result.getText();
        if (qrResult.equals("")) {
            Toast.makeText(MyQrActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if (qrResult.equals(getString(R.string.online_download_address))) {
            ShareAnytrans shareAnytrans = new ShareAnytrans();
            shareAnytrans.setDownloadUri(qrResult);
            EventBusSendMsg.post(shareAnytrans);
        } else {
            EventBusSendMsg.post(new ScanQRCodeResult(qrResult));
        }
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes sure the camera is opened only once for each created surface, and
        // surfaceDestroyed clears it again.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * 初始化相机并创建CaptureHandler
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // On either exception a toast is shown and no capture handler is made, so the preview runs
        // without decoding.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(MyQrActivity.this, "Camera unavailable!", Toast.LENGTH_SHORT).show();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(MyQrActivity.this, "Camera unavailable!", Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing handler is reused, so a repeated initCamera before onPause does not create a
        // second one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy stops the inactivity timer, releases the presenter, unregisters from EventBus
        // and detaches the network observer, undoing what onCreate set up.
        inactivityTimer.shutdown();
        if (connectPresenter != null) {
            connectPresenter.clearReference();
            connectPresenter = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        NetWorkChangeNotifyManager.getInstance().detach(networkObserver);
    }

    boolean showResult;

    @Override
    public void onResult(Bitmap bitmap) {

        // A null bitmap, or a call that arrives before the views exist, leaves the current image
        // unchanged.
        if (qrImage != null && bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }
    }

    private Context appContext;

    private void onNetworkChanged(AndroidInternetInfo info) {
        // Only a change to Wi-Fi regenerates the code, and other network types and null info are
        // ignored.
        if (info != null && info.internetType == InternetType.TYPE_WIFI) {
            sendLocalAddress();
        }
    }

    private void restartScan() {
        // A refresh spins the icon once and rebuilds the QR code from a freshly built URL.
        startRotateAnimation();
        sendLocalAddress();
    }

    private void setTipText() {
        // The tip string holds HTML markup, which is turned into styled text before it is set.
        Spanned spanned = Html.fromHtml(getString(R.string.tip_text2));
        tipText.setText(spanned);
    }

    /**
     * 启动刷新图标旋转动画
     */
    private void startRotateAnimation() {
        // A new animator is made on each tap and turns the icon 0 to 360 degrees once in 300 ms at
        // constant speed.
        rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(300);
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.start();
    }

    /**
     * 切换到手动连接提示模式，隐藏二维码视图，显示提示信息
     */
    private void showScanHint() {
        // The switch goes one way only. Nothing in this class brings the QR views back after it
        // runs.
        titleView.setText(R.string.connect_manually);
        setScanViewsVisible(false);
        setTipViewsVisible(true);
    }
}
