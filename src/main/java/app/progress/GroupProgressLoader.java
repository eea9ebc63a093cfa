/*
 * Rebuilds the ProgressData list for one transfer group from stored TransferHistoryDao rows and
 * hands the list to a consumer. queryGroupProgress runs loadGroupProgress through RxHelper, seeded
 * with an empty string. loadGroupProgress reads the rows whose groupId column matches and maps
 * each row to a send or receive entry. notifyConsumer then delivers the list, and does nothing
 * when the consumer is null.
 */
package app.progress;

import android.text.TextUtils;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.LinkTaskCodeWithEnum;

import java.util.ArrayList;
import java.util.List;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;

import model.TransferRecord;

import rx.RxHelper;

public class GroupProgressLoader {

    /**
     * 获取历史记录
     */
    private static List loadGroupProgress(String groupId, String deviceId, String input) {
        List all = DatabaseGateway.getInstance().query(
                new TransferHistoryDao(), null, null, "groupId", groupId);

        // A null or empty query result gives an empty list, so callers get a list rather than
        // null.
        if (all == null || all.size() == 0) return new ArrayList();

        TransferRecord first = (TransferRecord) all.get(0);
        // The first record's direction sets the branch for the whole group. A value of 1 builds
        // send entries for every row, and any other value builds receive entries.
        int recordType = first.getDirection();
        List progresses = new ArrayList();
        if (recordType == 1) {
            for (Object item : all) {
                TransferRecord r = (TransferRecord) item;
                ProgressData progress = new ProgressData();
                progress.setType(ProgressDataType.send);
                progress.setMemberId(r.getMemberId());
                progress.setDeviceId(deviceId);
                progress.setGroupId(groupId);
                String uri = r.getPath();
                if (!TextUtils.isEmpty(uri) && uri.startsWith("contact://")) {

                } else {
                    uri = "file://" + uri;
                }
                progress.setThumbUrl(uri);
                progress.setPath(r.getPath());
                progress.setFileName(r.getFileName());
                progress.setTaskEnum(LinkTaskCodeWithEnum.taskCode2Enum(r.getState()));
                // State 5 is the code ProgressDispatcher stores for a succeeded file. Only then is
                // currentSize set to the full size; in other states it is left unset.
                if (r.getState() == 5) {
                    progress.setCurrentSize(r.getSize());
                }
                progress.setContentLength(r.getSize());
                progresses.add(progress);
            }
        } else {
            for (Object item : all) {
                TransferRecord r = (TransferRecord) item;
                ProgressData progress = new ProgressData();
                progress.setType(ProgressDataType.receive);
                progress.setMemberId(r.getMemberId());
                progress.setDeviceId(deviceId);
                progress.setGroupId(groupId);
                progress.setFileName(r.getFileName());
                // A received entry gets a thumbnail, a path and currentSize only in state 5, once
                // the file has reached its final path. Received entries in other states carry just
                // the name, the size and the task state.
                if (r.getState() == 5) {
                    String uri = r.getPath();
                    if(!TextUtils.isEmpty(uri) && uri.startsWith("contact://")) {

                    } else {
                        uri = "file://" + uri;
                    }
                    progress.setThumbUrl(uri);
                    progress.setPath(r.getPath());
                    progress.setCurrentSize(r.getSize());
                }
                progress.setContentLength(r.getSize());
                progress.setTaskEnum(LinkTaskCodeWithEnum.taskCode2Enum(r.getState()));

                progresses.add(progress);
            }
        }
        return progresses;
    }

    private static void notifyConsumer(IConsumer consumer, List progresses) {
        if (consumer != null) {
            consumer.accept(progresses);
        }
    }

    public void queryGroupProgress(String groupId, String deviceId, IConsumer<List<ProgressData>> completion) {
        RxHelper<String, List<ProgressData>> helper = new RxHelper<>();
        // loadGroupProgress builds the list, and notifyConsumer passes the result to completion.
        helper.subscribeFunction("",
                s -> loadGroupProgress(groupId, deviceId, s),
                it -> notifyConsumer(completion, it));
    }
}
