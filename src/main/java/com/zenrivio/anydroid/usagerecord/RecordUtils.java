/*
 * Keeps a per-session log of which app pages were opened and for how long, stored as JSON under a
 * record folder in the directory from FileUtil.getExternalCacheDir, and uploads it. The single
 * shared instance takes record calls: APP_START uploads leftover files and opens a new file named
 * by the start timestamp, enter appends a titled entry with a start time, and leave fills in the
 * duration of the matching open entry. APP_STOP drops entries never closed, saves and uploads the
 * file, deletes it on success and reports the result through CallBack. Each call rereads and
 * rewrites the whole file, and enter and leave act on the file of the last APP_START.
 */
package com.zenrivio.anydroid.usagerecord;

import android.os.Build;

import com.zenrivio.anydroid.MainApplication;
import app.session.AppNetwork;
import com.zenrivio.anydroid.rx.RxJavaUtil;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.util.FileUtil;
import app.util2.DeviceId;
import app.util2.DateUtils;
import com.zenrivio.anydroid.view.about.AboutActivity;
import com.zenrivio.anydroid.view.activity.LaunchActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.view.activity.VideoWebViewActivity;
import com.zenrivio.anydroid.view.backup.FindNewPhotoActivity;
import com.zenrivio.anydroid.view.backup.NewPhotoDetailActivity;
import com.zenrivio.anydroid.view.checkversion.CheckVersion;
import com.zenrivio.anydroid.view.cloud.CloudActivity;
import com.zenrivio.anydroid.view.cloud.CloudAddActivity;
import com.zenrivio.anydroid.view.cloud.CloudFragment;
import com.zenrivio.anydroid.view.cloud.CloudMoveTargetActivity;
import com.zenrivio.anydroid.view.cloud.CloudProgressActivity;
import com.zenrivio.anydroid.view.cloud.CloudUploadTargetActivity;
import com.zenrivio.anydroid.view.connect.ConnectingActivity;
import com.zenrivio.anydroid.view.connect.ConnectingRadarActivity;
import com.zenrivio.anydroid.view.connect.MyQrActivity;
import com.zenrivio.anydroid.view.connect.OnlineDevicesActivity;
import com.zenrivio.anydroid.view.contact.ContactActivity;
import com.zenrivio.anydroid.view.explore.ApkActivity;
import com.zenrivio.anydroid.view.explore.AudioActivity;
import com.zenrivio.anydroid.view.explore.AudioAlbumActivity;
import com.zenrivio.anydroid.view.explore.AudioCategoryActivity;
import com.zenrivio.anydroid.view.explore.DocumentActivity;
import com.zenrivio.anydroid.view.explore.DocumentDetailActivity;
import com.zenrivio.anydroid.view.explore.ExploreFragment;
import com.zenrivio.anydroid.view.explore.FileCopyTargetActivity;
import com.zenrivio.anydroid.view.explore.FileMoveTargetActivity;
import com.zenrivio.anydroid.view.explore.FilesActivity;
import com.zenrivio.anydroid.view.explore.PhotoAlbumActivity;
import com.zenrivio.anydroid.view.explore.PhotoAlbumDetailActivity;
import com.zenrivio.anydroid.view.explore.VideoActivity;
import com.zenrivio.anydroid.view.login.BindingAccountActivity;
import com.zenrivio.anydroid.view.login.DeBindingAccountActivity;
import com.zenrivio.anydroid.view.login.ForgetPasswordActivity;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.view.login.LoginRegisterActivity;
import com.zenrivio.anydroid.view.login.ModifyCountryActivity;
import com.zenrivio.anydroid.view.login.ModifyNickNameActivity;
import com.zenrivio.anydroid.view.login.ModifyPasswordActivity;
import com.zenrivio.anydroid.view.login.PersonalInforActivity;
import com.zenrivio.anydroid.view.login.SetPasswordActivity;
import com.zenrivio.anydroid.view.play.PlayAudioActivity;
import com.zenrivio.anydroid.view.play.PlayVideoActivity;
import com.zenrivio.anydroid.view.settings.SelectBackUpCloudActivity;
import com.zenrivio.anydroid.view.settings.SettingsActivity;
import com.zenrivio.anydroid.view.share.ThirdSharingActivity;
import com.zenrivio.anydroid.view.transfer.ClientWebTransferActivity;
import com.zenrivio.anydroid.view.transfer.PhoneTransferDetailActivity;
import com.zenrivio.anydroid.view.transfer.PhoneTransferFragment;
import com.zenrivio.anydroid.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anydroid.view.transfer.TransferApkActivity;
import com.zenrivio.anydroid.view.transfer.TransferAudioActivity;
import com.zenrivio.anydroid.view.transfer.TransferAudioAlbumActivity;
import com.zenrivio.anydroid.view.transfer.TransferAudioCategoryActivity;
import com.zenrivio.anydroid.view.transfer.TransferContactActivity;
import com.zenrivio.anydroid.view.transfer.TransferDocumentActivity;
import com.zenrivio.anydroid.view.transfer.TransferDocumentDetailActivity;
import com.zenrivio.anydroid.view.transfer.TransferFilesActivity;
import com.zenrivio.anydroid.view.transfer.TransferPhotoAlbumActivity;
import com.zenrivio.anydroid.view.transfer.TransferPhotoAlbumDetailActivity;
import com.zenrivio.anydroid.view.transfer.TransferSelectContentActivity;
import com.zenrivio.anydroid.view.transfer.TransferVideoActivity;
import com.zenrivio.anydroid.view.transfer.UploadSelectContentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.ImageActivity;

