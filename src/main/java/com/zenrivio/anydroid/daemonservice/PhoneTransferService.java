/*
 * Downloads files offered by a peer device. Each file goes through the JobIntentService work queue
 * and then runs on one of two thread pools. enqueueDownloads turns a TransferAsk JSON into one
 * work item per file. submitDownload, also used by retryTransfer, queues resumable priority items
 * and uses runningTasks to skip a memberId that is already pending. onHandleWork unpacks each
 * intent and hands it to a five-thread priority pool or a three-thread normal pool. The pool
 * builds the HTTP request, with a Range header when resuming, and passes every progress update to
 * TransferProgressManager. A job's runningTasks entry is removed when its download call returns or
 * throws.
 */
package com.zenrivio.anydroid.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.daemonservice.base.BaseJobIntentService;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import app.session.AppNetwork;

import download.HttpDownloader;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;

import model.TransferRecord;

import app.util2.JsonUtils;
import app.util2.UrlUtils;

import log.Logger;


import app.progress.TransferProgressManager;

public class PhoneTransferService extends BaseJobIntentService {
    private static final String TAG = PhoneTransferService.class.getName();
    /**
     * Holds the memberIds of jobs queued by submitDownload. It is synchronized because both
     * callers' threads and pool threads touch it.
     */
    private static Map<String, TaskEnum> runningTasks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Both pools are created lazily in onHandleWork and are static, so every instance of the
     * service shares them.
     */
    private static ScheduledExecutorService priorityExecutor = null;
    private static ScheduledExecutorService normalExecutor = null;


    public static void enqueueDownloads(String json) {
        TransferAsk transferAsk = JsonUtils.fromJson(json, TransferAsk.class);
        for (DownloadData downloadData : transferAsk.getDownloadDatas()) {
            Intent intent = new Intent();
            intent.putExtra("phone_download_work", JsonUtils.toJson(downloadData));
            intent.putExtra("ip", transferAsk.getWifiConnectionData().getIp());
            intent.putExtra("deviceId", transferAsk.getWifiConnectionData().getDeviceId());
            intent.putExtra("groupId", transferAsk.getGroupId());
            intent.putExtra("taskCategory", transferAsk.getFileType());
            // All items use job id 10115. They carry neither the resume nor the priority flag, so
            // they go to the normal pool with no Range header.
            enqueueWork(MainApplication.getAppContext(), PhoneTransferService.class, 10115, intent);
        }
    }

