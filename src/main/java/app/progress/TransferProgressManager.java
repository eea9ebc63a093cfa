/*
 * Keeps in-memory progress for transfer groups and their items, and posts each change on the event
 * bus. Groups are built from send selections, receive requests or stored history. Groups live in
 * groupProgresses keyed by group id and items in itemProgresses, and both maps are shared with a
 * ProgressDispatcher that handles single-item updates. While loadGroupsAsync is rebuilding groups
 * from the database, submitProgress holds incoming updates in pendingProgress, and loadGroups
 * flushes them once loading ends. A scheduler started by the constructor checks every five seconds
 * for groups whose failure flag has gone stale, then marks their waiting members failed in memory
 * and in the history table.
 */
package app.progress;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.StringValues;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.GroupStateStrategy;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.taskenum.LinkTaskCodeWithEnum;
import com.zenrivio.protocol.taskenum.TaskEnum;

import app.session.AppNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import app.transfer.db.TransferSessionDao;

import app.util2.JsonUtils;

import log.Logger;

import model.SessionRecord;
import model.TransferRecord;

import rx.RxHelper;

/**
 * 管理传输进度。
 */
public class TransferProgressManager {
    private static final String TAG = TransferProgressManager.class.getName();
    /**
     * Volatile so the double-checked read in getInstance never sees a partly built instance.
     */
    private volatile static TransferProgressManager instance;
    /**
     * True from the start of loadGroupsAsync until flushPending runs; while set, submitProgress
     * queues updates instead of dispatching them.
     */
    private volatile boolean queueing = false;
    /**
     * Cache of group progress keyed by group id, filled by the add*Group methods and by history
     * loading, and emptied per group only by cancelTasks with deleteAll.
     */
    private Map<String, GroupProgressData> groupProgresses = new ConcurrentHashMap<>();
    /**
     * Item progress shared with the dispatcher; the cancel methods look items up by member id, so
     * members are the keys they expect.
     */
    private Map<String, ProgressData> itemProgresses = Collections.synchronizedMap(new HashMap<>());
    /**
     * Receives both maps, so items it records are the same objects the cancel and timeout code
     * later changes.
     */
    private ProgressDispatcher dispatcher = new ProgressDispatcher(itemProgresses, groupProgresses);
    /**
     * Updates held back while groups load, replayed in arrival order by flushPending.
     */
    private Queue<ProgressData> pendingProgress = new ConcurrentLinkedQueue<>();

    private TransferProgressManager() {
        // Runs once per process instance, so there is one timeout checker per singleton.
        startScheduler();
    }

