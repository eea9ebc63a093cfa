/*
 * Routes incoming transfer progress events. Events for head-image and cache files are dropped, and
 * client-reported events go straight to the EventBus. Other events go through these steps:
 * completed received files are finalised, terminal outcomes are written to transfer history, the
 * shared group totals are updated, and the event is republished. Both maps come from the caller
 * and are shared with it. onProgress is the entry point, while the public recordProgress only
 * maintains the member map and posts the event.
 */
package app.progress;

import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.file.SyncFile;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.GroupStateStrategy;
import com.zenrivio.protocol.taskenum.LinkTaskCodeWithEnum;
import com.zenrivio.protocol.taskenum.TaskEnum;

import app.session.AppNetwork;
import app.session.ConnectionState;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;

import model.TransferRecord;

import app.util2.DeviceId;
import app.util2.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ProgressDispatcher {
    /**
     * Progress entries keyed by memberId. An entry is added the first time a member is seen and
     * removed when that member succeeds.
     */
    private final Map<String, ProgressData> progressByMember;
    /**
     * Group aggregates keyed by groupId. Events for groups missing from this map are not
     * aggregated.
     */
    private final Map<String, GroupProgressData> groupProgress;

    public ProgressDispatcher(Map<String, ProgressData> progressByMember,
                              Map<String, GroupProgressData> groupProgress) {
        this.progressByMember = progressByMember;
        this.groupProgress = groupProgress;
    }

    /**
     * Fills any empty ids with defaults: a generated fallback member id, the connection token as
     * the group id, and the device key. A succeed event is then stored as a new history row with
     * state 5 and send 0 before the event is posted.
     */
    private void postProgress(ProgressData progress) {
        if (TextUtils.isEmpty(progress.getMemberId())) {
            progress.setMemberId(DeviceId.generateFallbackId());
        }
        if (TextUtils.isEmpty(progress.getGroupId())) {
            progress.setGroupId(ConnectionState.getInstance().getToken());
        }
        if (TextUtils.isEmpty(progress.getDeviceId())) {
            progress.setDeviceId(ConnectionState.getInstance().getDeviceKey());
        }

        if (progress.getTaskEnum() == TaskEnum.succeed) {
            TransferRecord record = new TransferRecord();
            record.setState(5);
            record.setGroupId(progress.getGroupId());
            record.setMemberId(progress.getMemberId());
            record.setPath(progress.getPath());
            String name = progress.getFileName();
            record.setName(name);
            String path = progress.getPath();
            record.setThumbnail(path);
            record.setSend(0);

            long filelength = progress.getContentLength();
            record.setSize(filelength);
            DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record);
        }

        EventBus.getDefault().post(progress);
    }

    /**
     * Returns true for null, already-flagged or pathless events. It also returns true for files
     * whose parent folder is named .headImage or .cache, or whose parent path contains
     * cache/contact. For example, /data/x/.cache/a.png is flagged, so later checks return early. A
     * path with no parent, such as a.png, is kept.
     */
    private boolean shouldIgnore(ProgressData progress) {
        if (progress == null) return true;

        if (progress.isIgnore()) return true;

        if (TextUtils.isEmpty(progress.getPath())) return true;

        File f = new File(progress.getPath());
        String parent = f.getParent();

        if (TextUtils.isEmpty(parent)) return false;

        File parentFile = new File(f.getParent());
        String name = parentFile.getName();
        boolean shouldIgnore = ".headImage".equals(name)
                || ".cache".equals(name)
                || f.getParent().contains("cache/contact");

        if (shouldIgnore) {
            progress.setIgnore(true);
            return true;
        } else return false;
    }

    private void updateGroup(ProgressData progress) {
        // Events with no group or an unknown group are skipped, and a cancelled group is never
        // changed again.
        if (progress.getGroupId() == null || !groupProgress.containsKey(progress.getGroupId())) return;

        GroupProgressData group = groupProgress.get(progress.getGroupId());

        if (group.getTaskEnum() == TaskEnum.cancel) return;

        group.setModifyTime(System.currentTimeMillis());
        applyToGroup(progress, group);

        if (progress.getTaskEnum() == TaskEnum.failed) {
            group.setFailedHappend(true);
        }

        group.updateSpeedCount();
        EventBusSendMsg.post(group);
    }

    /**
     * Only received files are finalised; send events return unchanged.
     */
    private void handleCompletedFile(ProgressData progress) {
        if (ProgressDataType.send == progress.getType()) return;

        // 接收中的文件路径带有 "<分隔符><memberId>" 后缀，去掉后缀得到最终路径
        String pathWithMemberId = progress.getPath();
        String memberId = progress.getMemberId();
        // The path must end in one separator character followed by the memberId. For example, a
        // 12-character path ending in a separator and the 2-character id m1 is cut to its first 9
        // characters.
        String path = pathWithMemberId.substring(0, pathWithMemberId.length() - (memberId.length() + 1));
        progress.setPath(path);

        String newFileName = new File(path).getName();
        // The file on disk is renamed from the suffixed path to the trimmed name before the final
        // path is synced to the device.
        FileUtils.renameFile(MainApplication.getAppContext(), pathWithMemberId, newFileName);
        new SyncFile().syncToDevice(path);

        String category = progress.getCategory();
        if ("apk".equals(category)) {
            AppInstallOrUnInstallEventMessage msg = new AppInstallOrUnInstallEventMessage();
            msg.setInstall(true);
            msg.setExtraData(path);
            // Each install request gets a fresh sequence number as its request code.
            int requestCode = AppNetwork.getInstance().nextSequence();
            msg.setInstallApkRequestCode(requestCode);
            EventBusSendMsg.post(msg);
        }

        // The thumbnail uses the trimmed path, because setPath above has already replaced the
        // original.
        progress.setThumbUrl("file://" + progress.getPath());
    }

    // 更新进度值
    private synchronized void applyToGroup(ProgressData item, GroupProgressData group) {
        // 累加任务进度的currentSize值
        long currentSize = group.getCurrentSize() + item.getdSize();
        group.setCurrentSize(currentSize);

        GroupStateStrategy resource = group.getGroupStateStrategy();
        // 更新该成员的任务状态，并返回最新的组状态
        TaskEnum state = resource.insertOrupdate(item.getMemberId(), item.getTaskEnum(), true);
        // The strategy records this member's state and returns the resulting state for the whole
        // group.
        group.setTaskEnum(state);
        // 完成数量
        int succeedCnt = resource.getSucceedCount();
        group.setCurrentCount(succeedCnt);

        // 记录缩略图，只记录4张
        if (item.getTaskEnum() == TaskEnum.succeed) {
            Set<String> älbum = group.getThumbSet();

            // At most four thumbnails are kept. Each new URL goes into the slot matching the set's
            // new size, so the thumbnails list must already have that many slots. A URL already in
            // the set does not grow the set and is written over the last slot.
            if (älbum.size() < 4 && älbum.size() <= group.getTotalCount()) {
                String url = "file://" + item.getPath();
                älbum.add(url);
                group.getThumbnails().set(älbum.size() - 1, url);
            }
        }
    }

    /**
     * 收集任务进度数据，用户视图进度界面展示。
     * 结束的文件保存到本地历史记录表。
     */
    public void onProgress(ProgressData progress) {
        // 0.忽略缓存或头像文件的进度
        if (shouldIgnore(progress)) return;

        // 1.收集客户端应答的进度信息
        if ("client".equals(progress.getFrom())) {
            // Client answers skip history updates and group aggregation; postProgress fills in ids
            // and records successes itself.
            postProgress(progress);
            return;
        }

        // 2.组处理
        TaskEnum te = progress.getTaskEnum();
        if (te == TaskEnum.succeed || te == TaskEnum.failed || te == TaskEnum.cancel) {
            if (te == TaskEnum.succeed) {
                handleCompletedFile(progress);
            }

            String path = progress.getPath();
            Map<String, String> record = new HashMap<>();
            record.put("path", path);
            record.put("thumbnail", "file://" + path);
            record.put("state", String.valueOf(LinkTaskCodeWithEnum.taskEnum2Code(te)));
            long mtime = System.currentTimeMillis();
            record.put("time", String.valueOf(mtime));
            if (progress.isChangeFileName()) {
                record.put("name", progress.getFileName());
            }
            DatabaseGateway.getInstance().update(new TransferHistoryDao(), "memberId",
                    progress.getMemberId(), record);
        }

        // 更新组的进度
        updateGroup(progress);

        // 通知进度界面
        recordProgress(progress);
    }

    public void recordProgress(ProgressData progress) {
        // Only the first event per member is stored, and a succeed removes the member's entry.
        // Cancel events stay in the map but are not posted.
        if (!progressByMember.containsKey(progress.getMemberId())) {
            progressByMember.put(progress.getMemberId(), progress);
        }

        // succeed 消息需要删除数据模型
        if (progress.getTaskEnum() == TaskEnum.succeed) {
            progressByMember.remove(progress.getMemberId());
        }
        if (progress.getTaskEnum() == TaskEnum.cancel) {
            return;
        }
        EventBusSendMsg.post(progress);
    }
}