    public static void submitDownload(String ip, String deviceId, String groupId, String fileType, DownloadData downloadData) {
        // A memberId already in the map is dropped, so the same file cannot be queued twice while
        // it is pending or downloading.
        if (runningTasks.containsKey(downloadData.getMemberId())) {
            Logger.d(TAG, "Task is  running:" + downloadData.getMemberId());
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("phone_download_work", JsonUtils.toJson(downloadData));
        intent.putExtra("ip", ip);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("taskCategory", fileType);
        intent.putExtra("continueDownload", true);
        intent.putExtra("priority", true);
        Context app = MainApplication.getAppContext();
        // Marked before queuing; runPriorityDownload removes the entry in its finally block.
        runningTasks.put(downloadData.getMemberId(), TaskEnum.running);
        enqueueWork(app, PhoneTransferService.class, 10115, intent);
    }

    private void downloadFile(String ip, String deviceId, String groupId, String fileType, DownloadData downloadData, boolean continueDownload) {
        startDownloadTask(ip, deviceId, groupId, downloadData, continueDownload);
    }


    private void startDownloadTask(String ip, String deviceId, String groupId, DownloadData downloadData, boolean continueDownload) {
        Map<String, String> paramsString = new HashMap<>();
        long size = downloadData.getSize();
        // Sizes of zero or below are not sent as a parameter.
        if (size > 0) {
            paramsString.put("size", String.valueOf(size));
        }
        String savePath = downloadData.getSavePath();
        paramsString.put("savePath", savePath);
        paramsString.put("remote_deviceId", deviceId);
        paramsString.put("filename", downloadData.getName());
        Map<String, String> headers = new HashMap<>();

        if (continueDownload) {
            long offset = 0;
            File file = new File(savePath);
            if (file.exists()) {
                offset = file.length();
            }

            // A local file at least as long as the expected size counts as finished: a succeed
            // progress is reported and no request is made. E.g. with size 1000, a 1000-byte file
            // is skipped, while a 400-byte file sends Range bytes=400-999 and offset 400. With
            // size 0, a missing or empty file also lands here.
            if (offset >= downloadData.getSize()) {
                ProgressData process = new ProgressData();
                process.setPath(downloadData.getPath());
                process.setFileName(downloadData.getName());
                process.setMemberId(downloadData.getMemberId());
                process.setContentLength(downloadData.getSize());
                process.setTaskEnum(TaskEnum.succeed);
                process.setType(ProgressDataType.receive);
                // Replaces the remote path set above with the local save path.
                process.setPath(savePath);
                process.setDeviceId(deviceId);
                process.setGroupId(groupId);
                TransferProgressManager.getInstance().submitProgress(process);
                return;
            }
            headers.put("Range", "bytes=" + offset + "-" + (downloadData.getSize() - 1));
            paramsString.put("offset", "" + offset);
        }

        // The deviceId header carries this app's own service identifier, while the remote_deviceId
        // parameter carries the peer's id.
        headers.put("deviceId", AppNetwork.getInstance().getServiceIdentifier());
        headers.put("groupId", groupId);


        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setId(downloadData.getMemberId());
        // The URL is built from the peer's ip and the relative url in the download data.
        String url = UrlUtils.buildUrl(ip, downloadData.getUrl(), false);
        httpRequestData.setUrl(url);
        httpRequestData.setParamsBody(paramsString);
        httpRequestData.setHeaders(headers);

        HttpDownloader.getInstance().download(httpRequestData, resultData -> {
            onDownloadProgress(downloadData, resultData);
        });
    }

    private static void onDownloadProgress(DownloadData downloadData, ProgressData progressData) {
        // Only successful apk downloads are tagged with category "apk"; all other progress is
        // passed on unchanged.
        if (progressData.getTaskEnum() == TaskEnum.succeed && "apk".equals(downloadData.getFileType())) {
            progressData.setCategory("apk");
        }
        TransferProgressManager.getInstance().submitProgress(progressData);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        String jsonString = intent.getStringExtra("phone_download_work");
        DownloadData downloadData = JsonUtils.fromJson(jsonString, DownloadData.class);
        String ip = intent.getStringExtra("ip");
        String deviceId = intent.getStringExtra("deviceId");
        String groupId = intent.getStringExtra("groupId");
        String taskCategory = intent.getStringExtra("taskCategory");
        // Both flags default to false, so items from enqueueDownloads take the normal pool without
        // resuming.
        boolean continueDownload = intent.getBooleanExtra("continueDownload", false);
        boolean priority = intent.getBooleanExtra("priority", false);
        // Handing the job to a pool lets onHandleWork return at once, so up to five priority and
        // three normal downloads can run at the same time.
        if (priority) {
            if (priorityExecutor == null) {
                priorityExecutor = Executors.newScheduledThreadPool(5);

            }
            priorityExecutor.execute(() -> {
                runPriorityDownload(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
            });
        } else {
            if (normalExecutor == null) {
                normalExecutor = Executors.newScheduledThreadPool(3);

            }
            normalExecutor.execute(() -> {
                runNormalDownload(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
            });
        }


    }


    /**
     * Exceptions are not caught here; only the runningTasks entry is cleared in finally.
     */
    private void runPriorityDownload(String ip, String deviceId, String groupId, String taskCategory, DownloadData downloadData, boolean continueDownload) {
        try {
            downloadFile(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
        } finally {
            runningTasks.remove(downloadData.getMemberId());
        }
    }

    private void runNormalDownload(String ip, String deviceId, String groupId, String taskCategory, DownloadData downloadData, boolean continueDownload) {
        try {
            downloadFile(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
        } catch (Exception e) {
            // Failures are only logged, and the map entry is still cleared so the file can be
            // retried.
            Logger.d(TAG, "Download failed:" + downloadData.getMemberId() + " " + e);
        } finally {
            runningTasks.remove(downloadData.getMemberId());

        }
    }

    /**
     * Returns -1 when no ip is known, even after looking up the peer's Wi-Fi data by deviceId.
     * Returns -2 when no matching history record is found, and 0 otherwise. With a memberId it
     * retries that one record; without one it resubmits every record in the group whose state is
     * 3.
     */
    public static int retryTransfer(TransferRetryData transferRetryData) {

        String ip = transferRetryData.getIp();
        String deviceId = transferRetryData.getDeviceId();
        if (TextUtils.isEmpty(ip)) {
            WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(deviceId);
            if (wifiConnectionData != null) {
                ip = wifiConnectionData.getIp();
            }
        }

        if (TextUtils.isEmpty(ip)) {
            return -1;
        }

        String memberId = transferRetryData.getMemberId();

        if (!TextUtils.isEmpty(memberId)) {
            TransferRecord record = DatabaseGateway.getInstance().queryOne(new TransferHistoryDao(), "memberId", memberId);
            if (record == null) {
                return -2;
            }
            // TransferProgressManager is told of the retry by group and member before the download
            // is queued again.
            TransferProgressManager.getInstance().retryFailed(record.getGroupId(), record.getMemberId());
            submitDownloadRecord(ip, deviceId, memberId, transferRetryData.getTaskCategory(), record);

        } else {
            List<TransferRecord> records = DatabaseGateway.getInstance().query(new TransferHistoryDao(), null, null, "groupId", transferRetryData.getGroupId());
            boolean find = false;
            if (records != null) {
                for (TransferRecord item : records) {
                    int state = item.getState();
                    // Only records with state 3 are resubmitted; if none match, the method returns
                    // -2.
                    if (state == 3) {
                        find = true;
                        submitDownloadRecord(ip, deviceId, item.getMemberId(), transferRetryData.getTaskCategory(), item);
                    }
                }
            }
            if (!find) {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Rebuilds a DownloadData from the stored record. The record's path becomes the save path, and
     * submitDownload sets the resume flag, so the download continues into the existing file.
     */
    private static void submitDownloadRecord(String ip, String deviceId, String memberId, String taskCategory, TransferRecord record) {
        DownloadData downloadData = new DownloadData();
        downloadData.setSavePath(record.getPath());
        downloadData.setThumbnail(record.getThumbnail());
        downloadData.setSize(record.getSize());
        downloadData.setUrl(record.getUrl());
        downloadData.setName(record.getName());
        downloadData.setMemberId(memberId);
        submitDownload(ip, deviceId, record.getGroupId(), taskCategory, downloadData);
    }

}