    /**
     * Lazily creates the singleton with double-checked locking; the second null test stops two
     * threads that both passed the first test from each building an instance.
     */
    public static TransferProgressManager getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new TransferProgressManager();
                }
            }
        }
        return instance;
    }

    public void loadGroupsAsync(final String deviceId, final IConsumer<List<GroupProgressData>> consumer) {
        // Raised before the load starts so any progress arriving during the database read is
        // queued, not applied to groups that loading may still replace.
        this.queueing = true;
        RxHelper<String, List<GroupProgressData>> loader = new RxHelper<>();
        // RxHelper runs loadGroups with an ignored "" input and hands the resulting list to
        // notifyConsumer.
        loader.subscribeFunction("", (String s) -> loadGroups(deviceId, s), (List<GroupProgressData> records) -> notifyConsumer(consumer, records));
    }

    /**
     * The String argument is the "" input passed through RxHelper. If loading throws, the records
     * collected so far are still returned, and held updates are still flushed.
     */
    private List<GroupProgressData> loadGroups(String deviceId, String unused) {
        // Filled in place by loadGroupsByDevice, so a failure part way still leaves the groups
        // built before it.
        ArrayList<GroupProgressData> records = new ArrayList<>();
        try {
            loadGroupsByDevice(deviceId, records);
        } catch (Exception e) {
            Logger.d(TAG, "Read group record from db failed:" + e.getMessage());
        } finally {
            // In finally so queueing is always cleared; without it submitProgress would keep
            // queueing forever after a failed load.
            flushPending();
        }

        return records;
    }

    /**
     * A null consumer is allowed; the groups are then only cached, not delivered.
     */
    private static void notifyConsumer(IConsumer<List<GroupProgressData>> consumer, List<GroupProgressData> records) {
        if (consumer != null) {
            consumer.accept(records);
        }
    }

    private void loadGroupsByDevice(String deviceId, List<GroupProgressData> records) {
        // One session row per group for this device; each is turned into a GroupProgressData or
        // reused from the cache.
        List<SessionRecord> sessions = DatabaseGateway.getInstance().query(new TransferSessionDao(), null, null, "deviceId", deviceId);
        if (sessions != null) {
            for (SessionRecord session : sessions) {
                // 若内存中已有同组进度，优先复用内存数据
                if (groupProgresses.containsKey(session.getGroupId())) {
                    // Inserting at index 0 reverses the session order, e.g. sessions A, B, C come
                    // back as C, B, A.
                    records.add(0, groupProgresses.get(session.getGroupId()));
                    continue;
                }

                // 内存没有时，从数据库拼装组进度
                List<TransferRecord> histories = DatabaseGateway.getInstance().query(new TransferHistoryDao(), null, null, "groupId", session.getGroupId());
                // Sessions with no history rows are skipped and not cached, so they are looked up
                // again on the next load.
                if (histories != null && histories.size() > 0) {
                    GroupProgressData item = new GroupProgressData();
                    GroupStateStrategy groupStateStrategy = item.getGroupStateStrategy();
                    groupStateStrategy.setTotalCount(histories.size());
                    item.setTotalCount(histories.size());
                    if ("cloud".equals(session.getFileType()) || "contact".equals(session.getFileType())) {
                        item.setDirectSuccess(true);
                    }
                    item.setTaskCategory(session.getFileType());
                    item.setTotalSize(session.getSize());
                    item.setDeviceId(deviceId);
                    item.setGroupId(session.getGroupId());
                    // Direction 1 on the first record decides the whole group's type; any other
                    // value is treated as receive.
                    item.setType(histories.get(0).getDirection() == 1 ? ProgressDataType.send : ProgressDataType.receive);
                    item.setFileName(histories.get(0).getFileName());
                    List<String> paths = new ArrayList<>();
                    long contentLength = 0;
                    // Single pass that sums the bytes of records in state 5, builds up to four
                    // thumbnails and registers every member's state with the group state strategy.
                    for (TransferRecord TransferRecord : histories) {
                        int taskState = TransferRecord.getState();
                        // State 5 is the value markDirectSuccess writes for succeeded groups; only
                        // those records add to currentSize.
                        if (taskState == 5) {
                            contentLength += TransferRecord.getSize();
                        } else {
                            if (item.getType() == ProgressDataType.send) {
                            }
                        }

                        // 缩略图列表最多保留 4 个
                        if (paths.size() < 4) {
                            // 成功或发送方向时使用 file:// 地址，否则使用 path 字段
                            String url = TransferRecord.getUrl();
                            if (!TextUtils.isEmpty(url) && url.startsWith("contact://")) {
                                paths.add(TransferRecord.getUrl());
                            } else {
                                paths.add(taskState == 5 || TransferRecord.getDirection() == 1 ? "file://" + (TransferRecord.getUrl()) : TransferRecord.getPath());
                            }
                        }
                        // Passing every member into the strategy lets updateState and
                        // getSucceedCount below derive the group state and count from stored
                        // states.
                        groupStateStrategy.insertOrupdate(TransferRecord.getMemberId(), LinkTaskCodeWithEnum.taskCode2Enum(taskState), false);
                    }

                    item.setThumbnails(paths);
                    // Example: sizes 100, 200 and 300 with the first and last in state 5 give
                    // currentSize 400.
                    item.setCurrentSize(contentLength);
                    if (item.getTotalSize() == 0) {
                        // When the session stored no size, the finished bytes become the total, so
                        // the example above would show 400 of 400.
                        item.setTotalSize(contentLength);
                    }
                    item.setTime(session.getTime());
                    // Group state is recomputed from all member states, not copied from any single
                    // record.
                    item.setTaskEnum(groupStateStrategy.updateState());
                    item.setCurrentCount(groupStateStrategy.getSucceedCount());
                    // 组进度落入内存，后续更新直接复用
                    groupProgresses.put(item.getGroupId(), item);
                    records.add(0, item);
                }
            }
        }
    }

    /**
     * Does nothing for an empty group id or a group that is not cached; a failed member can only
     * be reset to waiting while its group is in memory.
     */
    public void retryFailed(String groupId, String memberId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        if (groupProgresses.containsKey(groupId)) {
            groupProgresses.get(groupId).getGroupStateStrategy().retryFailedToWaiting(memberId); // 若已有进度缓存，使用组状态机把失败成员重置为等待
        }
    }

    public void addSendGroup(TranferSelectFinishedEventMessage groupMsg) {
        // Contact groups need their display name and thumbnails from parsed contact JSON, so they
        // take a separate path.
        if ("contact".equals(groupMsg.fileType)) {
            addContactSendGroup(groupMsg);
            return;
        }

        if (groupProgresses.containsKey(groupMsg.getGroupId())) { // 已存在则不重复创建
            return;
        }

        // Every member starts as waiting in the state strategy, and the group's initial state is
        // derived from that.
        GroupProgressData groupProgressData = new GroupProgressData();
        GroupStateStrategy groupStateStrategy = groupProgressData.getGroupStateStrategy();
        groupProgressData.setTotalCount(groupMsg.getTotalCount());
        groupStateStrategy.setTotalCount(groupMsg.getTotalCount());
        // cloud 类别的发送组标记为直接成功
        if ("cloud".equals(groupMsg.fileType)) {
            groupProgressData.setDirectSuccess(true);
        }
        groupProgressData.setTaskCategory(groupMsg.getFileType());
        groupProgressData.setType(ProgressDataType.send);
        groupProgressData.setTotalSize(groupMsg.getTotalSize());
        groupProgressData.setDeviceId(groupMsg.getDeviceId());
        groupProgressData.setGroupId(groupMsg.getGroupId());
        List<DownloadData> downloadDatas = groupMsg.getDownloadDatas();
        if (downloadDatas != null) {
            for (DownloadData downloadData : downloadDatas) {
                groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
            }
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < downloadDatas.size(); i++) {
                // Entries without a local path are skipped, so fewer than four thumbnails appear
                // when paths are missing even if there are more files.
                String path = downloadDatas.get(i).getPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // 用本地路径作为发送端缩略图
                paths.add("file://" + path);
                if (paths.size() == 4) {
                    break;
                }
            }

            groupProgressData.setThumbnails(paths);
        }
        // When downloadDatas is null no list was set above; this supplies an empty one unless
        // getThumbnails already returns a list.
        if (groupProgressData.getThumbnails() == null) {
            groupProgressData.setThumbnails(new ArrayList<>());
        }
        groupProgressData.setTime(System.currentTimeMillis());

        if (groupMsg.getDownloadDatas() != null && groupMsg.getDownloadDatas().size() > 0) {
            // The first file's name stands for the group in the progress view.
            groupProgressData.setFileName(groupMsg.getDownloadDatas().get(0).getName());
        }

        groupProgressData.setTaskEnum(groupStateStrategy.updateState());
        groupProgresses.put(groupProgressData.getGroupId(), groupProgressData); // 创建分组后写入缓存
        // Posted only after caching, so subscribers that look the group up again find it.
        EventBusSendMsg.post(groupProgressData);
    }

    /**
     * Does nothing, and caches nothing, when the group exists, has no download data, or the first
     * entry's url does not parse as a ContactBean.
     */
    private void addContactSendGroup(TranferSelectFinishedEventMessage groupMsg) {
        if (groupProgresses.containsKey(groupMsg.getGroupId())) {
            return;
        }

        GroupProgressData groupProgressData = new GroupProgressData();
        groupProgressData.setTaskCategory("contact");
        GroupStateStrategy groupStateStrategy = groupProgressData.getGroupStateStrategy();
        groupProgressData.setTotalCount(groupMsg.getTotalCount());
        groupStateStrategy.setTotalCount(groupMsg.getTotalCount());
        // 联系人发送组标记为直接成功
        groupProgressData.setDirectSuccess(true);
        groupProgressData.setType(ProgressDataType.send);
        groupProgressData.setTotalSize(groupMsg.getTotalSize());
        groupProgressData.setDeviceId(groupMsg.getDeviceId());
        groupProgressData.setGroupId(groupMsg.getGroupId());
        DownloadData downloadData0;
        List<DownloadData> downloadDatas = groupMsg.getDownloadDatas();
        if (downloadDatas != null && downloadDatas.size() != 0) { // 仅处理存在联系人数据的分组
            downloadData0 = downloadDatas.get(0);
        } else {
            return;
        }

        // The url of a contact entry carries the contact as JSON; only the first one is parsed for
        // the group name.
        ContactBean contactBean = JsonUtils.fromJson(downloadData0.getUrl(), ContactBean.class);
        if (contactBean == null) {
            return;
        }

        StringValues displayname = contactBean.getDisplayname();
        if (displayname != null) {
            groupProgressData.setFileName(displayname.getValue());
        }

        for (DownloadData downloadData : downloadDatas) {
            groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
        }
        List<String> paths = new ArrayList<>();
        for (DownloadData downloadData : downloadDatas) {
            paths.add("contact://" + JsonUtils.fromJson(downloadData.getUrl(), ContactBean.class).getId());
            if (paths.size() == 4) {
                break;
            }
        }
        groupProgressData.setTaskEnum(groupStateStrategy.updateState());
        groupProgressData.setThumbnails(paths);
        groupProgressData.setTime(System.currentTimeMillis());
        groupProgresses.put(groupProgressData.getGroupId(), groupProgressData); // 写入缓存后续复用
        EventBusSendMsg.post(groupProgressData);
    }

    /**
     * group selects cancelGroupTasks, which also cancels in the strategy with true and posts each
     * item; otherwise cancelTasks adjusts sizes or drops the whole group.
     */
    public void cancelTransfer(boolean group, boolean deleteAll, String groupId, List<String> memberIds) {
        if (group) {
            cancelGroupTasks(deleteAll, groupId, memberIds);
        } else {
            cancelTasks(deleteAll, groupId, memberIds);
        }
    }

    /**
     * The connected client left: its uploads and downloads still running (items of no phone group)
     * are marked cancelled, so the server stops them at their next chunk.
     */
    public void cancelClientTasks() {
        // Iterates over a copy so concurrent changes to the synchronized map cannot break the
        // loop.
        for (ProgressData item : new ArrayList<>(itemProgresses.values())) {
            // Only running items whose group id is null or not cached count as client tasks; items
            // of cached groups are left alone.
            if (item.getTaskEnum() == TaskEnum.running && (item.getGroupId() == null || !groupProgresses.containsKey(item.getGroupId()))) {
                item.setTaskEnum(TaskEnum.cancel);
            }
        }
    }

    public void clearFailedStates() {
        RxHelper<String, String> clearHelper = new RxHelper<>();
        // The "" input is ignored; markFailedInDb does the database work.
        clearHelper.subscribeConsumer("", (String o) -> markFailedInDb(o));
    }

    /**
     * Same shape as addSendGroup, but the device id comes from the request's connection data and
     * thumbnails hold file names, not addresses.
     */
    public void addReceiveGroup(TransferAsk msg) {
        if ("contact".equals(msg.getFileType())) {
            addContactReceiveGroup(msg);
            return;
        }

        // Repeated requests for a cached group id are ignored, so members and counts are not
        // reset.
        if (groupProgresses.containsKey(msg.getGroupId())) {
            return;
        }

        GroupProgressData groupProgressData = new GroupProgressData();
        GroupStateStrategy groupStateStrategy = groupProgressData.getGroupStateStrategy();
        groupProgressData.setTotalCount(msg.getTotalCount());
        groupStateStrategy.setTotalCount(msg.getTotalCount());
        groupProgressData.setTaskCategory(msg.getFileType());
        groupProgressData.setType(ProgressDataType.receive);
        groupProgressData.setTotalCount(msg.getTotalCount());
        groupProgressData.setTotalSize(msg.getTotalSize());
        groupProgressData.setDeviceId(msg.getWifiConnectionData().getDeviceId());
        groupProgressData.setGroupId(msg.getGroupId());
        List<DownloadData> downloadDatas = msg.getDownloadDatas();
        if (downloadDatas != null) {
            for (DownloadData downloadData : downloadDatas) {
                groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
            }
            List<String> paths = new ArrayList<>();
            for (DownloadData downloadData : downloadDatas) {
                paths.add(downloadData.getName()); // 用文件名作为缩略图占位
                if (paths.size() == 4) { // 缩略图最多显示 4 个
                    break;
                }
            }
            groupProgressData.setThumbnails(paths);
        }
        if (groupProgressData.getThumbnails() == null) {
            groupProgressData.setThumbnails(new ArrayList<>());
        }
        groupProgressData.setTime(System.currentTimeMillis());

        if (msg.getDownloadDatas() != null && msg.getDownloadDatas().size() > 0) {
            groupProgressData.setFileName(msg.getDownloadDatas().get(0).getName());
        }

        groupProgressData.setTaskEnum(groupStateStrategy.updateState());
        groupProgresses.put(groupProgressData.getGroupId(), groupProgressData); // 收发统一缓存组进度
        EventBusSendMsg.post(groupProgressData);
    }

    /**
     * Acts only on cached groups flagged directSuccess (cloud or contact), which have no per-file
     * progress to wait for.
     */
    public void markDirectSuccess(String groupId) {
        GroupProgressData item = groupProgresses.get(groupId);
        if (item != null && item.isDirectSuccess()) {
            // Sets state 5 on every history row of the group, matching the in-memory move to
            // succeed below.
            DatabaseGateway.getInstance().update(new TransferHistoryDao(), "state", "groupId", groupId, String.valueOf(5));
            item.getGroupStateStrategy().updateAllToSucceed(); // 直接成功的组，将成员状态一次性刷为成功
            // currentCount equals totalCount afterwards, e.g. 3 of 3.
            item.setCurrentCount((int) item.getTotalCount());
            item.setTaskEnum(TaskEnum.succeed);
            EventBusSendMsg.post(item);
        }
    }

    /**
     * Mirrors addContactSendGroup for incoming contacts, except the group is not flagged
     * directSuccess here and the device comes from the request.
     */
    private void addContactReceiveGroup(TransferAsk msg) {
        if (groupProgresses.containsKey(msg.getGroupId())) {
            return;
        }

        GroupProgressData groupProgressData = new GroupProgressData();
        GroupStateStrategy groupStateStrategy = groupProgressData.getGroupStateStrategy();
        groupProgressData.setTotalCount(msg.getTotalCount());
        groupStateStrategy.setTotalCount(msg.getTotalCount());
        groupProgressData.setTaskCategory(msg.getFileType());
        groupProgressData.setType(ProgressDataType.receive);
        groupProgressData.setTotalSize(msg.getTotalSize());
        groupProgressData.setDeviceId(msg.getWifiConnectionData().getDeviceId());
        groupProgressData.setGroupId(msg.getGroupId());
        DownloadData downloadData0;
        List<DownloadData> downloadDatas = msg.getDownloadDatas();
        if (downloadDatas != null && downloadDatas.size() != 0) {
            downloadData0 = downloadDatas.get(0);
        } else {
            return;
        }

        ContactBean contactBean = JsonUtils.fromJson(downloadData0.getUrl(), ContactBean.class);
        if (contactBean == null) {
            return;
        }

        StringValues displayname = contactBean.getDisplayname();
        if (displayname != null) {
            groupProgressData.setFileName(displayname.getValue());
        }

        for (DownloadData downloadData : downloadDatas) {
            groupStateStrategy.insertOrupdate(downloadData.getMemberId(), TaskEnum.waiting, false);
        }
        List<String> paths = new ArrayList<>();
        for (DownloadData downloadData : downloadDatas) {
            paths.add("contact://" + JsonUtils.fromJson(downloadData.getUrl(), ContactBean.class).getId());
            if (paths.size() == 4) {
                break;
            }
        }
        groupProgressData.setThumbnails(paths);
        groupProgressData.setTaskEnum(groupStateStrategy.updateState());
        groupProgressData.setTime(System.currentTimeMillis());
        groupProgresses.put(groupProgressData.getGroupId(), groupProgressData);
        EventBusSendMsg.post(groupProgressData);
    }

    /**
     * Updates the cached group in memory and posts it, then writes the state to all history rows
     * of the group whether or not it was cached.
     */
    public void updateTaskState(String groupId, int taskState) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        if (groupProgresses.containsKey(groupId)) {
            GroupProgressData groupProgressData = groupProgresses.get(groupId);
            // The numeric code is mapped through LinkTaskCodeWithEnum, so the code must be one it
            // knows.
            groupProgressData.setTaskEnum(LinkTaskCodeWithEnum.taskCode2Enum(taskState));
            EventBusSendMsg.post(groupProgressData);
        }

        RxHelper<String, String> updateHelper = new RxHelper<>();
        updateHelper.subscribeConsumer("", (String o) -> postStateToServer(groupId, taskState, o));
    }

    /**
     * Writes taskState into the state column of every history row with this group id; the Object
     * argument is the ignored RxHelper input.
     */
    private static void postStateToServer(String groupId, int taskState, Object o) {
        DatabaseGateway.getInstance().update(new TransferHistoryDao(), "state", "groupId", groupId, String.valueOf(taskState));
    }

    public void submitProgress(ProgressData data) {
        // Checking queueing and enqueuing under the same lock flushPending uses to clear it means
        // an update is either queued before the flush or dispatched directly, never left in the
        // queue after it.
        synchronized (pendingProgress) {
            if (queueing) {
                pendingProgress.add(data); // 加载期间先缓存进度
                return;
            }
        }
        dispatcher.onProgress(data);
    }

    /**
     * Clears queueing under the lock, then replays held updates through the dispatcher in the
     * order they arrived.
     */
    private void flushPending() {
        synchronized (pendingProgress) {
            queueing = false;
        }
        if (pendingProgress.size() == 0) {
            return;
        }

        // Loops until the queue is empty, so updates queued while draining are also replayed.
        do {
            ProgressData remove = pendingProgress.poll();

            dispatcher.onProgress(remove);
        } while (pendingProgress.size() > 0);
    }

    /**
     * A succeeded item adds one to its group's count; when the count reaches the total the group
     * turns succeed.
     */
    public void onItemUpdated(ProgressData data) {
        if (groupProgresses.containsKey(data.getGroupId())) {
            GroupProgressData groupData = groupProgresses.get(data.getGroupId());

            if (data.getTaskEnum() == TaskEnum.succeed) {
                // Example: a group at 2 of 3 goes to 3 of 3 on a succeeded item and the check
                // below marks it succeed.
                groupData.setCurrentCount(groupData.getCurrentCount() + 1);
            }

            if (groupData.getCurrentCount() == groupData.getTotalCount()) {
                groupData.setTaskEnum(TaskEnum.succeed);
            }

            // Cancelled groups are not reposted, so a late item update cannot bring a cancelled
            // group back on screen.
            if (groupData.getTaskEnum() != TaskEnum.cancel) {
                EventBusSendMsg.post(groupData);
            }
        }

        // The item is recorded even when its group is not cached.
        dispatcher.recordProgress(data);
    }

    /**
     * 定时检查超时传输
     */
    private void startScheduler() {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // First run is immediate, then every 5 seconds on the single scheduler thread.
        scheduler.scheduleAtFixedRate(this::checkTimeouts, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Handles only groups whose failure flag is set; the flag is cleared first so each stale
     * failure is processed once.
     */
    private void checkTimeouts() {
        Logger.d(TAG, "start check progress");
        try {
            long now = System.currentTimeMillis();
            // 检查分组传输
            for (GroupProgressData group : groupProgresses.values()) {
                // 如果进度数据状态已经为完成，则无需检查
                if (group.getTaskEnum() == TaskEnum.succeed) {
                    // Succeeded groups are never failed by the timeout.
                    continue;
                }
                // 每次超过20秒进度没有变化就设置为失败
                if (group.isFailedHappend() && now - group.getModifyTime() > 20 * 1000) {
                    group.setFailedHappend(false);
                    // 设置数据库：该组 state 为 0 的记录改为 3
                    String where = String.format("state=%1$s and groupId=%2$s", String.valueOf(0), DatabaseUtils.sqlEscapeString(group.getGroupId()));
                    Map<String, String> updateMap = new HashMap<>();
                    updateMap.put("state", String.valueOf(3));
                    // Only rows still in state 0 for this group move to 3; rows already in other
                    // states keep them.
                    DatabaseGateway.getInstance().updateByMap(new TransferHistoryDao(), where, updateMap);

                    // 设置内存item：该组waiting状态的为failed
                    for (ProgressData item : new ArrayList<>(itemProgresses.values())) {
                        // Only the strategy entry of each waiting item is set to failed; the
                        // item's own taskEnum stays waiting when it is posted.
                        if (item.getTaskEnum() == TaskEnum.waiting && TextUtils.equals(group.getGroupId(), item.getGroupId())) {
                            group.getGroupStateStrategy().insertOrupdate(item.getMemberId(), TaskEnum.failed, false);
                            EventBusSendMsg.post(item);
                        }
                    }

                    // Recomputes the strategy's state after the members changed; the group state
                    // is then forced to failed below regardless of the result.
                    group.getGroupStateStrategy().updateState();

                    group.setTaskEnum(TaskEnum.failed);
                    // 更新组进度状态
                    EventBusSendMsg.post(group);
                }
            }
        } catch (Exception e) {
            // Catching here keeps the fixed-rate task alive, because an exception escaping a
            // scheduled task stops all its later runs.
            Logger.e(TAG, "check progress" + e.getMessage() + ":stack:" + e.getStackTrace());
        }
    }

    /**
     * Turns every history row in state 0 into state 3, across all groups; failures are only
     * printed.
     */
    private static void markFailedInDb(Object o) {
        try {
            DatabaseGateway.getInstance().update(new TransferHistoryDao(), "state", "state", String.valueOf(0), String.valueOf(3));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With deleteAll, the group is cancelled, posted with a total of 0 and dropped from the cache;
     * otherwise only the listed members are cancelled and their bytes subtracted from the group.
     */
    public void cancelTasks(boolean deleteAll, String groupId, List<String> memberIds) {
        GroupProgressData data = groupProgresses.get(groupId);
        if (data == null) {
            return;
        }

        GroupStateStrategy groupStateStrategy = data.getGroupStateStrategy();
        if (deleteAll) {
            // groupCancel's result is not used here because the state is set to cancel directly.
            groupStateStrategy.groupCancel(false);
            data.setTaskEnum(TaskEnum.cancel);
            data.setTotalCount(0);
            EventBusSendMsg.post(data);
            // After removal the group is gone from later loads' cache, so loadGroupsByDevice would
            // rebuild it from the database if its rows remain.
            groupProgresses.remove(groupId); // 取消后从缓存移除
            return;
        }

        if (memberIds == null || TextUtils.isEmpty(groupId)) {
            return;
        }

        long canceledLength = 0;
        long canceledCurrentSize = 0;
        for (String memberId : memberIds) {
            // The strategy is told even when no item progress exists, so counts stay right for
            // members never started.
            groupStateStrategy.itemCancel(memberId, false);
            ProgressData item = itemProgresses.get(memberId);
            if (item == null) {
                continue;
            }

            item.setTaskEnum(TaskEnum.cancel);
            // Example: totalSize 1000 and currentSize 600, cancelling one item of 300 bytes with
            // 100 done leaves 700 and 500.
            canceledLength += item.getContentLength();
            canceledCurrentSize += item.getCurrentSize();
        }

        // Count and total come back from the strategy, so cancelled members no longer count toward
        // either.
        data.setCurrentCount(groupStateStrategy.getSucceedCount());
        data.setTotalCount(groupStateStrategy.getTotalCount());
        data.setTotalSize(data.getTotalSize() - canceledLength);
        data.setCurrentSize(data.getCurrentSize() - canceledCurrentSize);

        EventBusSendMsg.post(data);
    }

    /**
     * Works even when the group is not cached: listed items are still cancelled and posted, only
     * the group updates are skipped.
     */
    private void cancelGroupTasks(boolean deleteAll, String groupId, List<String> memberIds) {
        GroupProgressData data = groupProgresses.get(groupId);
        GroupStateStrategy groupStateStrategy = null;
        if (data != null) {
            groupStateStrategy = data.getGroupStateStrategy();
            // The group's state first comes from cancelling the whole group in the strategy.
            data.setTaskEnum(groupStateStrategy.groupCancel(true));
        }

        if (memberIds != null) {
            for (String memberId : memberIds) {
                if (groupStateStrategy != null) {
                    groupStateStrategy.itemCancel(memberId, true);
                }

                ProgressData item = itemProgresses.get(memberId);
                if (item != null) {
                    item.setTaskEnum(TaskEnum.cancel);

                    EventBusSendMsg.post(item);
                }
            }
            if (groupStateStrategy != null) {
                // Replaced by the strategy's state after all listed members are cancelled, which
                // can differ from the groupCancel result.
                data.setTaskEnum(groupStateStrategy.getTaskState());
            }
        }

        if (data != null) {
            // groupStateStrategy is non-null here because it is set whenever data is non-null.
            data.setCurrentCount(groupStateStrategy.getSucceedCount());
            data.setTotalCount(groupStateStrategy.getTotalCount());

            EventBusSendMsg.post(data);
        }
    }

}
