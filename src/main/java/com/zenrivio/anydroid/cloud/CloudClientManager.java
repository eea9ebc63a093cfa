/*
 * Sends cloud-storage requests from the app to a provider-specific operation object or to the
 * transfer queue. Browsing calls (user, list, search, folder create, metadata, rename, move,
 * delete) ask CloudOperationFactory for an operation keyed by the auth's cloud tag. When the
 * factory returns null they either return without a callback or pass null to the consumer;
 * otherwise they pass the work on to CloudClient. Transfers are turned into Gson JSON, shown
 * through QuickShowProgress, and handed to CenterManager along with the upload or download table
 * and job type. Retry, pause and cancel look up or update rows in those same tables by task id.
 * The last transfer direction is kept for getOp.
 */
package com.zenrivio.anydroid.cloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.center.CloudDownloadJob;
import com.zenrivio.anydroid.center.CloudUploadJob;
import com.zenrivio.anydroid.cmodel.cloud.QueryCloudTransferParam;
import app.session.AppNetwork;
import com.zenrivio.anydroid.daemonservice.QuickShowProgress;
import com.zenrivio.anydroid.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.anydroid.rx.RxJavaUtil;
import com.zenrivio.anydroid.sqlite.CloudDownloadTb;
import com.zenrivio.anydroid.sqlite.CloudUploadTb;
import com.zenrivio.anydroid.sqlite.model.CloudLoadBean;
import com.zenrivio.anydroid.sqlite.model.CloudUploadBean;
import app.util2.Base64Helper;
import com.zenrivio.anydroid.util.FileUtil;
import app.util2.DeviceId;
import com.zenrivio.anydroid.util.StringUtils;
import app.util2.UrlUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudOperationFactory;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudCreate;
import misavik.common.ICloudDelete;
import misavik.common.ICloudFileList;
import misavik.common.ICloudFileMeta;
import misavik.common.ICloudMove;
import misavik.common.ICloudRename;
import misavik.common.ICloudUser;

/**
 * Shared through getInstance, so the URL cache and the current page direction are the same for
 * every caller.
 */
public class CloudClientManager {
    private static final String TAG = CloudClientManager.class.getName();


    /**
     * Private, so instances come only from getInstance.
     */
    private CloudClientManager() {
    }

    /**
     * Volatile, so a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    private static volatile CloudClientManager instance;

    public static CloudClientManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CloudClientManager.class) {
                if (instance == null) {
                    instance = new CloudClientManager();
                }
            }
        }
        return instance;
    }


    /**
     * Maps a file id to the local streaming URL built by getDownloadUrl. Nothing here removes
     * entries, so a file id keeps the URL from its first lookup, including that call's savePath
     * and auth, for the life of the singleton.
     */
    private Map<String, String> fileIdToUrl = new HashMap<>();
    /**
     * Holds the transfer direction last used. The download and upload methods and switchCloudOp
     * set it, and getOp reads it.
     */
    private CloudOp cloudOpPage = CloudOp.download;

    private CloudOperationFactory cloudOperationFactory = new CloudOperationFactory();
    private CloudClient cloudClient = new CloudClient();
    private QuickShowProgress quickShowProgress = new QuickShowProgress();
    private CloudUploadTb cloudUploadTb = new CloudUploadTb();
    private CloudDownloadTb cloudDownloadTb = new CloudDownloadTb();


    public CloudOp getOp() {
        // Any value other than upload or download, including null, is reported as download.
        if (cloudOpPage != CloudOp.upload && cloudOpPage != CloudOp.download) {
            return CloudOp.download;
        }
        return cloudOpPage;
    }

    public void switchCloudOp(CloudOp op) {

        // Null or any other value is ignored, so the page keeps its previous direction.
        if (op == CloudOp.upload || op == CloudOp.download) {
            cloudOpPage = op;
        }
    }


    /**
     * When the factory has no user operation for the tag, the error is tracked and the consumer is
     * never called.
     */
    public void cloudUser(CloudUserAuth cloudUserAuth, IConsumer<CloudUser> consumer) {

        ICloudUser cloudUser = cloudOperationFactory.createCloudUserOp(cloudUserAuth.getCloudTag());
        if (cloudUser == null) {
            TrackCloudAdd.trackError();
            return;
        }
        cloudClient.cloudUser(cloudUser, cloudUserAuth, consumer);
    }

