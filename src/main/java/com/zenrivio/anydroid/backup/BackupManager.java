/*
 * Decides when to offer a "new photos" prompt and runs photo uploads to a user's cloud folder. Two
 * epoch-second marks are kept in text files at the external storage root: the last-backup mark and
 * the ignore mark. Both fall back to preferences when the file is empty. checkNewPhoto reads both
 * marks, asks the photo database for counts, reports to the static CallBack and may show an
 * in-layout dialog. Every dismiss or view path, and every upload, refreshes the ignore mark.
 * uploadPhotos resolves a folder id (cached, searched or created), then re-enters itself to
 * dispatch and start the upload task.
 */
package com.zenrivio.anydroid.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.cloud.CloudUploadTaskChache;
import app.session.AppNetwork;
import com.zenrivio.anydroid.db.OriginPhotoOperaDb;
import com.zenrivio.anydroid.eventbus.CloudUploadTips;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import app.util2.DisplayUtil;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.util.FileUtil;
import app.util2.DeviceId;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.view.backup.FindNewPhotoActivity;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.protocol.PhotoData;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudUser;

public class BackupManager {

    /**
     * Computed once when the class loads. It serves as the cloud folder name and as the last part
     * of the folder-id cache key.
     */
    private static final String UPLOAD_FOLDER = AppNetwork.getInstance().getDeviceName();
    /**
     * Both files hold a decimal count of seconds since the epoch, written as text by
     * FileUtil.saveFile.
     */
    private static final String LAST_TIME_BACKUP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.last_time_backup.data";
    private static final String IGNORE_LAST_TIME_BACKUP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ignore_last_time_backup.data";

    private View findNewPhotoDialog;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile BackupManager instance;
    /**
     * Static, so one listener is shared process-wide, and setNewPhotoListener replaces whatever
     * was there before.
     */
    private static CallBack callBack;

