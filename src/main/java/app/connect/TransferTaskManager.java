/*
 * Cancels and retries transfers, both on this device and by telling the peer over HTTP. A manual
 * cancel marks unfinished history rows as state 4 and stops their downloads. The other cancel
 * path, which also runs after the peer has been told, stops downloads, removes files and deletes
 * the history rows, and the session row when the whole group is cancelled. A cancel with no member
 * ids applies to the whole group. Retries post to /transferretry and report a code through an
 * optional consumer.
 */
package app.connect;

import com.zenrivio.anydroid.model.file.SyncFile;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;

import download.HttpDownloader;
import download.OkHttpManager;

import app.progress.TransferProgressManager;
import app.session.AppNetwork;
import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import app.transfer.db.TransferSessionDao;

import model.TransferRecord;

import app.util2.JsonUtils;
import app.util2.UrlUtils;

import rx.RxHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferTaskManager {

    /**
     * Local cleanup runs even when the post to the peer fails, because each step catches and
     * prints its own exceptions. Cleanup always takes the non-manual path.
     */
    private void sendCancelRequest(String ip, TransferCancelData transferCancelData, IConsumerSecond<Integer, Integer> iConsumerSecond) {
        String urlWithPath = UrlUtils.buildUrl(ip, "/transfercancel", false);
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(urlWithPath);
        httpRequestData.setBody(JsonUtils.toJson(transferCancelData));
        try {
            OkHttpManager.getInstance().post(httpRequestData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cancelTransfer(false, transferCancelData, iConsumerSecond);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // No member ids means the whole group is affected.
    private boolean isCancelAll(TransferCancelData transferCancelData) {
        List<String> memberIds = transferCancelData.getMemberIds();
        return memberIds == null || memberIds.size() == 0;
    }

    /**
     * true runs cancelAllTasks, which marks rows cancelled and keeps them. false runs
     * cancelTransferTasks, which deletes rows and files. Only the non-manual path reports progress
     * to iConsumerSecond.
     */
    public void cancelTransfer(boolean manualCancel, TransferCancelData transferCancelData, IConsumerSecond<Integer, Integer> iConsumerSecond) {
        if (manualCancel) {
            cancelAllTasks(transferCancelData);
        } else {
            cancelTransferTasks(transferCancelData, iConsumerSecond);
        }
    }

    private void sendCancelInBackground(String ip, TransferCancelData transferCancelData, IConsumerSecond iConsumerSecond, Object value) {
        sendCancelRequest(ip, transferCancelData, iConsumerSecond);
    }

    /**
     * The consumer receives (done, total) counts only for receive-side cancels with file deletion
     * on.
     */
    public void cancelInBackground(String ip, TransferCancelData transferCancelData, IConsumerSecond<Integer, Integer> iConsumerSecond) {
        new RxHelper<>()
            .subscribeConsumer("", requestId -> {
                TransferTaskManager.this.sendCancelInBackground(ip, transferCancelData, iConsumerSecond, requestId);
            });
    }

    private Integer retryMember(String ip, TransferRetryData transferRetryData, String requestId) {
        return sendRetryRequest(ip, transferRetryData);
    }

    private static void notifyConsumerResult(IConsumer iConsumer, Integer result) {
        if (iConsumer != null) {
            iConsumer.accept(result);
        }
    }

    /**
     * The consumer, if given, receives the HTTP code from the retry post, or -1 when the post
     * failed.
     */
    public void retryInBackground(String ip, TransferRetryData transferRetryData, IConsumer<Integer> iConsumer) {
        new RxHelper<String, Integer>()
            .subscribeFunction("", requestId -> retryMember(ip, transferRetryData, requestId),
                    integer -> notifyConsumerResult(iConsumer, integer));
    }

    /**
     * For a whole-group send cancel, only the session and history rows are deleted and no files
     * are touched. For a whole-group receive cancel, each row's download is stopped before its
     * file is handled. With deleteFile set, the file is removed; otherwise only a partial file,
     * shorter than the recorded size, is removed. Both cases tell the media sync. For example,
     * three rows with deleteFile set report (1,3), (2,3) and (3,3).
     */
    private void cancelTransferTasks(TransferCancelData transferCancelData, IConsumerSecond<Integer, Integer> iConsumerSecond) {
        boolean isCancelAll = isCancelAll(transferCancelData);
        TransferProgressManager.getInstance().cancelTransfer(false, isCancelAll, transferCancelData.getGroupId(), transferCancelData.getMemberIds());
        if (isCancelAll) {
            if (transferCancelData.isSend()) {
                DatabaseGateway.getInstance().delete(new TransferSessionDao(), "groupId", transferCancelData.getGroupId());
                DatabaseGateway.getInstance().delete(new TransferHistoryDao(), "groupId", transferCancelData.getGroupId());
                return;
            }
            List<TransferRecord> list = DatabaseGateway.getInstance().query(new TransferHistoryDao(), null, null, "groupId", transferCancelData.getGroupId());
            if (list != null) {
                SyncFile syncFile = new SyncFile();
                int number = 0;
                int size = list.size();
                for (TransferRecord transferRecord : list) {
                    int nextNumber = number + 1;
                    try {
                        HttpDownloader.getInstance().cancelTask(transferRecord.getMemberId());
                        // A row with a null path throws here. The catch still counts that row, so
                        // numbering stays in step with size.
                        File file = new File(transferRecord.getPath());
                        if (transferCancelData.isDeleteFile()) {
                            if (file.exists()) {
                                file.delete();
                                syncFile.syncToDevice(transferRecord.getPath(), true);
                            }
                        } else if (file.exists() && file.length() < transferRecord.getSize()) {
                            // Only incomplete files are removed when the files are kept.
                            file.delete();
                            syncFile.syncToDevice(transferRecord.getPath(), true);
                        }
                        if (transferCancelData.isDeleteFile() && iConsumerSecond != null) {
                            iConsumerSecond.accept(nextNumber, size);
                        }
                        number = nextNumber;
                    } catch (Exception e) {
                        e.printStackTrace();
                        number = nextNumber;
                    }
                }
            }
            DatabaseGateway.getInstance().delete(new TransferSessionDao(), "groupId", transferCancelData.getGroupId());
            DatabaseGateway.getInstance().delete(new TransferHistoryDao(), "groupId", transferCancelData.getGroupId());
            return;
        }
        // Here the member list is non-empty, since isCancelAll was false. number counts every
        // member, but progress is reported only on the receive side with deleteFile set. Every
        // member's history row is deleted whether or not a file was found.
        List<String> memberIds = transferCancelData.getMemberIds();
        int totalCount = transferCancelData.getMemberIds().size();
        int number = 0;
        for (String value : memberIds) {
            number++;
            HttpDownloader.getInstance().cancelTask(value);
            if (!transferCancelData.isSend()) {
                TransferRecord record1 = DatabaseGateway.getInstance().queryOne(new TransferHistoryDao(), "memberId", value);
                if (record1 != null && record1.getPath() != null) {
                    File file = new File(record1.getPath());
                    if (transferCancelData.isDeleteFile()) {
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (file.exists() && file.length() < record1.getSize()) {
                        file.delete();
                    }
                }
                if (transferCancelData.isDeleteFile() && iConsumerSecond != null) {
                    iConsumerSecond.accept(number, totalCount);
                }
            }
            DatabaseGateway.getInstance().delete(new TransferHistoryDao(), "memberId", value);
        }
    }

    /**
     * In a whole-group cancel, rows in state 5 are left out. If no other rows remain, the method
     * returns before TransferProgressManager is told anything. State 4 is written to both the
     * database and the in-memory record, and downloads are cancelled only after all the updates.
     * Partial files are deleted only when isSend is true.
     */
    private void cancelAllTasks(TransferCancelData transferCancelData) {
        List<TransferRecord> list = null;
        boolean isCancelAll = isCancelAll(transferCancelData);
        if (isCancelAll) {
            // Escape quotes so the group id cannot break out of the SQL literal.
            String groupId = String.valueOf(transferCancelData.getGroupId()).replace("'", "''");
            // For example, group id a'b is written as a''b inside the literal. A null group id
            // becomes the text "null".
            list = DatabaseGateway.getInstance().queryWhere(new TransferHistoryDao(), null, null, "groupId" + "='" + groupId + "' and " + "state" + "!=" + 5);
            if (list == null || list.size() <= 0) {
                return;
            }
        }
        TransferProgressManager.getInstance().cancelTransfer(true, isCancelAll, transferCancelData.getGroupId(), transferCancelData.getMemberIds());
        List<String> cancelledMemberIds = new ArrayList<>();
        if (isCancelAll) {
            if (list != null) {
                for (TransferRecord transferRecord : list) {
                    if (transferRecord.getState() != 5) {
                        DatabaseGateway.getInstance().update(new TransferHistoryDao(), "state", "memberId", transferRecord.getMemberId(), String.valueOf(4));
                        transferRecord.setState(4);
                        cancelledMemberIds.add(transferRecord.getMemberId());
                    }
                }
            }
        } else {
            List<String> memberIds = transferCancelData.getMemberIds();
            List<TransferRecord> cancelledRecords = new ArrayList<>();
            for (String memberId : memberIds) {
                TransferRecord transferRecord = DatabaseGateway.getInstance().queryOne(new TransferHistoryDao(), "memberId", memberId);
                // A member id without a history row is skipped, and the remaining members go on.
                if (transferRecord != null && transferRecord.getState() != 5) {
                    DatabaseGateway.getInstance().update(new TransferHistoryDao(), "state", "memberId", memberId, String.valueOf(4));
                    transferRecord.setState(4);
                    cancelledRecords.add(transferRecord);
                    cancelledMemberIds.add(transferRecord.getMemberId());
                }
            }
            list = cancelledRecords;
        }
        for (String taskId : cancelledMemberIds) {
            HttpDownloader.getInstance().cancelTask(taskId);
        }
        // A receive-side manual cancel ends here, so its partial files stay on disk and its rows
        // stay in state 4.
        if (!transferCancelData.isSend()) {
            return;
        }
        if (list != null) {
            SyncFile syncFile = new SyncFile();
            for (TransferRecord transferRecord : list) {
                if (transferRecord.getState() == 4) {
                    File file = new File(transferRecord.getPath());
                    if (file.exists() && file.length() < transferRecord.getSize()) {
                        file.delete();
                        syncFile.syncToDevice(transferRecord.getPath(), true);
                    }
                }
            }
        }
    }

    /**
     * Returns the HTTP code of the post. Any exception, including a null response, gives -1.
     */
    private int sendRetryRequest(String ip, TransferRetryData transferRetryData) {
        String urlWithPath = UrlUtils.buildUrl(ip, "/transferretry", false);
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(urlWithPath);
        httpRequestData.setBody(JsonUtils.toJson(transferRetryData));
        try {
            HttpResponseData httpResponseData = OkHttpManager.getInstance().post(httpRequestData);
            return httpResponseData.getCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Each member gets its own request carrying this device's address and port. Every member is
     * tried even after one fails. The result is 200 only if every request returned 200, otherwise
     * -1. An empty list yields 200.
     */
    private Integer retryMembers(String deviceId, String ip, List memberIds) {
        boolean success = true;
        for (int i = 0; i < memberIds.size(); i++) {
            TransferRetryData transferRetryData = new TransferRetryData();
            transferRetryData.setDeviceId(deviceId);
            transferRetryData.setMemberId((String) memberIds.get(i));
            transferRetryData.setIp(AppNetwork.getInstance().getAddressWithPort());
            if (sendRetryRequest(ip, transferRetryData) != 200) {
                success = false;
            }
        }
        if (success) {
            return 200;
        }
        return -1;
    }

    private static void notifyConsumer(IConsumer iConsumer, Integer result) {
        if (iConsumer != null) {
            iConsumer.accept(result);
        }
    }

    /**
     * Passes the list to retryMembers through RxHelper and gives its 200 or -1 result to the
     * consumer, if there is one.
     */
    public void retryMembersInBackground(String ip, String deviceId, List<String> memberIds, IConsumer<Integer> iConsumer) {
        new RxHelper<List<String>, Integer>()
            .subscribeFunction(memberIds,
                    list -> {
                        return retryMembers(deviceId, ip, list);
                    },
                        integer -> notifyConsumer(iConsumer, integer));
    }
}
