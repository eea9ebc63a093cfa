/*
 * Runs cloud download jobs in the background. enqueueWork wraps a JSON job in an intent, and
 * onHandleWork passes it to a shared thread pool so the job handler returns at once. load parses
 * the job, drops it if RegisterCenter rejects its task id, builds a download operation for the
 * job's cloud tag and lets CloudClient run it. Each progress update from the callback updates the
 * matching database row on success or failure and is then forwarded, tagged with the job's origin,
 * to CenterManager.
 */
package com.zenrivio.anydroid.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.cloud.CloudClient;
import com.zenrivio.anydroid.cloud.DownloadJob;
import com.zenrivio.anydroid.daemonservice.base.BaseJobIntentService;
import com.zenrivio.anydroid.eventbus.CloudResultOp;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.file.SyncFile;
import com.zenrivio.anydroid.sqlite.CloudDownloadTb;
import app.transfer.db.DatabaseGateway;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import misavik.basicmodel.CloudOperationFactory;
import misavik.common.IDownload;

public class CloudLoadJobService extends BaseJobIntentService {
    private CloudClient cloudClient;
    private CloudOperationFactory cloudOperationFactory;
    /**
     * Job ids must differ between JobIntentService classes; the upload service uses 10113.
     */
    final static int JOB_ID = 10112;

    public CloudLoadJobService() {
        cloudClient = new CloudClient();
        cloudOperationFactory = new CloudOperationFactory();
    }

    /**
     * The job travels as a JSON string under the extra key download_work, which onHandleWork reads
     * back.
     */
    public static void enqueueWork(String content) {
        Context context = MainApplication.getContext();
        Intent intent = new Intent();
        intent.putExtra("download_work", content);
        enqueueWork(context, CloudLoadJobService.class, JOB_ID,
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null)
            return;

        String content = intent.getStringExtra("download_work");
        if (TextUtils.isEmpty(content))
            return;

        // One pool of three threads, shared by all instances through the static field, runs the
        // downloads.
        if (executorService == null) {
            executorService = Executors.newScheduledThreadPool(3);
        }
        executorService.execute(() -> load(content));
    }

    private static ScheduledExecutorService executorService;

    private void load(String content) {
        DownloadJob job = FastTransJson.fromToJson(content, DownloadJob.class);
        // A task that RegisterCenter rejects by id is dropped without any progress report.
        if (!RegisterCenter.getInstance().go(job.getTaskId()))
            return;


        IDownload downloadOp = cloudOperationFactory.createDownloadOp(job.getCloudUserAuth().getCloudTag());
        // from (possibly empty, as in a desktop's job) is copied into every progress update below.
        String from = job.getDownloadRequest().getFrom();

        cloudClient.download(downloadOp, job.getCloudUserAuth(), job.getDownloadRequest(), data -> {
            if (data.getTaskEnum() == TaskEnum.succeed) {
                //云下载全部完成后将文件传给手机写权限路径
                new SyncFile().syncToDevice(data.getPath());
                // On success the file is first synced to a device path, then the row is marked
                // with status 5 and a reused CloudResultOp event is posted.
                DatabaseGateway.getInstance().update(new CloudDownloadTb(), null, null, data.getMemberId(), String.valueOf(5));
                if (cloudResultOp == null) {
                    cloudResultOp = new CloudResultOp();
                }
                EventBusSendMsg.post(cloudResultOp);
            }

            if (data.getTaskEnum() == TaskEnum.failed) {
                // A failed download marks its row with status 3.
                DatabaseGateway.getInstance().update(new CloudDownloadTb(), null, null, data.getMemberId(), String.valueOf(3));
            }

            data.setFrom(from);
            CenterManager.getInstance().onProgress(data);
        });
    }

    private CloudResultOp cloudResultOp;
}