    public static BackupManager getInstance() {
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager();
                }
            }
        }
        return instance;
    }

    private BackupManager() {
    }

    /**
     * Seconds since the epoch. It stays 0 when nothing stored parses; if a later parse fails, it
     * keeps the value from the earlier call.
     */
    private long last_time_backup = 0;
    private long ignore_last_time_backup = 0;

    /**
     * Expects an Activity as context, because the dialog view is looked up in its layout.
     */
    public void checkNewPhoto(Context context) {

        // The file wins over the preference. The preference is read only when the file is empty or
        // missing.
        String tem = FileUtil.getFile(LAST_TIME_BACKUP);
        if (TextUtils.isEmpty(tem)) {
            tem = "" + SavePreference.getLong(context, "last_time_backup");
        }
        try {
            last_time_backup = Long.parseLong(tem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long all_last_time_backup = last_time_backup;
        // This local OriginPhotoOperaDb hides the static instance field inside this method, so the
        // singleton is reached through BackupManager.getInstance() below.
        OriginPhotoOperaDb instance = new OriginPhotoOperaDb();
        long count = instance.getBackupCount(last_time_backup);
        // With nothing counted for the stored mark, the mark moves to now, so the next check
        // starts from this moment.
        if (count == 0) {
            FileUtil.saveFile(LAST_TIME_BACKUP, "" + (System.currentTimeMillis() / 1000), true);
        }

        tem = FileUtil.getFile(IGNORE_LAST_TIME_BACKUP);
        if (TextUtils.isEmpty(tem)) {
            tem = "" + SavePreference.getLong(context, "ignore_last_time_backup");
        }
        try {
            ignore_last_time_backup = Long.parseLong(tem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog's appearance depends on this count. The number shown in it is count, not
        // ignore_count.
        long ignore_count = instance.getBackupCount(ignore_last_time_backup);

        // The listener hears the result even when the user has turned the prompt off, because the
        // flag check comes after.
        if (callBack != null) {
            callBack.findNewPhoto(last_time_backup, count);
        }

        if (getNeverNoShowNewPhoto(context)) return;

        // Without new photos since the ignore mark, the mark is simply moved to now and nothing is
        // shown.
        if (ignore_count > 0) {
            String img = instance.getBackupImgUrl();
            findNewPhotoDialog = ((Activity) context).findViewById(R.id.find_new_photo_dialog);
            ImageView imageView = findNewPhotoDialog.findViewById(R.id.photo);
            MainApplication.imageLoader.displayImage("file://" + img, imageView
                , new ImageSize(DisplayUtil.dpToPx(40), DisplayUtil.dpToPx(40)));

            TextView pcount = ((TextView) findNewPhotoDialog.findViewById(R.id.photo_count));
            // Caps the label. For example, 150 shows "99+" and 42 shows "42".
            pcount.setText((count > 99 ? "99+" : ("" + count)));

            findNewPhotoDialog.findViewById(R.id.close_button).setOnClickListener(v -> {
                FirebaseClient.send("backup_popup_trace", "action", "Close");
                BackupManager.getInstance().ignorePhoto(context);
                findNewPhotoDialog.setVisibility(View.GONE);
            });
            findNewPhotoDialog.findViewById(R.id.backup_see).setOnClickListener(v -> {
                FirebaseClient.send("backup_popup_trace", "action", "View");
                openNewPhotoActivity(context, last_time_backup);
                findNewPhotoDialog.setVisibility(View.GONE);
            });

            FirebaseClient.send("backup_popup_trace", "action", "Present");
            findNewPhotoDialog.setVisibility(View.VISIBLE);
        } else {
            BackupManager.getInstance().ignorePhoto(context);
        }
    }

    /**
     * Stays false until checkNewPhoto has looked up the dialog view at least once.
     */
    public boolean getFindNewPhotoDialogShow() {
        return findNewPhotoDialog != null && findNewPhotoDialog.getVisibility() == View.VISIBLE;
    }

    /**
     * Marks the ignore time, hides the dialog, then opens the list screen. It passes the
     * timestamp, plus first_backup set to true only when that timestamp is 0.
     */
    public void openNewPhotoActivity(Context context, long last_time_backup) {
        BackupManager.getInstance().ignorePhoto(context);
        Activity activity = (Activity) context;
        activity.findViewById(R.id.find_new_photo_dialog).setVisibility(View.GONE);
        Intent intent = new Intent(context, FindNewPhotoActivity.class);
        intent.putExtra("last_time_backup", last_time_backup);
        intent.putExtra("first_backup", last_time_backup == 0);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

    /**
     * Appends to the stored JSON list without removing duplicates, so saving the same photo twice
     * stores it twice.
     */
    public void saveIgnorePhotos(Context context, List<PhotoData> photos) {
        List<PhotoData> all = FastTransJson.fromToListJson(SavePreference.getStr(context, "ignore_photo"), PhotoData.class);
        if (all == null) {
            all = new ArrayList<>();
        }
        all.addAll(photos);
        SavePreference.save(context, "ignore_photo", FastTransJson.toJson(all));
    }

    /**
     * Returns an empty list, never null, when the stored JSON parses to null.
     */
    public List<PhotoData> getIgnorePhotos(Context context) {
        List<PhotoData> all = FastTransJson.fromToListJson(SavePreference.getStr(context, "ignore_photo"), PhotoData.class);
        if (all == null) {
            all = new ArrayList<>();
        }
        return all;
    }

    public void clearIgnorePhotos(Context context) {
        SavePreference.save(context, "ignore_photo", "");
    }

    /**
     * Runs in two passes. Without a folder id it finds or creates the folder, then calls itself
     * with the id. The step before the id check therefore runs in both passes.
     */
    public void uploadPhotos(Context context, CloudUser cloudUser, List<PhotoViewData> dataList, String uploadfolderId) {
        // Each pass notifies the listener, so a call that needs a folder lookup fires disablePhoto
        // twice.
        if (callBack != null) callBack.disablePhoto();
        if (uploadfolderId != null) {
            // The backup mark moves to now once the folder is known, before the upload has started.
            FileUtil.saveFile(LAST_TIME_BACKUP, "" + (System.currentTimeMillis() / 1000), true);
            BackupManager.getInstance().ignorePhoto(context);
            List<String> selectedList = new ArrayList<>();
            for (PhotoViewData model : dataList) {
                selectedList.add(model.getUrl());
            }
            // A new task id on every call, so repeated uploads never share a task.
            String taskId = DeviceId.generateFallbackId();
            CloudUploadTaskChache.getInstance().dispather(taskId, selectedList, null);
            // The count is taken after dispatch and before upload, and it is posted even when the
            // upload is not started.
            int size = CloudUploadTaskChache.getInstance().getSendCount(taskId);
            // Without a user or auth object the task is dispatched but never executed. The tips
            // event below is still posted.
            if (!TextUtils.isEmpty(taskId) && cloudUser != null && cloudUser.getCloudUserAuth() != null) {
                CloudUploadTaskChache.getInstance().uploadExcute(taskId, uploadfolderId, cloudUser.getCloudUserAuth());
            }
            CloudUploadTips tips = new CloudUploadTips();
            tips.setOperation(1);
            tips.setCount(size);
            EventBusSendMsg.post(tips);
            return;
        }

        if (cloudUser == null) return;

        // Remembers this account so getSortAndSelectCloud can put it first next time.
        SavePreference.save(context, "last_time_select_cloud", FastTransJson.toJson(cloudUser));

        // The key combines tag, account and device folder name. For example, tag "g", account "u"
        // and folder "dev" give "g-u-dev", so each account caches its own folder id.
        String cacheLastFolderId = cloudUser.getCloudUserInfo().getCloudTag()
            + "-" + cloudUser.getCloudUserInfo().getUserAccount() + "-" + UPLOAD_FOLDER;

        // A cached id is checked against the cloud first. A missing or empty file id means the
        // folder is gone, so a new one is created at the root "/".
        if (!TextUtils.isEmpty(SavePreference.getStr(context, cacheLastFolderId))) {
            CloudClientManager.getInstance().getMetaData(cloudUser.getCloudUserAuth(), null, SavePreference.getStr(context, cacheLastFolderId), metaData -> {
                if (metaData == null || TextUtils.isEmpty(metaData.getFileId())) {
                    CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(), UPLOAD_FOLDER,
                        "/", meta -> {
                            // If creation returns null, nothing is uploaded or marked and no callback
                            // fires.
                            if (meta != null) {
                                SavePreference.save(context, cacheLastFolderId, meta.getFileId());
                                uploadPhotos(context, cloudUser, dataList, meta.getFileId());
                            }
                        });
                } else {
                    // Saves the id returned by the server, which then feeds the second pass.
                    SavePreference.save(context, cacheLastFolderId, metaData.getFileId());
                    uploadPhotos(context, cloudUser, dataList, metaData.getFileId());
                }
            });
            return;
        }
        // With no cached id, the root is searched by folder name, and the folder is created only
        // when the search returns null.
        CloudClientManager.getInstance().searchRoot(UPLOAD_FOLDER, cloudUser.getCloudUserAuth(),
            metaData -> {
                if (metaData != null) {
                    SavePreference.save(context, cacheLastFolderId, metaData.getFileId());
                    uploadPhotos(context, cloudUser, dataList, metaData.getFileId());
                } else {
                    CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(),
                        UPLOAD_FOLDER, "/", meta -> {
                            // As in the branch above, a null result from create ends the flow
                            // silently.
                            if (meta != null) {
                                SavePreference.save(context, cacheLastFolderId, meta.getFileId());
                                uploadPhotos(context, cloudUser, dataList, meta.getFileId());
                            }
                        });
                }
            });
    }

    /**
     * Returns every signed-in account, wrapped. The account matching the last selection by tag and
     * account is marked selected and moved to the front. For example, users A, B and C with B
     * saved give [B*, A, C]. With no saved selection the first user is marked. With a saved
     * selection that matches no user, none is marked.
     */
    public List<SelectCloudUser> getSortAndSelectCloud(Context context) {
        List<SelectCloudUser> selectCloudUsers = new ArrayList<>();
        CloudUser selectCloudUser = FastTransJson.fromToJson(SavePreference.getStr(context,
            "last_time_select_cloud"), CloudUser.class);
        for (CloudUser userInfo : CloudAuth2Manager.getInstance().getUsers()) {
            SelectCloudUser cloudUser = null;
            if (selectCloudUser == null || !userInfo.getCloudUserInfo().getCloudTag().equals(selectCloudUser.getCloudUserInfo().getCloudTag()) || !userInfo.getCloudUserInfo().getUserAccount().equals(selectCloudUser.getCloudUserInfo().getUserAccount())) {
                cloudUser = new SelectCloudUser();
                cloudUser.setCloudUserAuth(userInfo.getCloudUserAuth());
                cloudUser.setCloudUserInfo(userInfo.getCloudUserInfo());
                selectCloudUsers.add(cloudUser);
            } else {
                cloudUser = new SelectCloudUser();
                cloudUser.setCloudUserAuth(userInfo.getCloudUserAuth());
                cloudUser.setCloudUserInfo(userInfo.getCloudUserInfo());
                cloudUser.setSelect(true);
                selectCloudUsers.add(0, cloudUser);
            }
        }
        // This fallback applies only when no selection was saved, not when the saved one simply
        // matched no user.
        if (selectCloudUser == null && selectCloudUsers.size() > 0) {
            selectCloudUsers.get(0).setSelect(true);
        }
        return selectCloudUsers;
    }

    /**
     * Passing null stops both callbacks.
     */
    public void setNewPhotoListener(CallBack cb) {
        callBack = cb;
    }

    /**
     * Stores the current time in seconds. From then on, checkNewPhoto shows the dialog only when
     * photos are counted after this mark.
     */
    public void ignorePhoto(Context context) {
        FileUtil.saveFile(IGNORE_LAST_TIME_BACKUP, "" + (System.currentTimeMillis() / 1000), true);
    }

    /**
     * When true, checkNewPhoto still calls the listener but skips the dialog and leaves the ignore
     * mark alone.
     */
    public void neverNoShowNewPhoto(Context context, boolean b) {
        SavePreference.save(context, "don't_show_new_photo", b);
    }

    public boolean getNeverNoShowNewPhoto(Context context) {
        return SavePreference.getBoolean(context, "don't_show_new_photo");
    }

    /**
     * findNewPhoto receives the last-backup mark in seconds and the count for it. disablePhoto is
     * called at the start of each uploadPhotos pass.
     */
    public interface CallBack {

        void findNewPhoto(long timeStamp, long count);

        void disablePhoto();
    }
}
