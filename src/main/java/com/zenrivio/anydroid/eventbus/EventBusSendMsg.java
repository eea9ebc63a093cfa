/*
 * Static helper that sends every app event through the default EventBus, with one post overload
 * per event type. Each overload decides once whether its type goes out as an ordinary event or as
 * a sticky one. Callers get that choice just by passing the event. The music-play overload also
 * pushes the audio data into the floating view before posting.
 */
package com.zenrivio.anydroid.eventbus;

import com.zenrivio.anydroid.model.connection.WaitTrustTimeOut;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.CloudUploadProgressData;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.cloud.CloudToken;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.elmevio.floatingview.EnFloatingView;

import floating.FloatingViewManager;

import org.greenrobot.eventbus.EventBus;

import welbezo.basicmodel.LoginResult;

/**
 * Java picks the overload from the argument's declared type at compile time, so a call with a
 * literal null would be ambiguous. Changing an overload between post and postSticky changes which
 * subscribers see the event.
 */
public class EventBusSendMsg {


    /**
     * Non-sticky: only subscribers registered at this moment receive it, and a screen that
     * registers later never sees it.
     */
    public static void post(AppInstallOrUnInstallEventMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * Sticky: EventBus keeps this instance as the latest of its class and hands it to subscribers
     * registering later with sticky = true. The next sticky post of the same class replaces it.
     */
    public static void post(BindigAccountResult bindigAccountResult) {
        EventBus.getDefault().postSticky(bindigAccountResult);
    }

    public static void post(BleBusy bleBusy) {
        EventBus.getDefault().post(bleBusy);
    }

    public static void post(BleConnectAgree bleConnectAgree) {
        EventBus.getDefault().post(bleConnectAgree);
    }

    public static void post(BleConnectDeny bleConnectDeny) {
        EventBus.getDefault().post(bleConnectDeny);
    }

    public static void post(BleConnectFailed bleConnectFailed) {
        EventBus.getDefault().post(bleConnectFailed);
    }

    public static void post(BluetoothConnection bluetoothConnection) {
        EventBus.getDefault().post(bluetoothConnection);
    }

    /**
     * Sticky, so a cancellation stays on the bus and reaches a screen that opens after it was
     * sent, until it is replaced or removed.
     */
    public static void post(CancelConnection cancelConnection) {
        EventBus.getDefault().postSticky(cancelConnection);
    }

    public static void post(CloseNotificationMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(CloseShowQrActivityEventMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * All three cloud result and upload overloads are sticky, so only the latest instance of each
     * class is retained.
     */
    public static void post(CloudResultOp cloudResultOp) {
        EventBus.getDefault().postSticky(cloudResultOp);
    }

    public static void post(CloudUploadItemFinished cloudUploadItemFinished) {
        EventBus.getDefault().postSticky(cloudUploadItemFinished);
    }

    public static void post(CloudUploadTips cloudUploadTips) {
        EventBus.getDefault().postSticky(cloudUploadTips);
    }

    public static void post(CloudUserMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(ConnectEventMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(ContactPermission contactPermission) {
        EventBus.getDefault().post(contactPermission);
    }

    /**
     * Sticky, so a transfer control command still reaches a subscriber that registers after the
     * post.
     */
    public static void post(ControlTransferEventMessage controlTransferEventMessage) {
        EventBus.getDefault().postSticky(controlTransferEventMessage);
    }

    public static void post(CopyFileMessage copyFileMessage) {
        EventBus.getDefault().post(copyFileMessage);
    }

    public static void post(DeleteAudio deleteAudio) {
        EventBus.getDefault().postSticky(deleteAudio);
    }

    public static void post(DeleteGroup deleteGroup) {
        EventBus.getDefault().post(deleteGroup);
    }

    public static void post(DeletedDoc deletedDoc) {
        EventBus.getDefault().postSticky(deletedDoc);
    }

    /**
     * Sticky, like the other connection request and answer events here.
     */
    public static void post(DenyConncetion denyConncetion) {
        EventBus.getDefault().postSticky(denyConncetion);
    }

    public static void post(FactoryResetMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(HostPotOpenSuccess hostPotOpenSuccess) {
        EventBus.getDefault().post(hostPotOpenSuccess);
    }

    public static void post(HotSportConnectFailed hotSportConnectFailed) {
        EventBus.getDefault().post(hotSportConnectFailed);
    }

    public static void post(HotSportConnectStatus hotSportConnectStatus) {
        EventBus.getDefault().post(hotSportConnectStatus);
    }

    public static void post(HotSportConnecting hotSportConnecting) {
        EventBus.getDefault().post(hotSportConnecting);
    }

    public static void post(HotSportPair hotSportPair) {
        EventBus.getDefault().post(hotSportPair);
    }

    public static void post(KeepScreen keepScreen) {
        EventBus.getDefault().post(keepScreen);
    }

    public static void post(LoadClassifyDataAgainEventMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    /**
     * Sticky: the latest profile change is kept for screens that register later.
     */
    public static void post(ModifyPersonInforMessage eventMsg) {
        EventBus.getDefault().postSticky(eventMsg);
    }

    public static void post(MoveFileMessage moveFileMessage) {
        EventBus.getDefault().post(moveFileMessage);
    }

    /**
     * The floating view, if present, is updated synchronously before any subscriber runs. When no
     * floating view exists, this step is skipped and the event is still posted.
     */
    public static void post(MusicPlayEventMessage eventMsg) {
        EnFloatingView enFloatingView = FloatingViewManager.getInstance().getFloatingView();
        if (enFloatingView != null) {
            enFloatingView.bindAudioData(eventMsg.getAudioViewData());
        }
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(MusicPlayFloatEventMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(OpenHotSport openHotSport) {
        EventBus.getDefault().post(openHotSport);
    }

    public static void post(PhoneToPhoneMode phoneToPhoneMode) {
        EventBus.getDefault().post(phoneToPhoneMode);
    }

    public static void post(PhoneTransferActivityOpenMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(PreviewMoreMessage previewMoreMessage) {
        EventBus.getDefault().post(previewMoreMessage);
    }

    /**
     * Sticky, so an incoming connection request is not lost if no screen is registered yet.
     */
    public static void post(ReceiveConnectionRequest receiveConnectionRequest) {
        EventBus.getDefault().postSticky(receiveConnectionRequest);
    }

    public static void post(RemoveDeviceFromUIMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(RemoveTransferGroupUI removeTransferGroupUI) {
        EventBus.getDefault().post(removeTransferGroupUI);
    }

    /**
     * Sticky for the same reason: the pending request waits on the bus until a sticky subscriber
     * registers or a newer one replaces it.
     */
    public static void post(RequestConnection requestConnection) {
        EventBus.getDefault().postSticky(requestConnection);
    }

    public static void post(RequestOpenHostPot requestOpenHostPot) {
        EventBus.getDefault().post(requestOpenHostPot);
    }

    public static void post(ReverseHotSport reverseHotSport) {
        EventBus.getDefault().post(reverseHotSport);
    }

    public static void post(ScanQRCodeResult scanQRCodeResult) {
        EventBus.getDefault().post(scanQRCodeResult);
    }

    public static void post(ScanQrcodeEventMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(ScreenStatusEventMessage eventMsg) {
        EventBus.getDefault().post(eventMsg);
    }

    public static void post(SelectFilesFinishedEventMessage selectFilesFinishedEventMessage) {
        EventBus.getDefault().post(selectFilesFinishedEventMessage);
    }

    /**
     * Sticky: the download URI remains available to a share screen opened afterwards.
     */
    public static void post(ShareAnytrans shareAnytrans) {
        EventBus.getDefault().postSticky(shareAnytrans);
    }

    public static void post(SwitchEventMessage switchEventMessage) {
        EventBus.getDefault().post(switchEventMessage);
    }

    /**
     * Sticky, unlike SelectFilesFinishedEventMessage above, which is delivered only to current
     * subscribers.
     */
    public static void post(TranferSelectFinishedEventMessage tranferSelectFinishedEventMessage) {
        EventBus.getDefault().postSticky(tranferSelectFinishedEventMessage);
    }

    public static void post(TransferAskDialogResult transferAskDialogResult) {
        EventBus.getDefault().post(transferAskDialogResult);
    }

    public static void post(TransferSkip transferSkip) {
        EventBus.getDefault().post(transferSkip);
    }

    public static void post(UpdateUserMessage updateUserMessage) {
        EventBus.getDefault().post(updateUserMessage);
    }

    /**
     * Sticky: the latest websocket message of this class is kept for late subscribers.
     */
    public static void post(WebsocketEvnetMessage eventMsg) {
        EventBus.getDefault().postSticky(eventMsg);
    }
    /**
     * Non-sticky, so a trust timeout reaches only screens registered when it fires.
     */
    public static void post(WaitTrustTimeOut waitTrustTimeOut) {
        EventBus.getDefault().post(waitTrustTimeOut);
    }

    /**
     * Cloud download and upload progress are sticky, so a subscriber that registers mid-transfer
     * at once gets the most recent progress object.
     */
    public static void post(CloudDownloadProgressData cloudDownloadProgressData) {
        EventBus.getDefault().postSticky(cloudDownloadProgressData);
    }

    public static void post(CloudUploadProgressData cloudUploadProgressData) {
        EventBus.getDefault().postSticky(cloudUploadProgressData);
    }

    /**
     * Group and item progress are non-sticky: no progress is kept, and a late subscriber waits for
     * the next update.
     */
    public static void post(GroupProgressData groupProgressData) {
        EventBus.getDefault().post(groupProgressData);
    }

    public static void post(ProgressData progressData) {
        EventBus.getDefault().post(progressData);
    }

    /**
     * Sticky: the last connection data stays on the bus, and each new post replaces it.
     */
    public static void post(WifiConnectionData wifiConnectionData) {
        EventBus.getDefault().postSticky(wifiConnectionData);
    }

    /**
     * The protocol request and response objects from here on are all posted non-sticky, so they
     * reach only subscribers registered at that moment.
     */
    public static void post(TrustData trustData) {
        EventBus.getDefault().post(trustData);
    }
    public static void post(HotspotData hotspotData) {
        EventBus.getDefault().post(hotspotData);
    }

    public static void post(TransferAsk transferAsk) {
        EventBus.getDefault().post(transferAsk);
    }

    public static void post(CloudToken cloudToken) {
        EventBus.getDefault().post(cloudToken);
    }

    public static void post(LoginResult loginResult) {
        EventBus.getDefault().post(loginResult);
    }

    public static void post(TransferAnswer transferAnswer) {
        EventBus.getDefault().post(transferAnswer);
    }
}
