/*
 * Tracks every task in a group by keeping each task id in one of five maps (waiting, running,
 * cancel, failed, succeed) and derives one group state from the map sizes measured against
 * totalCount. insertOrupdate, itemCancel, groupCancel, retryFailedToWaiting and updateAllToSucceed
 * move ids between maps, and updateState recomputes taskState. Call setTotalCount before comparing
 * states, because at 0 the first size check always passes and the group reads as succeed. Only
 * insertOrupdate is synchronized.
 */
package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupStateStrategy {
    private long totalCount;
    private Map<String, TaskEnum> waitingMap = new ConcurrentHashMap<>();
    private Map<String, TaskEnum> runningMap = new ConcurrentHashMap<>();
    private Map<String, TaskEnum> cancelMap = new ConcurrentHashMap<>();
    private Map<String, TaskEnum> failedMap = new ConcurrentHashMap<>();
    private Map<String, TaskEnum> succeedMap = new ConcurrentHashMap<>();
    private TaskEnum taskState = TaskEnum.waiting;

    /**
     * 从第一个包含该Id的状态集合中移除该Id
     *
     * @param id 任务Id
     */
    private void removeIdFromMaps(String id) {
        // Every method that moves an id takes it out of its old map before adding it to a new one,
        // so each id sits in at most one map and stopping at the first hit is enough.
        if (runningMap.remove(id) != null) return;
        if (waitingMap.remove(id) != null) return;
        if (cancelMap.remove(id) != null) return;
        if (failedMap.remove(id) != null) return;
        succeedMap.remove(id);
    }

    public int getSucceedCount() {
        return succeedMap.size();
    }

    public TaskEnum getTaskState() {
        return taskState;
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * 取消组策略
     *
     * @param soft 是否为软取消
     *             1.软取消：任务保留，直接跳转到取消队列中
     *             2.硬取消：相关集合清空,任务归为零
     */
    public TaskEnum groupCancel(boolean soft) {
        // Soft cancel moves waiting and running ids into cancel and leaves failed and succeeded
        // ids in place. For example, with a total of 5, 2 succeeded and 3 running, cancel 3 plus
        // succeed 2 reaches 5, and the group becomes cancel.
        if (soft) {
            for (String id : waitingMap.keySet()) {
                cancelMap.put(id, TaskEnum.cancel);
            }
            waitingMap.clear();
            for (String id : runningMap.keySet()) {
                cancelMap.put(id, TaskEnum.cancel);
            }
            runningMap.clear();
            return updateState();
        } else {
            // Hard cancel resets everything, including totalCount, and forces cancel directly,
            // because updateState at a total of 0 would report succeed.
            totalCount = 0;
            waitingMap.clear();
            runningMap.clear();
            cancelMap.clear();
            failedMap.clear();
            succeedMap.clear();
            taskState = TaskEnum.cancel;
            return taskState;
        }
    }

    public synchronized TaskEnum insertOrupdate(String id, TaskEnum state, boolean updateThis) {
        // Null input changes no map and leaves taskState unchanged; only the failed value is
        // returned.
        if (state == null || id == null) {
            return TaskEnum.failed;
        }
        // Every request passes this check except running for an id that is already running.
        if (!runningMap.containsKey(id) || state != TaskEnum.running) {
            removeIdFromMaps(id);
            switch (state) {
                case waiting:
                    waitingMap.put(id, TaskEnum.waiting);
                    break;
                case running:
                    runningMap.put(id, TaskEnum.running);
                    break;
                case cancel:
                    cancelMap.put(id, TaskEnum.cancel);
                    break;
                case failed:
                    failedMap.put(id, TaskEnum.failed);
                    break;
                case succeed:
                    succeedMap.put(id, TaskEnum.succeed);
                    break;
            }
            // With updateThis false the group state is not recomputed, and the caller gets back
            // the requested item state rather than the group state.
            if (updateThis) {
                return updateState();
            } else {
                return state;
            }
        }
        // Reached when the id is already running and running is requested again. The maps are left
        // unchanged and the group is marked running.
        taskState = TaskEnum.running;
        return taskState;
    }

    /**
     * 取消组中某一项
     *
     * @param currentId          - 某一项的Id
     * @param isSerialID         - true：移入取消队列；false：移除该项并减少总数
     */
    public TaskEnum itemCancel(String currentId, boolean isSerialID) {
        // In this branch only a waiting or running id moves to cancel; an id that is already
        // failed or succeeded stays where it is.
        if (isSerialID) {
            if (waitingMap.remove(currentId) != null) cancelMap.put(currentId, TaskEnum.cancel);
            if (runningMap.remove(currentId) != null) cancelMap.put(currentId, TaskEnum.cancel);
        } else {
            // The item leaves the group entirely. For example, with a total of 4, 3 succeeded and
            // the waiting one removed, the total drops to 3, 3 ≥ 3 holds, and the group reads
            // succeed.
            removeIdFromMaps(currentId);
            totalCount--;
        }
        return updateState();
    }

    public void retryFailedToWaiting(String id) {
        // Only a failed id moves. updateState is not called, so taskState keeps its old value
        // until the next recompute.
        if (failedMap.remove(id) != null) {
            waitingMap.put(id, TaskEnum.waiting);
        }
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void updateAllToSucceed() {
        // Removing entries while iterating keySet does not throw on a ConcurrentHashMap. The null
        // check skips an id that is already gone, so it is not added to succeed. No recompute
        // follows here.
        for (String id : runningMap.keySet()) {
            if (runningMap.remove(id) != null) {
                succeedMap.put(id, TaskEnum.succeed);
            }
        }
        for (String id : waitingMap.keySet()) {
            if (waitingMap.remove(id) != null) {
                succeedMap.put(id, TaskEnum.succeed);
            }
        }
    }

    public TaskEnum updateState() {
        TaskEnum strategy;
        // The first matching check wins, in this order: all succeeded, any running, all waiting,
        // only cancelled plus succeeded, then cancelled, failed and succeeded together covering
        // the total.
        if (succeedMap.size() >= totalCount) {
            strategy = TaskEnum.succeed;
        } else if (runningMap.size() > 0) {
            strategy = TaskEnum.running;
        } else if (waitingMap.size() >= totalCount) {
            strategy = TaskEnum.waiting;
        } else if (cancelMap.size() + succeedMap.size() >= totalCount) {
            strategy = TaskEnum.cancel;
        } else if (cancelMap.size() + failedMap.size() + succeedMap.size() >= totalCount) {
            strategy = TaskEnum.failed;
        } else {
            // When no check holds, running is returned but taskState is not updated. For example,
            // with a total of 5, 2 succeeded and 1 waiting, every check above fails.
            return TaskEnum.running;
        }
        taskState = strategy;
        return taskState;
    }
}
