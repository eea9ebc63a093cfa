/*
 * Reacts to a connection notification. handle updates ConnectionState first, then posts a
 * websocket event whose stop flag equals the connect flag. On connect it takes the keep-connection
 * lock, starts the heartbeat listener and writes device and session records. On disconnect it
 * releases the lock, stops the heartbeat and posts two more events. The private writers run only
 * on connect, after ConnectionState has been updated from the same notification.
 */
package com.zenrivio.anydroid.viewmodel.connect;

import android.text.TextUtils;

import model.SessionRecord;
import app.session.ConnectionState;
import app.transfer.db.DatabaseGateway;
import app.transfer.db.DeviceTable;
import app.transfer.db.TransferSessionDao;

import com.zenrivio.anydroid.eventbus.ControlTransferEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.WebsocketEvnetMessage;
import com.zenrivio.anydroid.model.connection.KeepConnectionManager;
import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.protocol.DeviceData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.util.List;

// 连接状态改变以后，执行的操作
public class ConnectStateChanged {

    /**
     * The device id is the stored device key, or the notification code when the key is empty. If a
     * DeviceTable row with that deviceId already exists, nothing is written, so repeated connects
     * of one device add no further rows here.
     */
    private void writeDeviceRecord(NotifyConnectData notifyConnectData) {
        DeviceData deviceData = new DeviceData();
        String deviceId = ConnectionState.getInstance().getDeviceKey();
        deviceData.setDeviceId(TextUtils.isEmpty(deviceId) ? notifyConnectData.getCode() : deviceId);
        List devList = DatabaseGateway.getInstance().query(new DeviceTable(), null, null, "deviceId", deviceData.getDeviceId());
        if (devList != null && devList.size() > 0) {
            return;
        }
        String platform =  ConnectionState.getInstance().getPlatform();
        // The platform falls back to the notification code in the same way as the device id.
        if (TextUtils.isEmpty(platform)) {
            deviceData.setPlatform(notifyConnectData.getCode());
        } else {
            deviceData.setPlatform(platform);
        }
        deviceData.setDeviceName(ConnectionState.getInstance().getBrowserName());
        DatabaseGateway.getInstance().insert(new DeviceTable(), deviceData);
    }

    /**
     * Inserts a session row with the current time, then stamps the device row's modifytime with
     * that same timestamp, written as a string and matched on the device key.
     */
    private void writeSessionRecord() {
        SessionRecord sessionRecord = new SessionRecord();
        String deviceKey = ConnectionState.getInstance().getDeviceKey();
        // The client's transfers are grouped under the connection token (ProgressDispatcher.postProgress).
        sessionRecord.setGroupId(ConnectionState.getInstance().getToken());
        sessionRecord.setDeviceId(deviceKey);
        sessionRecord.setTime(System.currentTimeMillis());
        String deviceName = ConnectionState.getInstance().getBrowserName();
        // An empty browser name leaves the session's device name unset.
        if (!TextUtils.isEmpty(deviceName))
            sessionRecord.setDeviceName(deviceName);
        DatabaseGateway.getInstance().insert(new TransferSessionDao(), sessionRecord);
        DatabaseGateway.getInstance().update(new DeviceTable(), "modifytime", "deviceId", deviceKey, String.valueOf(sessionRecord.getTime()));
    }

    public void handle(NotifyConnectData notifyConnectData) {
        // A null notification leaves every state untouched and posts nothing.
        if (notifyConnectData == null) {
            return;
        }

        ConnectionState.getInstance().updateConnectState(notifyConnectData);

        // This event always goes out, on connect and disconnect alike.
        WebsocketEvnetMessage message0 = new WebsocketEvnetMessage();
        message0.setClient(false);
        message0.setStop(notifyConnectData.isConnect());
        EventBusSendMsg.post(message0);

        if (notifyConnectData.isConnect()) {
            KeepConnectionManager.getInstance().acquireLock();
            // The heartbeat check runs while a client is connected; its timeout reports "300".
            BeatManager.getInstance().openOrCloseBeatLister(true);
            writeDeviceRecord(notifyConnectData);
            writeSessionRecord();
        } else {
            KeepConnectionManager.getInstance().releaseLock();
            BeatManager.getInstance().openOrCloseBeatLister(false);

            WebsocketEvnetMessage message = new WebsocketEvnetMessage();
            message.setClient(true);
            message.setStop(true);
            EventBusSendMsg.post(message);

            ControlTransferEventMessage controlTransferEventMessage = new ControlTransferEventMessage();
            controlTransferEventMessage.setType(3);
            EventBusSendMsg.post(controlTransferEventMessage);

        }
    }
}
