package com.zenrivio.anydroid.cloud;

import com.zenrivio.lambdainterfacelib.IConsumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.DeviceId;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;

/**
 * Holds the phone files picked for an upload under a task id until the target folder is chosen;
 * uploadExcute then queues one UploadJob per file.
 */
public class CloudUploadTaskChache {
    private static volatile CloudUploadTaskChache instance;
    private final Map<String, List<String>> tasks = new HashMap<>();

    private CloudUploadTaskChache() {
    }

    public static CloudUploadTaskChache getInstance() {
        if (instance == null) {
            synchronized (CloudUploadTaskChache.class) {
                if (instance == null) {
                    instance = new CloudUploadTaskChache();
                }
            }
        }
        return instance;
    }

    /** Keeps the files; consumer, when given, gets their count. */
    public synchronized void dispather(String taskId, List<String> localPaths, IConsumer<Integer> consumer) {
        tasks.put(taskId, new ArrayList<>(localPaths));
        if (consumer != null) {
            consumer.accept(localPaths.size());
        }
    }

    public synchronized int getSendCount(String taskId) {
        List<String> paths = tasks.get(taskId);
        return paths == null ? 0 : paths.size();
    }

    /** Uploads the task's files into parentId ("/" is the root); the task is then forgotten. */
    public void uploadExcute(String taskId, String parentId, CloudUserAuth auth) {
        List<String> paths;
        synchronized (this) {
            paths = tasks.remove(taskId);
        }
        if (paths == null) {
            return;
        }
        List<UploadJob> jobs = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            UploadRequest request = new UploadRequest();
            request.setSource(path);
            request.setName(file.getName());
            request.setSize(file.length());
            request.setTarget(parentId);
            request.setCloudType(auth.getCloudTag());
            request.setTaskId(DeviceId.generateFallbackId());
            jobs.add(new UploadJob(request.getTaskId(), auth, request));
        }
        CloudClientManager.getInstance().upload(jobs);
    }
}
