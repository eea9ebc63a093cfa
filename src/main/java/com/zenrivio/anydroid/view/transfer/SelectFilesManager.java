package com.zenrivio.anydroid.view.transfer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.cloud.CloudUploadTaskChache;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.view.cloud.CloudUploadTargetActivity;
import com.zenrivio.anydroid.view.connect.OnlineDevicesActivity;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apps.AppFileInfo;
import app.connect.TransferRecordSaver;
import app.connect.TransferRequestSender;
import app.progress.TransferProgressManager;
import app.session.PendingRequests;
import app.util2.DeviceId;
import app.util2.UrlUtils;
import data.TransferItem;
import log.Logger;
import misavik.basicmodel.CloudUser;
import rx.RxHelper;

/**
 * Where a finished selection goes. The pickers save their lists under their kind
 * (TransferBaseActivity.finishSelection); the category screen hands them here. In send mode they
 * become one group sent to the chosen phone, which downloads the files from this phone's server;
 * in upload mode they are queued for the cloud drive.
 */
public class SelectFilesManager {
    private static final String TAG = SelectFilesManager.class.getName();
    /** The kinds the pickers save their lists under. */
    private static final String[] KINDS = {"other", "image", "video", "audio", "apk", "contact", "album"};
    private static volatile SelectFilesManager instance;

    private SelectType selectType = SelectType.send;
    private String deviceId;
    private CloudUser cloudUser;
    /** Shared files waiting for a phone to be picked, by task id. */
    private final Map<String, List<String>> pendingShares = new HashMap<>();

    private SelectFilesManager() {
    }

    public static SelectFilesManager getInstance() {
        if (instance == null) {
            synchronized (SelectFilesManager.class) {
                if (instance == null) {
                    instance = new SelectFilesManager();
                }
            }
        }
        return instance;
    }

    /** The next selection is sent to this phone. */
    public void sendPrepare(String deviceId) {
        this.selectType = SelectType.send;
        this.deviceId = deviceId;
    }

    /**
     * The next selection is uploaded to this drive. parentId is the folder the drive screen shows;
     * the folder to upload into is then picked on CloudUploadTargetActivity.
     */
    public void uploadCloudPrepare(CloudUser cloudUser, String parentId) {
        this.selectType = SelectType.upload;
        this.cloudUser = cloudUser;
    }

    /**
     * Takes what the pickers saved and passes it on: upload mode queues the files and opens the
     * drive's folder picker; send mode sends each kind as one group in the background.
     */
    public void selectFinished(Activity activity) {
        for (String kind : KINDS) {
            List<String> list = PendingRequests.getInstance().take(kind);
            if (list == null || list.isEmpty()) {
                continue;
            }
            if (selectType == SelectType.upload) {
                List<String> paths = new ArrayList<>();
                for (DownloadData data : buildMessage(null, kind, list).getDownloadDatas()) {
                    if (data.getPath() != null) {
                        paths.add(data.getPath());
                    }
                }
                if (paths.isEmpty()) {
                    continue;
                }
                String taskId = DeviceId.generateFallbackId();
                CloudUploadTaskChache.getInstance().dispather(taskId, paths, null);
                Intent intent = new Intent(activity, CloudUploadTargetActivity.class);
                intent.putExtra("cloudUser", FastTransJson.toJson(cloudUser));
                intent.putExtra("taskId", taskId);
                activity.startActivity(intent);
            } else {
                send(deviceId, kind, list);
            }
        }
    }

    /**
     * Files shared from another app (saved under taskId by ThirdSharingActivity): sent to the
     * current phone, or kept until one is picked in OnlineDevicesActivity.
     */
    public void sendShared(Activity activity, String taskId) {
        List<String> list = PendingRequests.getInstance().take(taskId);
        if (list == null || list.isEmpty()) {
            return;
        }
        WifiConnectionData device = ConnectionDeviceManager.getInstance().getCurrentWifiData();
        if (device != null) {
            send(device.getDeviceId(), sharedKind(list), list);
            activity.startActivity(new Intent(activity, PhoneTransferGroupActivity.class));
        } else {
            synchronized (pendingShares) {
                pendingShares.put(taskId, list);
            }
            Intent intent = new Intent(activity, OnlineDevicesActivity.class);
            intent.putExtra("groupId", taskId);
            activity.startActivity(intent);
        }
    }

    /** A phone was picked for groupId: its shared files, if any wait, are sent to it. */
    public void sendPending(String groupId, String deviceId) {
        List<String> list;
        synchronized (pendingShares) {
            list = pendingShares.remove(groupId);
        }
        if (list != null) {
            send(deviceId, sharedKind(list), list);
        }
    }

    private static String sharedKind(List<String> list) {
        if (list.get(0).startsWith("{")) {
            return "apk";
        }
        return FileClassification.getInstance().getFileTypeFromUrl(list.get(0));
    }

