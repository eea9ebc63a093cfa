/*
 * Accepts an incoming contact transfer. When the transfer page for the sending device is not open,
 * it opens that page, then answers the sender with an allow reply. When the answer callback fires,
 * it records the device, a receive transfer record and its download entries under type "contact".
 * Nothing happens when the request carries no download data.
 */
package app.contact;

import android.app.Activity;
import android.content.Intent;

import app.connect.TransferRequestSender;
import app.connect.TransferRecordSaver;

import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.PhoneTransferActivityOpenMessage;
import com.zenrivio.anydroid.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import settings.AppSettings;

import java.util.List;

/**
 * 处理联系人传送确认
 */
public class ContactTransferHandler {

    private static void sendContacts(WifiConnectionData wifiConnectionData, TransferAsk transferAsk, Integer v) {
        // Called from the answerTransfer callback; the group ID links the transfer record to the
        // download rows saved next.
        TransferRecordSaver trd = new TransferRecordSaver();
        trd.saveDevice(wifiConnectionData);
        ProgressDataType type = ProgressDataType.receive;
        trd.saveTransferRecord(type, transferAsk.getGroupId(), transferAsk.getTotalCount(), transferAsk.getTotalSize(), "contact", wifiConnectionData);
        trd.saveDownloads(type, "contact", transferAsk.getGroupId(), transferAsk.getDownloadDatas());
    }

    public void handleTransfer(Activity context, TransferAsk transferAsk) {
        List<DownloadData> downloadList = transferAsk.getDownloadDatas();
        if (downloadList == null || downloadList.size() == 0) return;
        // Keyed by the sender's device ID; when no page is open for that device, an open event is
        // posted and PhoneTransferGroupActivity is started from the given activity.
        if (false == AppSettings.getInstance().isTransferPageOpen(transferAsk.getWifiConnectionData().getDeviceId())) {
            //发送PhoneTransferActivity打开消息
            EventBusSendMsg.post(new PhoneTransferActivityOpenMessage());
            Intent toTransferActivityIntent = new Intent(context, PhoneTransferGroupActivity.class);
            context.startActivity(toTransferActivityIntent);
        }
        WifiConnectionData wifiConnectionData = transferAsk.getWifiConnectionData();
        TransferRequestSender sender = new TransferRequestSender();
        TransferAnswer transferAnswer = new TransferAnswer();
        transferAnswer.setGroupId(transferAsk.getGroupId());
        // The answer always allows the transfer; no path here declines it.
        transferAnswer.setAllow(true);
        sender.answerTransfer(wifiConnectionData.getIp(), transferAnswer, x -> {
            sendContacts(wifiConnectionData, transferAsk, x);
        });

    }
}