import welbezo.bean.RecordData;
import welbezo.bean.RecordItemData;
import welbezo.bean.RecordPath;
import com.zenrivio.anydroid.view.login.ModifyEmailActivity;
import welbezo.record.UploadRecord;

public class RecordUtils {
    
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile RecordUtils defaultInstance = null;

    private RecordUtils() {
    }

    /**
     * Lazily creates the single instance: the unlocked null check skips locking once it exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static RecordUtils getInstance() {
        if (defaultInstance == null) {
            synchronized (RecordUtils.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RecordUtils();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Listener told when an APP_STOP call finishes, including the early exits, so the caller can
     * finish closing the app.
     */
    private CallBack callBack;

    /**
     * Returns this so the setter can be chained straight onto getInstance().
     */
    public RecordUtils setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public interface CallBack {
        /**
         * isUpload is true only when the session file was uploaded and deleted; every skipped or
         * failed stop path passes false.
         */
        void exit(boolean isUpload);
    }

    /**
     * Timestamp that names the current session file, e.g. 123456 gives record/RECORD_123456.json;
     * stays 0 until the first APP_START, and appends are skipped while it is 0.
     */
    private long startRecordTime;

    /**
     * Keys are simple class names, so two classes with the same simple name in different packages
     * share one title.
     */
    private Map<String, String> classToTitle = new HashMap<>();

