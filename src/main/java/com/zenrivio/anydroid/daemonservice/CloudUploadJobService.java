/*
 * Runs cloud upload jobs in the background. enqueueWork wraps a JSON job in an intent, and
 * onHandleWork passes it to a shared pool of three threads. upload parses the job with Gson, drops
 * it if RegisterCenter rejects its task id, builds an upload operation for the job's cloud tag and
 * lets CloudClient run it. Progress updates go to CenterManager and set the row status on success
 * or failure. After the call returns, a successful response that carries file metadata is
 * announced as a finished item.
 */
package com.zenrivio.anydroid.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.cloud.CloudClient;
import com.zenrivio.anydroid.cloud.UploadJob;
import com.zenrivio.anydroid.daemonservice.base.BaseJobIntentService;
import com.zenrivio.anydroid.eventbus.CloudResultOp;
import com.zenrivio.anydroid.eventbus.CloudUploadItemFinished;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.sqlite.CloudUploadTb;
import app.transfer.db.DatabaseGateway;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import misavik.basicmodel.CloudOperationFactory;
import misavik.basicmodel.CloudRespData;
import misavik.common.IUpload;

public class CloudUploadJobService extends BaseJobIntentService {
    private CloudClient cloudClient;
    private CloudOperationFactory cloudOperationFactory;
    /**
     * Distinct from the download service's 10112.
     */
    final static int JOB_ID = 10113;

    public CloudUploadJobService() {
        cloudClient = new CloudClient();
        cloudOperationFactory = new CloudOperationFactory();
    }

    public static void enqueueWork(String content) {
        Context context = MainApplication.getContext();
        Intent intent = new Intent();
        intent.putExtra("upload_work", content);
        // The job travels as a JSON string under the extra key upload_work.
        enqueueWork(context, CloudUploadJobService.class, JOB_ID,
                intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null)
            return;

        String content = intent.getStringExtra("upload_work");
        if (TextUtils.isEmpty(content))
            return;
        if (executorService == null) {
            executorService = Executors.newScheduledThreadPool(3);
        }
        executorService.execute(() -> upload(content));
    }

    private static ScheduledExecutorService executorService;

    private void upload(String content) {
        UploadJob job = new Gson().fromJson(content, new TypeToken<UploadJob>() {
        }.getType());

        // A task that RegisterCenter rejects by id is dropped without any progress report.
        if (!RegisterCenter.getInstance().go(job.getTaskId()))
            return;

        IUpload uploadOp = cloudOperationFactory.createUploadOp(job.getCloudUserAuth().getCloudTag());

        // The callback receives each progress update, and the returned response is checked below
        // for the new file's metadata. Here progress goes to CenterManager before the row status
        // is written, the reverse of the download service.
        CloudRespData download = cloudClient.upload(uploadOp, job.getCloudUserAuth(), job.getUploadRequest(), data -> {
            CenterManager.getInstance().onProgress(data);

            if (data.getTaskEnum() == TaskEnum.succeed) {
                // Status 5 on success and 3 on failure, the same codes the download service writes
                // to its own table; the posted CloudResultOp is one reused instance.
                DatabaseGateway.getInstance().update(new CloudUploadTb(), null, null, data.getMemberId(), String.valueOf(5));
                if (cloudResultOp == null) {
                    cloudResultOp = new CloudResultOp();
                }
                EventBusSendMsg.post(cloudResultOp);
            }

            if (data.getTaskEnum() == TaskEnum.failed) {
                DatabaseGateway.getInstance().update(new CloudUploadTb(), null, null, data.getMemberId(), String.valueOf(3));
            }

        });
        // A successful response with the new file's metadata counts as a finished item. Listeners
        // get the cloud tag, the target folder id and the new file id.
        if (download != null && download.isSuccess() && download.getFileMetaData() != null) {
            CloudUploadItemFinished cloudUploadItemFinished = new CloudUploadItemFinished();
            cloudUploadItemFinished.setCloudTag(job.getCloudUserAuth().getCloudTag());
            cloudUploadItemFinished.setParentId(job.getUploadRequest().getTarget());
            cloudUploadItemFinished.setFileId(download.getFileMetaData().getFileId());
            EventBusSendMsg.post(cloudUploadItemFinished);
        }
    }

    private CloudResultOp cloudResultOp;
}
