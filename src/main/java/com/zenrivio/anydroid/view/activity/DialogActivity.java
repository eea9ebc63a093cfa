/*
 * Shows one dialog chosen by the intent's "type" extra; each answer button, and the rating
 * dialog's dismiss, ends in finish with a fade transition. Each type reads its own extras: "data"
 * for the connection, Bluetooth and rating dialogs, "serviceId" for trust requests, and ip,
 * groupId, deviceName and totalCount for transfer requests. Answers go out as EventBus messages,
 * through ConnectionState's TrustDevice, or as requests via the sender classes. The static show
 * flag is true from onCreate until onDestroy. The activity listens on EventBus for
 * CancelConnection and WaitTrustTimeOut so it can close itself.
 */
package com.zenrivio.anydroid.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.connect.TransferRequestSender;

import app.connect2.RemoteConnector;

import app.session.ConnectionState;

import app.util2.JsonUtils;
import app.util2.StringUtil;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.CancelConnection;
import com.zenrivio.anydroid.eventbus.CloseNotificationMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.HotSportPair;
import com.zenrivio.anydroid.eventbus.OpenHotSport;
import com.zenrivio.anydroid.eventbus.RequestConnection;
import com.zenrivio.anydroid.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.anydroid.eventbus.TransferAskDialogResult;
import com.zenrivio.anydroid.model.connection.WaitTrustTimeOut;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.anydroid.widget.TransferCompletedDialog;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import request.ConnectRequestSender;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialogActivity extends Activity {

    /**
     * Values accepted in the "type" extra and matched in onCreate's switch.
     */
    public static final String OPEN_DEVICE_CONNECT = "open_device_connect";
    public static final String CLOSE_NOTIFICATION = "close_notification";
    public static final String OPEN_BLE_CONNECT = "open_ble_connect";
    public static final String OPEN_BLUETOOTH_CONNECT = "open_bluetooth_connect";
    public static final String OPEN_FIVE_STAR = "open_five_star";
    public static final String TRANSFER_ASK = "transfer_ask";
    public static final String OPEN_REFRESHTOKEN_INVALID = "refreshtoken_invalid";
    public static final String TRUST_DEVICE = "trust_device";

    /**
     * Set true in onCreate before any check, even for intents that finish at once, and set false
     * in onDestroy.
     */
    public static boolean show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = true;
        // A missing or empty type finishes at once and returns before EventBus registration, which
        // onDestroy handles by checking isRegistered.
        if (TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            finish();
            return;
        }
        // A type with no case shows no dialog, but the activity still registers on EventBus.
        switch (getIntent().getStringExtra("type")) {
            case OPEN_DEVICE_CONNECT:
                openDeviceConnect();
                break;
            case CLOSE_NOTIFICATION:
                closeNotification();
                break;
            case OPEN_BLE_CONNECT:
                openBleConnect();
                break;
            case OPEN_FIVE_STAR:
                openFiveStar();
                break;
            case OPEN_BLUETOOTH_CONNECT:
                openBluetoothConnect();
                break;
            case TRANSFER_ASK:
                openTransferAsk();
                break;
            case TRUST_DEVICE:
                openTrustDevice();
                break;
        }
        // Registration after the switch lets the close events below reach this instance; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CancelConnection cancelConnection) {
        finish();
    }

    /**
     * Closes the trust dialog when its request gave up waiting (TrustDevice.go).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WaitTrustTimeOut waitTrustTimeOut) {
        // Only a trust dialog whose serviceId equals the timed-out request's id closes; other
        // dialog types and other requests are left open.
        if (TRUST_DEVICE.equals(getIntent().getStringExtra("type")) && TextUtils.equals(waitTrustTimeOut.getId(), getIntent().getStringExtra("serviceId"))) {
            finish();
        }
    }

    /**
     * Answers a /trustdevice request, which waits in TrustDevice.go for "accept" or "refuse".
     */
    private void openTrustDevice() {
        // Both buttons pass this serviceId to TrustDevice.change, so the answer is keyed to the
        // request with that id.
        String serviceId = getIntent().getStringExtra("serviceId");
        SetDialogView dialogView = new SetDialogView(this);
        dialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
                ConnectionState.getInstance().getTrustDevice().change(serviceId, "refuse");
                finish();
            }

            @Override
            public void confirm(View view) {
                ConnectionState.getInstance().getTrustDevice().change(serviceId, "accept");
                finish();
            }
        }, getString(R.string.trust_device_title), getString(R.string.trust_device_content), getString(R.string.reject), getString(R.string.accept));
    }

    private void openBleConnect() {
        String data = getIntent().getStringExtra("data");
        // The whole data extra is used as the device name in the prompt.
        String name = data;
        String alertString = StringUtil.format(getString(R.string.request_connection_ios), name);
        SetDialogView dialogView = new SetDialogView(this);
        dialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
                // Declining posts HotSportPair(false); accepting posts HotSportPair(true) and then
                // an OpenHotSport event.
                EventBusSendMsg.post(new HotSportPair(false));
                finish();
            }

            @Override
            public void confirm(View view) {
                EventBusSendMsg.post(new HotSportPair(true));
                EventBusSendMsg.post(new OpenHotSport(false, true));
                finish();
            }
        }, getString(R.string.on_hotspot), alertString, getString(R.string.open_hotspot_maybe_later), getString(R.string.open_hotspot_now));
    }

    private void openBluetoothConnect() {
        String data = getIntent().getStringExtra("data");
        // The name is the text between "NAME:" and the last ";DE". For example,
        // "ID:1;NAME:Phone;DEV:2" gives start 5 + 5 = 10 and end 15, which yields "Phone". The
        // data must contain both markers in that order, or substring throws.
        String name = data.substring(data.indexOf("NAME:") + "NAME:".length(), data.lastIndexOf(";DE"));
        String alertString = StringUtil.format(getString(R.string.request_connection_ios), name);
        SetDialogView dialogView = new SetDialogView(this);
        dialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
                EventBusSendMsg.post(new HotSportPair(false));
                finish();
            }

            @Override
            public void confirm(View view) {
                EventBusSendMsg.post(new HotSportPair(true));
                // Accepting forwards the raw data in the scan-result message type with its
                // Bluetooth flag set.
                ScanQrcodeEventMessage scanQrcodeEventMessage=new ScanQrcodeEventMessage();
                scanQrcodeEventMessage.setResult(data);
                scanQrcodeEventMessage.setBluetooth(true);
                EventBusSendMsg.post(scanQrcodeEventMessage);
                finish();
            }
        }, getString(R.string.on_hotspot), alertString, getString(R.string.open_hotspot_maybe_later), getString(R.string.open_hotspot_now));
    }

    private void openFiveStar() {
        TransferCompletedDialog dialog = new TransferCompletedDialog(this);
        // Set before show, so that dismissing the dialog by any means closes the activity.
        dialog.setOnDismissListener(dialogInterface -> finish());
        // When prepareData returns false for the data extra, the activity finishes without showing
        // a dialog.
        if (dialog.prepareData(getIntent().getStringExtra("data"))) {
            dialog.show();
            return;
        }
        finish();
    }

    private void openTransferAsk() {
        String ip = getIntent().getStringExtra("ip");
        String groupId = getIntent().getStringExtra("groupId");
        String deviceName = getIntent().getStringExtra("deviceName");
        // totalCount defaults to 0 when absent and is formatted into the prompt after deviceName.
        long totalCount = getIntent().getLongExtra("totalCount", 0L);
        SetDialogView dialogView = new SetDialogView(this);
        dialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
                // Rejecting answers the sender at ip directly with allow=false for this groupId
                // and ignores the reply; accepting instead posts a TransferAskDialogResult on
                // EventBus and sends nothing here.
                TransferRequestSender sender = new TransferRequestSender();
                TransferAnswer answer = new TransferAnswer();
                answer.setGroupId(groupId);
                answer.setAllow(false);
                sender.answerTransfer(ip, answer, integer -> {

                });
                finish();
            }

            @Override
            public void confirm(View view) {
                TransferAskDialogResult transferAskDialogResult = new TransferAskDialogResult();
                transferAskDialogResult.setAllow(true);
                transferAskDialogResult.setGroupId(groupId);
                EventBusSendMsg.post(transferAskDialogResult);
                finish();
            }
        }, getString(R.string.transfer_ask_title), StringUtil.format(getString(R.string.transfer_ask_content), deviceName, totalCount), getString(R.string.reject), getString(R.string.accept));
    }

    private void openDeviceConnect() {
        // The data extra is JSON for a RequestConnection; the prompt names its device, with
        // different wording when a connection already exists.
        RequestConnection requestConnection = JsonUtils.fromJson(getIntent().getStringExtra("data"), RequestConnection.class);
        SetDialogView dialogView = new SetDialogView(this);
        String alertString;
        if (ConnectionState.getInstance().isConnected()) {
            alertString = StringUtil.format(getString(R.string.choose_another_device), requestConnection.getWifiConnectionData().getDeviceName());
        } else {
            alertString = StringUtil.format(getString(R.string.request_connection_ios), requestConnection.getWifiConnectionData().getDeviceName());
        }
        dialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
                cancelRequestConnect(requestConnection);
                finish();
            }

            @Override
            public void confirm(View view) {
                // Accepting while connected drops the current connection first, then stores the
                // requester's connection data in ConnectionState before connect is called.
                if (ConnectionState.getInstance().isConnected()) {
                    disConnect();
                }
                ConnectionState.getInstance().setRemoteWifiConnectionData(requestConnection.getWifiConnectionData());
                RemoteConnector remoteConnector = new RemoteConnector();
                remoteConnector.connect(result -> {
                    // A "-1" result sends nothing. A result equal to the fixed string compared
                    // here passes one code to ConnectionManager.handle, and any other result
                    // passes the other code.
                    if (!"-1".equals(result)) {
                        if ("iOS".equals(result)) {
                            ConnectionManager.getInstance().handle("700");
                        } else {
                            ConnectionManager.getInstance().handle("500");
                        }
                    }
                });
                // finish runs right after the connection starts, without waiting for the callback.
                finish();
            }
        }, getString(R.string.on_hotspot), alertString, getString(R.string.open_hotspot_maybe_later), getString(R.string.open_hotspot_now));
    }

    private void closeNotification() {
        // Uses the two-text SetDialogView constructor; only confirm posts
        // CloseNotificationMessage, and cancel just closes.
        new SetDialogView(this, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
                finish();
            }

            @Override
            public void confirm(View view) {
                EventBusSendMsg.post(new CloseNotificationMessage());
                finish();
            }
        }, getString(R.string.on_hotspot), getString(R.string.disable_notifications_content));
    }

    public void cancelRequestConnect(RequestConnection requestConnection) {
        WifiConnectionData wifiConnectionData = requestConnection.getWifiConnectionData();
        // Without connection data, no refusal is sent.
        if (wifiConnectionData == null) {
            return;
        }
        // Sets the operation on the request's own WifiConnectionData object before sending it; the
        // reply callback does nothing.
        wifiConnectionData.setOperation("denyConnection");
        ConnectRequestSender.getInstance().send(wifiConnectionData, data -> {

        });
    }

    public void disConnect() {
        // A fresh RemoteConnector performs the disconnect; openDeviceConnect's confirm calls this
        // before connecting anew.
        RemoteConnector remoteConnector = new RemoteConnector();
        remoteConnector.disconnect();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade animation on every close, because all the dialog answers end in finish.
        overridePendingTransition(R.anim.s_halpha_in_stand, R.anim.s_halpha_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, because onCreate returns before registering when the
        // type is empty.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        show = false;
    }
}