    /**
     * An unsupported tag returns without calling the consumer, so the caller gets no callback at
     * all. searchRoot, searchFolder, getMetaData and rename behave the same way.
     */
    public void list(CloudUserAuth cloudUserAuth, PageQuery pageQuery, IConsumer<List<FileMetaData>> consumer) {

        ICloudFileList cloudFileList = cloudOperationFactory.createCloudFileListOp(cloudUserAuth.getCloudTag());
        if (cloudFileList == null) {
            return;
        }
        cloudClient.pageList(cloudFileList, cloudUserAuth, pageQuery, consumer);
    }

    public void searchRoot(String key, CloudUserAuth cloudUserAuth, IConsumer<FileMetaData> consumer) {
        ICloudFileList cloudFileList = cloudOperationFactory.createCloudFileListOp(cloudUserAuth.getCloudTag());
        if (cloudFileList == null) {
            return;
        }
        // pCloud search treats '+' as a space
        if (cloudUserAuth.getCloudTag().equals("pcloud") && key.contains("+")) {
            // The plus sign is escaped because replaceAll takes a regular expression. For example,
            // "a+b+c" becomes "a b c".
            key = key.replaceAll("\\+", " ");
        }
        cloudClient.searchRoot(key, cloudFileList, cloudUserAuth, consumer);
    }

    public void searchFolder(String key, String folderId, CloudUserAuth cloudUserAuth, IConsumer<FileMetaData> consumer) {
        ICloudFileList cloudFileList = cloudOperationFactory.createCloudFileListOp(cloudUserAuth.getCloudTag());
        if (cloudFileList == null) {
            return;
        }
        cloudClient.searchFolder(key, folderId, cloudFileList, cloudUserAuth, consumer);
    }

    /**
     * Wraps one job in a one-element JSON list and shows its progress entry before delivering it.
     * Any exception from serialization, the progress display or delivery is logged and swallowed,
     * so the caller gets no failure signal. The retry paths reuse this with the job's retry flag
     * set.
     */
    public void download(DownloadJob job) {

        cloudOpPage = CloudOp.download;
        List<String> jsonStr = new ArrayList<>();
        try {
            Gson gson = new Gson();
            jsonStr.add(gson.toJson(job));
            quickShowProgress.showCloudLoad(job);

            CenterManager.getInstance().deliver(
                    new CloudDownloadTb(), jsonStr, new CloudDownloadJob());

        } catch (Exception e) {

            LogMessagerUtil.logERROR(TAG, "enqueue download work ex:" + e.getMessage());
        }
    }