    /**
     * In the background: the group shows at once, its rows are saved, then the other phone is
     * asked. A failed ask marks the group failed.
     */
    private void send(String deviceId, String kind, List<String> list) {
        new RxHelper<String, String>().subscribeConsumer("", o -> {
            TranferSelectFinishedEventMessage msg = buildMessage(deviceId, kind, list);
            if (msg.getTotalCount() == 0) {
                return;
            }
            TransferProgressManager.getInstance().addSendGroup(msg);
            WifiConnectionData device = ConnectionDeviceManager.getInstance().getSendWifiData(deviceId);
            TransferRecordSaver saver = new TransferRecordSaver();
            if (device != null) {
                saver.saveDevice(device);
                saver.saveTransferRecord(ProgressDataType.send, msg.getGroupId(), msg.getTotalCount(), msg.getTotalSize(), msg.getFileType(), device);
            }
            saver.saveDownloads(ProgressDataType.send, msg.getFileType(), msg.getGroupId(), msg.getDownloadDatas());
            int code = new TransferRequestSender().sendTransferAsk(msg);
            if (code != 200) {
                Logger.e(TAG, "transfer ask failed: " + code);
                TransferProgressManager.getInstance().updateTaskState(msg.getGroupId(), 3);
            }
        });
    }

    /**
     * One group from a picker's list: paths become files served by this phone's server
     * ("&lt;path&gt;?category=download"), an apk entry is {name, path} JSON, a contact entry is
     * the JSON of the chosen contacts (one member each, the contact in url), an album entry
     * names the album whose photos are sent. Missing files are left out.
     */
    public TranferSelectFinishedEventMessage buildMessage(String deviceId, String kind, List<String> list) {
        String fileType = kind;
        List<DownloadData> datas = new ArrayList<>();
        long totalSize = 0;
        String groupId = DeviceId.generateFallbackId();
        int member = 0;
        if ("contact".equals(kind)) {
            for (String json : list) {
                List<ContactBean> contacts = new Gson().fromJson(json, new TypeToken<List<ContactBean>>() {
                }.getType());
                if (contacts == null) continue;
                for (ContactBean contact : contacts) {
                    DownloadData data = new DownloadData();
                    data.setMemberId(groupId + "_" + (member++));
                    data.setFileType(kind);
                    data.setUrl(new Gson().toJson(contact));
                    if (contact.getDisplayname() != null) {
                        data.setName(contact.getDisplayname().getValue());
                    }
                    datas.add(data);
                }
            }
        } else {
            List<String> paths = new ArrayList<>();
            for (String entry : list) {
                if ("album".equals(kind)) {
                    paths.addAll(albumPhotos(entry));
                } else {
                    paths.add(entry);
                }
            }
            if ("album".equals(kind)) {
                fileType = "image";
            }
            for (String entry : paths) {
                String name = null;
                if (entry.startsWith("{")) {
                    AppFileInfo app = new Gson().fromJson(entry, AppFileInfo.class);
                    name = app.getName();
                    entry = app.getPath();
                }
                String path = localPath(entry);
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                DownloadData data = new DownloadData();
                data.setMemberId(groupId + "_" + (member++));
                data.setFileType(fileType);
                data.setName(TextUtils.isEmpty(name) ? file.getName() : name);
                data.setSize(file.length());
                data.setPath(path);
                data.setUrl(UrlUtils.encodeUrl(path) + "?category=download");
                totalSize += file.length();
                datas.add(data);
            }
        }
        TranferSelectFinishedEventMessage msg = new TranferSelectFinishedEventMessage();
        msg.setDeviceId(deviceId);
        msg.setGroupId(groupId);
        msg.setDownloadDatas(datas);
        msg.setTotalCount(datas.size());
        msg.setTotalSize(totalSize);
        msg.fileType = fileType;
        return msg;
    }

    /** A picker's entry as a local path (file:// and ?category=download are taken off). */
    private static String localPath(String entry) {
        String path = entry;
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        int query = path.indexOf("?category=");
        if (query >= 0) {
            path = UrlUtils.decodeUrl(path.substring(0, query));
        }
        return path;
    }

    /** The photos of the albums a TransferItem (kind "album", JSON) names. */
    private static List<String> albumPhotos(String json) {
        List<String> paths = new ArrayList<>();
        TransferItem item = new Gson().fromJson(json, TransferItem.class);
        if (item == null || item.getIds() == null) {
            return paths;
        }
        for (String albumId : item.getIds()) {
            try (Cursor cursor = MainApplication.getAppContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            } catch (Exception e) {
                Logger.e(TAG, "album photos: " + e.getMessage());
            }
        }
        return paths;
    }
}