    // Maps page class names to the titles used in the usage logs
    {
        classToTitle.put(MainActivity.class.getSimpleName(), "首页Activity");

        classToTitle.put(ExploreFragment.class.getSimpleName(), "首页本地Fragment");
        classToTitle.put(CloudFragment.class.getSimpleName(), "首页云盘Fragment");
        classToTitle.put(ContactActivity.class.getSimpleName(), "联系人列表页");

        classToTitle.put(PhoneTransferFragment.class.getSimpleName(), "首页Fragment");
        classToTitle.put(ClientWebTransferActivity.class.getSimpleName(), "客户端Web端传输页");
        classToTitle.put(PhoneTransferDetailActivity.class.getSimpleName(), "手机互传页");
        classToTitle.put(PhoneTransferGroupActivity.class.getSimpleName(), "手机互传分组页");
        classToTitle.put(OnlineDevicesActivity.class.getSimpleName(), "在线设备页");

        classToTitle.put(AboutActivity.class.getSimpleName(), "关于页");
        classToTitle.put(LoginRegisterActivity.class.getSimpleName(), "登录注册页");

        classToTitle.put(SettingsActivity.class.getSimpleName(), "设置页");
        classToTitle.put(VideoWebViewActivity.class.getSimpleName(), "云盘视频页");

        classToTitle.put(CloudActivity.class.getSimpleName(), "云盘列表页");
        classToTitle.put(CloudAddActivity.class.getSimpleName(), "添加云盘页");
        // Plain string key with no class reference, so it matches any page class with this simple
        // name.
        classToTitle.put("TransferFromCloudActivity", "发送云盘文件页");
        classToTitle.put(CloudUploadTargetActivity.class.getSimpleName(), "上传并选择云盘文件夹页");
        classToTitle.put("SelectCloudActivity", "选择云盘账户页");
        classToTitle.put(CloudProgressActivity.class.getSimpleName(), "云盘上传下载进度页");

        classToTitle.put(LaunchActivity.class.getSimpleName(), "引导页");
        classToTitle.put(ApkActivity.class.getSimpleName(), "应用列表页");
        classToTitle.put(AudioActivity.class.getSimpleName(), "本地歌曲列表页");
        classToTitle.put(AudioAlbumActivity.class.getSimpleName(), "本地歌曲专辑(歌手)分类页");
        classToTitle.put(AudioCategoryActivity.class.getSimpleName(), "本地歌曲分类页");
        classToTitle.put(DocumentActivity.class.getSimpleName(), "文档分类页");
        classToTitle.put(DocumentDetailActivity.class.getSimpleName(), "文档详细列表页");
        classToTitle.put(FileCopyTargetActivity.class.getSimpleName(), "本地文件复制到页");
        classToTitle.put(FileMoveTargetActivity.class.getSimpleName(), "本地文件移动到页");
        classToTitle.put(CloudMoveTargetActivity.class.getSimpleName(), "云盘文件移动到页");
        classToTitle.put(FilesActivity.class.getSimpleName(), "文件管理页");
        classToTitle.put(PhotoAlbumActivity.class.getSimpleName(), "照片文件夹页");
        classToTitle.put(PhotoAlbumDetailActivity.class.getSimpleName(), "照片详细页");
        classToTitle.put(VideoActivity.class.getSimpleName(), "本地视频列表页");

        classToTitle.put(PlayAudioActivity.class.getSimpleName(), "歌曲播放页");
        classToTitle.put(PlayVideoActivity.class.getSimpleName(), "视频播放页");

        classToTitle.put(PersonalInforActivity.class.getSimpleName(), "个人信息页");
        classToTitle.put(ModifyEmailActivity.class.getSimpleName(), "修改邮箱页");
        classToTitle.put(ModifyNickNameActivity.class.getSimpleName(), "修改昵称页");
        classToTitle.put(ModifyPasswordActivity.class.getSimpleName(), "修改密码页");

        classToTitle.put(ModifyCountryActivity.class.getSimpleName(), "修改国家页");

        classToTitle.put(ForgetPasswordActivity.class.getSimpleName(), "忘记密码页");
        classToTitle.put(BindingAccountActivity.class.getSimpleName(), "绑定账号页");
        classToTitle.put(DeBindingAccountActivity.class.getSimpleName(), "解除绑定页");
        classToTitle.put(SetPasswordActivity.class.getSimpleName(), "设置密码页");

        // Shares its title with SelectBackUpCloudActivity; since leave matches entries by title,
        // leaving either page can close an open entry from the other. The same holds for
        // TransferFilesActivity and TransferSelectContentActivity.
        classToTitle.put(ThirdSharingActivity.class.getSimpleName(), "选择备份的云盘页");
        classToTitle.put(FindNewPhotoActivity.class.getSimpleName(), "发现新照片页");
        classToTitle.put(NewPhotoDetailActivity.class.getSimpleName(), "新照片展开页");
        classToTitle.put(SelectBackUpCloudActivity.class.getSimpleName(), "选择备份的云盘页");

        classToTitle.put(ImageActivity.class.getSimpleName(), "照片预览页");

        classToTitle.put(TransferDocumentActivity.class.getSimpleName(), "选择文档分类发送页");
        classToTitle.put(TransferDocumentDetailActivity.class.getSimpleName(), "选择文档详细发送页");
        classToTitle.put(TransferAudioActivity.class.getSimpleName(), "选择歌曲发送页");
        classToTitle.put(TransferAudioAlbumActivity.class.getSimpleName(), "选择歌曲专辑(歌手)发送页");
        classToTitle.put(TransferAudioCategoryActivity.class.getSimpleName(), "选择歌曲分类发送页");
        classToTitle.put(TransferVideoActivity.class.getSimpleName(), "选择视频发送页");
        classToTitle.put(TransferPhotoAlbumActivity.class.getSimpleName(), "选择照片文件夹发送页");
        classToTitle.put(TransferPhotoAlbumDetailActivity.class.getSimpleName(), "选择照片详细发送页");
        classToTitle.put(TransferContactActivity.class.getSimpleName(), "选择联系人发送页");
        classToTitle.put(TransferApkActivity.class.getSimpleName(), "选择APP发送页");
        classToTitle.put(TransferFilesActivity.class.getSimpleName(), "选择文件发送页");
        classToTitle.put(TransferSelectContentActivity.class.getSimpleName(), "选择文件发送页");

        classToTitle.put(UploadSelectContentActivity.class.getSimpleName(), "云盘从本地选择文件上传页");

        classToTitle.put(MyQrActivity.class.getSimpleName(), "展示我的二维码页");
        classToTitle.put(ConnectingActivity.class.getSimpleName(), "设备连接中页");
        classToTitle.put(ConnectingRadarActivity.class.getSimpleName(), "雷达设备连接中页");

    }

