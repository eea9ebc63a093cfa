package com.zenrivio.anydroid.center;

import com.google.gson.JsonParser;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.sqlite.CloudTaskTb;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util2.Base64Helper;

/**
 * Queues the cloud jobs: each job's JSON gets a row in its table (state 0) and is handed to the
 * job's service. Keeps the live progress of every task by memberId and posts each change.
 */
public class CenterManager {
    private static volatile CenterManager instance;
    private final Map<String, ProgressData> progresses = new LinkedHashMap<>();

    private CenterManager() {
    }

    public static CenterManager getInstance() {
        if (instance == null) {
            synchronized (CenterManager.class) {
                if (instance == null) {
                    instance = new CenterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every JSON carries its job's taskId. A task cancelled or paused before may run again.
     */
    public void deliver(CloudTaskTb<?> table, List<String> jobJsons, IConsumer<String> job) {
        for (String json : jobJsons) {
            String taskId = JsonParser.parseString(json).getAsJsonObject().get("taskId").getAsString();
            RegisterCenter.getInstance().resume(taskId);
            table.put(taskId, Base64Helper.encodeBase64(json.getBytes(StandardCharsets.UTF_8)));
            job.accept(json);
        }
    }

    public void cancel(String taskId) {
        RegisterCenter.getInstance().cancel(taskId);
        synchronized (progresses) {
            progresses.remove(taskId);
        }
    }

    /** A task shown before it runs (waiting) or read back from the history. */
    public void insertProgress(ProgressData data) {
        synchronized (progresses) {
            progresses.put(data.getMemberId(), data);
        }
        EventBusSendMsg.post(data);
    }

    public void onProgress(ProgressData data) {
        if (!RegisterCenter.getInstance().go(data.getMemberId()) && data.getTaskEnum() != TaskEnum.cancel) {
            return;
        }
        synchronized (progresses) {
            progresses.put(data.getMemberId(), data);
        }
        EventBusSendMsg.post(data);
    }

    /** The tasks known in this run, oldest first. */
    public List<ProgressData> getProgresses() {
        synchronized (progresses) {
            return new ArrayList<>(progresses.values());
        }
    }
}
