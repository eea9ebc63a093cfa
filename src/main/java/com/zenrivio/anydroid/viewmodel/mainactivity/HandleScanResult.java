/*
 * Turns a scanned QR string into an action on screen. handle stores the given activity in a field,
 * then passes the raw text to AnalyzeQR. Its callback hands the parsed ScanResult to
 * changeUiDependOnScanResult, which picks one branch by the category string: send hotspot info,
 * join Wi-Fi, open a page or show a dialog. Any category not matched goes to connect, which starts
 * ConnectingActivity. Every helper reads the activity field, so handle must run first, and any
 * exception thrown during the dispatch is caught in the callback and only logged.
 */
package com.zenrivio.anydroid.viewmodel.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.connect.TransferRequestSender;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.connection.AnalyzeQR;
import com.zenrivio.anydroid.model.connection.ScanResult;
import com.zenrivio.anydroid.view.connect.ConnectingActivity;
import com.zenrivio.anydroid.widget.SetDialogView;

import app.hotspot.HotspotManager;

import web.WebOpener;

import log.Logger;

public class HandleScanResult {
    private static final String TAG = HandleScanResult.class.getCanonicalName();
    /**
     * Set on every handle call and read by all the helpers for toasts, dialogs, strings and
     * starting activities; a later scan replaces it.
     */
    private Activity activity;

    public void handle(Activity activity, String scanContent, boolean autoConnect) {
        this.activity = activity;
        AnalyzeQR analyzeQR = new AnalyzeQR();
        // All UI work runs inside this callback, at whatever point AnalyzeQR invokes it.
        analyzeQR.anlayze(scanContent, scanResult -> {
            Logger.debug(TAG,"scan qrcode success");
            try {
                Logger.info(getClass(), "扫码内容解析完毕：" + scanResult);
                changeUiDependOnScanResult(scanResult, autoConnect);
            } catch (Exception e) {
                Logger.debug(TAG,"handle connecting process");
            }
        });
    }

    private void changeUiDependOnScanResult(ScanResult scanResult, boolean autoConnect) {
        String category = scanResult.getCategory();
        if ("phone".equals(category)) {
            String data = scanResult.getData();
            // Only phone payloads that carry a groupId are acted on; any other phone payload just
            // gets a long toast with the unsupport_anydroid text.
            if( data.contains("groupId")){
                String hotspot = data.substring(data.indexOf("ip=") + "ip=".length(), data.indexOf("&groupId"));
                // Takes the text after "&groupId=" up to "&s=" if present, otherwise to the end;
                // both "...&groupId=7&s=x" and "...&groupId=7" give "7".
                String groupId = data.substring(data.indexOf("&groupId=") + "&groupId=".length(), data.contains("&s=") ? data.indexOf("&s=") : data.length());
                new TransferRequestSender().sendHotspotInfo(hotspot, groupId);
            }else{
                Toast.makeText(activity,activity.getString(R.string.unsupport_anydroid),Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Matches the literal category "hostpot"; HotspotManager receives the scanned data and the
        // autoConnect flag unchanged.
        if ("hostpot".equals(category)) {
            Logger.info(getClass(), "扫码连接热点");
            HotspotManager hotspotHandler = HotspotManager.getInstance();
            hotspotHandler.handleWifiQrCode(activity, scanResult.getData(), autoConnect);
            return;
        }
        if ("open_apk_loadpage".equals(category)) {
            Logger.info(getClass(), "扫码打开APK");
            // Opens a fixed download page and ignores the scanned data.
            WebOpener.open(activity, "http://download.example/");
            return;
        }
        if ("old_client".equals(category)) {
            Logger.info(getClass(), "扫码老客户端");
            SetDialogView tool = new SetDialogView(activity);
            // The dialog gets no callback, so neither button triggers an action here.
            tool.setDialog(activity, null, "", activity.getString(R.string.unsupportold), activity.getString(R.string.cancel), activity.getString(R.string.open));
            return;
        }
        if ("open_web".equals(category)) {
            Logger.info(getClass(), "扫码WEB");
            openWeb(scanResult);
            return;
        }
        if ("show_content".equals(category)) {
            Logger.info(getClass(), "扫码显示详细内容");
            showQrContent(scanResult);
            return;
        }
        // Any category not listed above, including an empty or null one, falls through to connect.
        connect(category);
    }

    private void connect(String category) {
        // Credentials are cleared before the empty-category check, so even a scan that opens
        // nothing drops the stored hotspot credentials.
        HotspotManager.getInstance().clearCredentials();
        Logger.info(getClass(), "正在去往连接：" + category);
        Intent intent = new Intent();
        intent.setClass(activity, ConnectingActivity.class);
        Message msg = new Message();
        msg.obj = "connecting";
        // An empty category stops here and no screen is opened.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        // ConnectingActivity receives the category under the "platform" key.
        intent.putExtra("platform", category);
        activity.startActivity(intent);
    }

    private void openWeb(ScanResult scanResult) {
        String url = scanResult.getData();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // URLs containing "shareindex" open at once; any other URL first shows a dialog with the
        // URL and opens only when the user confirms.
        if(url.contains("shareindex")){
            WebOpener.open(activity,url);
        }else{
            SetDialogView tool = new SetDialogView(activity);
            tool.setDialog(activity, new SetDialogView.CallBack() {
                @Override
                public void cancel(View view) {

                }

                @Override
                public void confirm(View view) {
                    WebOpener.open(activity, url);
                }
            }, activity.getString(R.string.opened_page), url, activity.getString(R.string.cancel), activity.getString(R.string.open));
        }
    }

    private void showQrContent(ScanResult scanResult) {
        String data = scanResult.getData();
        SetDialogView tool = new SetDialogView(activity);
        // Shows the raw scanned text with only an OK label; both callbacks are empty, so pressing
        // a button does nothing further here.
        tool.setDialog(activity, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {

            }

            @Override
            public void confirm(View view) {

            }
        }, activity.getString(R.string.scan_result), data, null, activity.getString(R.string.ok));
    }
}