    /**
     * Builds one DownloadJob per selected item inside RxJavaUtil.syncRun, then delivers the whole
     * batch in a single call after the loop. An empty list still leads to a deliver call with an
     * empty JSON list.
     */
    public void download(List<FileMetaViewData> list, CloudUserAuth cloudUserAuth) {

        cloudOpPage = CloudOp.download;
        new RxJavaUtil<>()
                .syncRun("", o -> {
                    {
                        List<String> jsonStr = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            DownloadRequest downloadRequest = new DownloadRequest();
                            FileMetaViewData fileMetaData = list.get(i);
                            downloadRequest.setFileId(fileMetaData.getFileId());
                            CreateAlbum createAlbum = new CreateAlbum();
                            // The save folder comes from CreateAlbum, and the unique file name is
                            // worked out against that folder for each item before anything in the
                            // batch is delivered.
                            String localPath = createAlbum.createDownloader();
                            downloadRequest.setSavePath(FileUtil.comebine(localPath, FileUtil.getUniqueFileName(localPath, fileMetaData.getName())));
                            downloadRequest.setThumb(fileMetaData.getThumbnailUrl());
                            downloadRequest.setFrom("minecloudLoad");
                            downloadRequest.setSize(fileMetaData.getSize());
                            // The task id is stored in both the request and the job. That id is
                            // what cancel, pause and retry later use to find the task and its
                            // table row.
                            downloadRequest.setTaskId(DeviceId.generateFallbackId());
                            DownloadJob downloadJob = new DownloadJob(downloadRequest.getTaskId(), cloudUserAuth, downloadRequest);
                            jsonStr.add(new Gson().toJson(downloadJob));
                            quickShowProgress.showCloudLoad(downloadJob);
                        }
                        CenterManager.getInstance().deliver(new CloudDownloadTb(), jsonStr, new CloudDownloadJob());
                    }
                });


    }

    /**
     * Produces a loopback URL to the app's local server whose q parameter carries the whole job as
     * URL-encoded JSON. A cached URL is returned only when the consumer is non-null. With a null
     * consumer nothing is cached and nothing is returned.
     */
    public void getDownloadUrl(CloudUserAuth cloudUserAuth, String fileId, String savePath, IConsumer<String> consumer) {

        if (fileIdToUrl.get(fileId) != null && consumer != null) {
            consumer.accept(fileIdToUrl.get(fileId));
            return;
        }

        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setFileId(fileId);
        downloadRequest.setSavePath(savePath);
        // Each uncached lookup gets a fresh task id. Later lookups for the same file id reuse the
        // cached URL and its embedded job.
        DownloadJob downloadJob = new DownloadJob(DeviceId.generateFallbackId(), cloudUserAuth, downloadRequest);

        String jsonStr = new Gson().toJson(downloadJob);
        String url = StringUtils.format("http://127.0.0.1:%s/cloudplay?q=%s", AppNetwork.getInstance().getPort(), UrlUtils.encodeUrl(jsonStr));
        if (consumer != null) {
            fileIdToUrl.put(fileId, url);
            consumer.accept(url);

        }

    }

    /**
     * The upload counterpart of download(DownloadJob): it switches the page to upload, shows
     * progress, then delivers a one-element JSON list. Exceptions are logged and not rethrown.
     */
    public void upload(UploadJob job) {

        cloudOpPage = CloudOp.upload;
        try {
            List<String> jsonStr = new ArrayList<>();
            jsonStr.add(new Gson().toJson(job));
            quickShowProgress.showCloudUpload(job);
            CenterManager.getInstance().deliver(
                    new CloudUploadTb(),
                    jsonStr,
                    new CloudUploadJob());
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "enqueue upload work ex:" + e.getMessage());
        }
    }

    /**
     * The whole batch shares one try block inside syncRun. If any step throws, nothing in the
     * batch is delivered, although progress entries for jobs handled earlier in the loop have
     * already been shown.
     */
    public void upload(List<UploadJob> list) {

        cloudOpPage = CloudOp.upload;
        new RxJavaUtil<>()
                .syncRun("", o -> {
                    {

                        try {

                            List<String> jsonStr = new ArrayList<>();
                            Gson gson = new Gson();
                            for (UploadJob job : list) {

                                // Progress is shown before the job is serialized, so every job
                                // reached by the loop appears in the UI.
                                quickShowProgress.showCloudUpload(job);
                                jsonStr.add(gson.toJson(job));

                            }
                            CenterManager.getInstance().deliver(
                                    new CloudUploadTb(),
                                    jsonStr,
                                    new CloudUploadJob());
                        } catch (Exception e) {
                            LogMessagerUtil.logERROR(TAG, "enqueue upload work ex:" + e.getMessage());
                        }

                    }
                });


    }

    /**
     * For an unsupported tag, consumerJson receives null and the per-item consumer is never
     * called. Otherwise CloudClient reports through both consumers.
     */
    public void delete(CloudUserAuth cloudUserAuth, List<FileMetaViewData> list, IConsumer<FileMetaViewData> consumer, IConsumer<DeleteResult> consumerJson) {

        ICloudDelete cloudFileList = cloudOperationFactory.createDeleteOp(cloudUserAuth.getCloudTag());
        if (cloudFileList == null) {
            consumerJson.accept(null);
            return;
        }
        cloudClient.delete(cloudFileList, cloudUserAuth, list, consumer, consumerJson);

    }


    /**
     * A null passed to the consumer tells the caller the tag has no folder-create operation.
     */
    public void create(CloudUserAuth cloudUserAuth, String name, String parentId, IConsumer<FileMetaViewData> consumer) {

        ICloudCreate iCloudCreate = cloudOperationFactory.createCreateFolderOp(cloudUserAuth.getCloudTag());
        if (iCloudCreate == null) {
            consumer.accept(null);
            return;
        }
        cloudClient.createFolder(iCloudCreate, cloudUserAuth, parentId, name, consumer);

    }


    public void getMetaData(CloudUserAuth cloudUserAuth, String parentId, String path, IConsumer<FileMetaData> consumer) {

        ICloudFileMeta iCloudFileMeta = cloudOperationFactory.createFileMetaDataOp(cloudUserAuth.getCloudTag());
        if (iCloudFileMeta == null) {
            return;
        }
        cloudClient.getMetaData(iCloudFileMeta, cloudUserAuth, parentId, path, consumer);

    }


    public void rename(CloudUserAuth cloudUserAuth, FileMetaViewData fileMetaData, String name, IConsumer<FileMetaViewData> consumer) {

        ICloudRename iCloudRename = cloudOperationFactory.createRenameOp(cloudUserAuth.getCloudTag());
        if (iCloudRename == null) {
            return;
        }
        cloudClient.rename(iCloudRename, cloudUserAuth, fileMetaData, name, consumer);

    }


    public void share(CloudUserAuth cloudUserAuth, String fileId, IConsumer<String> consumer) {

    }

    /**
     * As with create and delete, an unsupported tag is reported by passing null to the consumer.
     */
    public void move(CloudUserAuth auth, List<FileMetaViewData> selectList, String folderId, IConsumer<MoveResult> consumer) {
        ICloudMove iCloudMove = cloudOperationFactory.createMoveOp(auth.getCloudTag());
        if (iCloudMove == null) {
            consumer.accept(null);
            return;
        }
        cloudClient.move(iCloudMove, auth, selectList, folderId, consumer);

    }

    /**
     * Stops the task in CenterManager first and then deletes that task's row from the table for
     * the given direction. Afterwards retry finds no row and returns without resubmitting. op must
     * be non-null, because a switch on a null enum throws NullPointerException.
     */
    public void cancel(CloudOp op, String taskId) {

        CenterManager.getInstance().cancel(taskId);

        switch (op) {

            case upload: {

                cloudUploadTb.delete(null, taskId);
            }
            break;
            case download: {
                cloudDownloadTb.delete(null, taskId);

            }
            break;
        }

    }

    /**
     * taskids may be null, in which case nothing is cancelled in CenterManager. The table deletion
     * is not limited to taskids, because the delete call receives null instead of an id.
     */
    public void cancelAll(CloudOp op, Collection<String> taskids) {

        if (taskids != null) {

            for (String id : taskids) {
                CenterManager.getInstance().cancel(id);
            }
        }
        switch (op) {
            case upload: {

                cloudUploadTb.delete(null, null);
            }
            break;
            case download: {
                cloudDownloadTb.delete(null, null);

            }
            break;
        }

    }


    /**
     * The result is loaded into CenterManager and passed to the consumer. A null consumer or a
     * null list skips both.
     */
    public void loadHistory(String start, String count, CloudOp op, IConsumer<List<ProgressData>> consumer) {


        // start and count are strings and are passed unchanged to the table query.
        QueryCloudTransferParam queryCloudTransferParam = new QueryCloudTransferParam();
        queryCloudTransferParam.setStart(start);
        queryCloudTransferParam.setCount(count);
        queryCloudTransferParam.setCloudOp(op);
        // The first lambda does the table read through list. Its result arrives as o in the second
        // lambda, which is why o is cast back to the list type.
        new RxJavaUtil<>().syncRun(queryCloudTransferParam
                , o -> {

                    return list(queryCloudTransferParam);
                }, o -> {

                    if (o != null && consumer != null) {

                        intoCenter((List<ProgressData>) o);
                        consumer.accept((List<ProgressData>) o);
                    }

                });


    }


    /**
     * Chooses the history reader by direction. It returns null when that reader returns null. A
     * null op throws in the switch.
     */
    private List<ProgressData> list(QueryCloudTransferParam queryCloudTransferParam) {

        CloudTransferHistory cloudTransferHistory = new CloudTransferHistory();
        List<ProgressData> list = null;

        switch (queryCloudTransferParam.getCloudOp()) {

            case upload: {


                list = cloudTransferHistory.readUpload(queryCloudTransferParam.getStart(), queryCloudTransferParam.getCount(), cloudUploadTb);
            }
            break;
            case download: {
                list = cloudTransferHistory.readDownload(queryCloudTransferParam.getStart(), queryCloudTransferParam.getCount(), cloudDownloadTb);

            }
            break;
        }
        return list;
    }


    /**
     * Inserts each history entry into CenterManager so the entries are registered there before the
     * consumer receives the list.
     */
    private void intoCenter(List<ProgressData> list) {

        if (list == null) {

            return;
        }

        for (ProgressData data : list) {

            CenterManager.getInstance().insertProgress(data);
        }

    }

    /**
     * Only the map's keys are used; its values are ignored. Every stored row is scanned through
     * the queryAll callback. Null rows and rows whose task id is not a key are skipped. Each match
     * is flagged as a retry and resubmitted through the single-job upload or download method, so
     * each match is delivered on its own.
     */
    public void retryAll(CloudOp op, Map<String, Integer> taskids) {

        Gson gson = new Gson();
        switch (op) {

            case upload: {
                cloudUploadTb.queryAll(null, null, false, o -> {
                    if (o == null) {
                        return;
                    }
                    if (!taskids.containsKey(o.getTaskId())) {
                        return;
                    }

                    // The row's data column holds the job as Base64-encoded JSON, which is decoded
                    // back into the job type before resubmission.
                    UploadJob uploadJob = gson
                            .fromJson(Base64Helper.decodeBase64(o.getData()), new TypeToken<UploadJob>() {
                            }.getType());
                    uploadJob.setRetry(true);
                    upload(uploadJob);
                });

            }
            break;

            case download: {

                cloudDownloadTb.queryAll(null, null, false, o -> {
                    if (o == null) {
                        return;
                    }
                    if (!taskids.containsKey(o.getTaskId())) {
                        return;
                    }

                    DownloadJob uploadJob = gson
                            .fromJson(Base64Helper.decodeBase64(o.getData()), new TypeToken<DownloadJob>() {
                            }.getType());
                    uploadJob.setRetry(true);
                    download(uploadJob);
                });

            }

            break;
        }
    }


    /**
     * When no row exists for taskId, the upload branch logs an error and the download branch
     * returns silently. In both branches nothing is resubmitted.
     */
    public void retry(CloudOp op, String taskId) {

        Gson gson = new Gson();
        switch (op) {

            case upload: {
                CloudUploadBean cloudUploadBean = cloudUploadTb.query(null, taskId);
                if (cloudUploadBean == null) {
                    LogMessagerUtil.logERROR(TAG, "CloudUploadBean query is null");
                    return;
                }

                UploadJob uploadJob = gson
                        .fromJson(Base64Helper.decodeBase64(cloudUploadBean.getData()), new com.google.gson.reflect.TypeToken<UploadJob>() {
                        }.getType());
                uploadJob.setRetry(true);
                upload(uploadJob);
            }
            break;
            case download: {

                CloudLoadBean cloudDownloadBean = cloudDownloadTb.query(null, taskId);
                if (cloudDownloadBean == null) {
                    return;
                }

                DownloadJob downloadJob = gson.
                        fromJson(Base64Helper.decodeBase64(cloudDownloadBean.getData()), new com.google.gson.reflect.TypeToken<DownloadJob>() {
                        }.getType());
                downloadJob.setRetry(true);
                download(downloadJob);
            }
            break;
        }
    }

    /**
     * Stops the live task, then sets its stored state to 2, which is paused in the state codes.
     * The row's job data stays, so retry can resubmit it later.
     */
    public void pause(CloudOp op, String taskId) {

        CenterManager.getInstance().cancel(taskId);


        switch (op) {

            case upload: {

                cloudUploadTb.update(null, null, taskId, String.valueOf(2));
            }
            break;
            case download: {

                cloudDownloadTb.update(null, null, taskId, String.valueOf(2));
            }
            break;
        }

    }

    /**
     * Cancels each listed id in CenterManager. The two table updates that follow carry no ids, so
     * they are not restricted to the map's keys. The map's values are never read.
     */
    public void pauseAll(CloudOp op, Map<String, Integer> taskids) {

        for (String id : taskids.keySet()) {


            CenterManager.getInstance().cancel(id);
        }

        switch (op) {
            case upload: {

                /*
                 * state codes: 0 waiting, 1 running, 2 paused
                 */
                cloudUploadTb.update(
                        "state",
                        "state",
                        String.valueOf(1),
                        String.valueOf(2));

                cloudUploadTb.update(
                        "state",
                        "state",
                        String.valueOf(0),
                        String.valueOf(2));
            }
            break;
            case download: {


                cloudDownloadTb.update(
                        "state",
                        "state",
                        String.valueOf(1),
                        String.valueOf(2));

                cloudDownloadTb.update(
                        "state",
                        "state",
                        String.valueOf(0),
                        String.valueOf(2));

            }
            break;
        }

    }
}