    /**
     * activityClz must hold one or two classes; any other count returns without recording. Only a
     * single class gives the entry a title.
     */
    public void record(RecordMode recordMode, Class<?>... activityClz) {
        // Logged-out users and the zh language record nothing, but APP_STOP still notifies the
        // callback with false so the exit flow continues.
        if (!LoginManager.getInstance().isLoginState() || "zh".equals(CheckVersion.getLang())) {
            if (callBack != null && recordMode == RecordMode.APP_STOP) {
                callBack.exit(false);
            }
            return;
        }
        // Base directory; every session file sits in its record subfolder, named by
        // startRecordTime.
        String PHONE_RECORD_BEFORE = FileUtil.getExternalCacheDir(MainApplication.getContext());

        RecordItemData recordItemData = new RecordItemData();

        if (activityClz.length == 1) {
            // Unmapped pages fall back to their simple class name as the title.
            String title = classToTitle.get(activityClz[0].getSimpleName());
            recordItemData.setTitle(title == null ? activityClz[0].getSimpleName() : title);
            // enter only stamps the start time here and then drops through to the append branch at
            // the end; leave is handled completely inside this branch.
            if (recordMode == RecordMode.enter) {
                recordItemData.setStartTime(DateUtils.getUserTime(System.currentTimeMillis()));
            } else if (recordMode == RecordMode.leave) {
                // Rereads the current session file from disk, so entries appended by earlier enter
                // calls are visible.
                RecordData RECORD_DATA = FastTransJson.fromToJson(FileUtil.getFile(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json"), RecordData.class);
                if (RECORD_DATA != null && RECORD_DATA.getLogs() != null) {
                    for (int i = 0; i < RECORD_DATA.getLogs().size(); i++) {
                        // The open entry is the first one with this title still at duration 0;
                        // because the loop starts at index 0 and returns on the first match,
                        // repeated visits to the same page close in the order they were opened.
                        if (RECORD_DATA.getLogs().get(i).getTitle().equals(title) && RECORD_DATA.getLogs().get(i).getDuration() == 0) {
                            String startTime = RECORD_DATA.getLogs().get(i).getStartTime();
                            // Duration is whole seconds between the stored start time and now, and
                            // the division applies before the cast: an entry opened 90,500 ms ago
                            // gets 90. An entry that stays under one second keeps 0 and so still
                            // counts as open.
                            RECORD_DATA.getLogs().get(i).setDuration((int) ((System.currentTimeMillis() - DateUtils.stringToLong(startTime == null ? "0" : startTime, "yyyy-MM-dd HH:mm:ss")) / 1000));
                            // ended_at moves forward on every write, so it tracks the last
                            // recorded activity.
                            RECORD_DATA.setEnded_at(DateUtils.getUserTime(System.currentTimeMillis()));
                            FileUtil.saveFile(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(RECORD_DATA), true);
                            return;
                        }
                    }
                }
                // When the file is missing or no open entry matches, leave changes nothing and
                // never falls through to append.
                return;
            }
        } else if (activityClz.length == 2) {

        } else {
            return;
        }

        // APP_START ignores recordItemData; it only starts a new session file.
        if (recordMode == RecordMode.APP_START) {
            // Runs before the new file is written, so the list it reads cannot include the session
            // being started.
            checkBeforeRecord();

            startRecordTime = System.currentTimeMillis();

            // Creates the record folder on first use so the save below has somewhere to write.
            if (!new File(PHONE_RECORD_BEFORE + "/record/").exists())
                FileUtil.createFolder(PHONE_RECORD_BEFORE, "record");

            // Header fields are fixed strings except language, machine ids, the SDK level as text
            // and the two timestamps.
            RecordData RECORD_DATA = new RecordData();
            RECORD_DATA.setProduct("AT-App (Android)");
            RECORD_DATA.setProduct_version("1.0.0");
            RECORD_DATA.setProduct_version_code("1");
            RECORD_DATA.setLang(CheckVersion.getLang());
            RECORD_DATA.setMachine(AppNetwork.getInstance().getServiceId());
            RECORD_DATA.setMachine_code(DeviceId.getDeviceId());
            RECORD_DATA.setChannel("Google Play");
            RECORD_DATA.setPlatform_version(Build.VERSION.SDK_INT + "");
            RECORD_DATA.setBegan_at(DateUtils.getUserTime(startRecordTime));
            RECORD_DATA.setEnded_at(DateUtils.getUserTime(System.currentTimeMillis()));
            // An empty list instead of null lets later appends and the APP_STOP loop work without
            // null checks.
            RECORD_DATA.setLogs(new ArrayList<>());

            FileUtil.saveFile(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(RECORD_DATA), true);

        } else if (recordMode == RecordMode.APP_STOP) {
            RecordData RECORD_DATA = FastTransJson.fromToJson(FileUtil.getFile(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json"), RecordData.class);
            // A missing or unreadable file ends the session with a false callback and no upload.
            if (RECORD_DATA == null) {
                if (callBack != null) callBack.exit(false);
                return;
            }
            // Removes entries never closed by leave, including those under one second; the i--
            // makes the loop recheck the index that now holds the next entry. For durations [0, 0,
            // 5]: i=0 removes, i returns to 0 and removes again, leaving [5].
            for (int i = 0; i < RECORD_DATA.getLogs().size(); i++) {
                if (RECORD_DATA.getLogs().get(i).getDuration() == 0)
                    RECORD_DATA.getLogs().remove(i--);
            }
            RECORD_DATA.setEnded_at(DateUtils.getUserTime(System.currentTimeMillis()));

            // Saved before uploading so the cleaned data stays on disk if the upload fails.
            FileUtil.saveFile(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(RECORD_DATA), true);

            // The first lambda uploads with the current login token and turns an IOException into
            // false; the second lambda receives that result.
            new RxJavaUtil<String, Boolean>().syncRun("", s -> {
                try {
                    return new UploadRecord().upload(LoginManager.getInstance().getToken(), RECORD_DATA);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }, aBoolean -> {
                // Only a successful upload deletes the file; after a failure it stays on disk.
                if (aBoolean)
                    FileUtil.delete(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json");

                // The callback gets the upload result whether or not the file was deleted.
                if (callBack != null)
                    callBack.exit(aBoolean);
            });
        } else {
            // Append the page entry to the current session's record file
            if (startRecordTime == 0) return;

            // Reached by enter and by any other mode that falls through; the zero check above
            // drops entries that arrive before any APP_START.
            RecordData RECORD_DATA = FastTransJson.fromToJson(FileUtil.getFile(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json"), RecordData.class);
            if (RECORD_DATA == null) return;

            RECORD_DATA.setEnded_at(DateUtils.getUserTime(System.currentTimeMillis()));
            // With two classes the appended item has neither title nor start time, since the title
            // branch runs only for a single class.
            RECORD_DATA.getLogs().add(recordItemData);

            // Rewrites the whole file each time rather than appending, so the JSON stays one
            // complete document.
            FileUtil.saveFile(PHONE_RECORD_BEFORE + "/record/RECORD_" + startRecordTime + ".json", FastTransJson.toJson(RECORD_DATA), true);
        }
    }

    /**
     * Uploads each saved record that FileUtil.getRecordDataList returns; a null list means nothing
     * to send.
     */
    private void checkBeforeRecord() {
        List<RecordPath> recordList = FileUtil.getRecordDataList();
        if (recordList == null) return;
        for (RecordPath recordPath : recordList) {
            // Each RecordPath is passed both as the data to upload and, through getSavePath, as
            // the file to delete afterwards.
            uploadRecordList(recordPath, recordPath.getSavePath());
        }
    }

    /**
     * Uploads one record; on success the file at savePath is deleted, and on failure or an
     * IOException it stays. No callback is involved, so these uploads never affect the exit flow.
     */
    private void uploadRecordList(RecordData recordData, String savePath) {
        if (recordData == null) return;
        new RxJavaUtil<String, Boolean>().syncRun("", s -> {
            try {
                return new UploadRecord().upload(LoginManager.getInstance().getToken(), recordData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }, aBoolean -> {
            if (aBoolean) {
                FileUtil.delete(savePath);
            }
        });
    }
}
