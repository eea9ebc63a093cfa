/*
 * Lists the transfer groups for the Wi-Fi device that ConnectionDeviceManager reports as current,
 * and lets the user retry, cancel, delete or open them. groupList is a flat list of title rows and
 * group rows shared with ProgressListAdapter. The groups loaded at start and every
 * GroupProgressData event pass through updateGroup, which adds, replaces or removes rows.
 * deletedGroups records removed group ids so that later progress events cannot bring them back.
 * Other EventBus events change the connection status, the screen-on flag and the closing of the
 * activity. onCreate must run initData before initView because the list needs the adapter, and
 * when there is no device the activity finishes before registering.
 */
package com.zenrivio.anydroid.view.transfer;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.adapter.ProgressListAdapter;
import app.connect.TransferTaskManager;
import app.fileopen.FileOpener;
import app.progress.TransferProgressManager;
import app.session.AppNetwork;
import app.session.FeatureFlags;
import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import app.util2.DisplayUtil;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.PhoneTransferService;
import com.zenrivio.anydroid.eventbus.DeleteGroup;
import com.zenrivio.anydroid.eventbus.KeepScreen;
import com.zenrivio.anydroid.eventbus.PhoneTransferActivityOpenMessage;
import com.zenrivio.anydroid.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.widget.ClearDialog;
import com.zenrivio.anydroid.widget.DeleteAsyncDialog;
import com.zenrivio.anydroid.widget.MenuPop;
import com.zenrivio.anydroid.widget.ToastUIView;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anydroid.widget.bubblepop.MenuData;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import settings.AppSettings;

import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import request.ConnectRequestSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.TransferRecord;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class PhoneTransferGroupActivity extends BaseActivity {

    /**
     * Each group appears as a title row followed by its entry row, and the two share the same
     * groupId and time. Removing by groupId therefore deletes both rows.
     */
    private List<GroupProgressData> groupList;
    private ListView listView;
    /**
     * Stays null only when onCreate finishes early. Event handlers use it without checks because
     * registration happens only after that check. Its ip is set to null when the device goes
     * offline and filled in again from WifiConnectionData.
     */
    private WifiConnectionData device = null;
    private ProgressListAdapter adapter;
    private MenuPop<GroupProgressData> popMenu;
    /**
     * Used as a set of group ids; every stored value is true.
     */
    private Map<String, Boolean> deletedGroups;
    private BubbleWithArrowPopup bubblePopup;
    /**
     * Created lazily the first time files are deleted, then reused for later deletions.
     */
    private DeleteAsyncDialog deleteDialog;
    private FileOpener fileOpener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_transfer_group);
        initData();
        initView();
        if (device == null) {
            return;
        }
        EventBus.getDefault().register(this);
        // Loaded groups go through the same updateGroup path as live progress events, so deleted
        // groups and other devices are filtered in the same way.
        TransferProgressManager.getInstance().loadGroupsAsync(device.getDeviceId(), groups -> onGroupsLoaded(groups));
        // Marks this device's transfer screen as active. The flag is cleared again by
        // PhoneTransferActivityOpenMessage and in onDestroy.
        AppSettings.getInstance().setTransferScreenActive(device.getDeviceId(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneTransferActivityOpenMessage message) {
        AppSettings.getInstance().setTransferScreenActive(device.getDeviceId(), false);
        // The flag is cleared at once, but the activity closes one second later. The no-argument
        // Handler posts to the main thread's looper, because this subscriber runs on the main
        // thread.
        new Handler().postDelayed(() -> finishDelayed(), 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteGroup message) {
        // Recorded first, so that progress events still on their way for this group are dropped by
        // updateGroup.
        deletedGroups.put(message.getGroupId(), true);
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getGroupId().equals(message.getGroupId())) {
                groupList.remove(i);
                // Stepping i back after a removal makes the loop re-check the element that has
                // just shifted into index i, so both the title row and the entry row go.
                i--;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void finishDelayed() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage message) {
        if (message.getWifiConnectionData().getDeviceId().equals(device.getDeviceId())) {
            // Clearing the ip makes retryTransfer refuse with a toast until a WifiConnectionData
            // event with a non-empty ip arrives.
            device.setIp(null);
            ((TextView) findViewById(R.id.connect_info)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.connect_info)).setText(R.string.Connect_Disconnected);
            findViewById(R.id.setting_button).setVisibility(View.GONE);

            for (GroupProgressData groupProgressData : groupList) {
                // Transfers still running or waiting cannot continue without the device, so they
                // are marked failed and only their visible rows are refreshed.
                if (groupProgressData.getTaskEnum() == TaskEnum.running || groupProgressData.getTaskEnum() == TaskEnum.waiting) {
                    groupProgressData.setTaskEnum(TaskEnum.failed);
                    adapter.refreshVisibleItem(groupList.indexOf(groupProgressData), listView);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupProgressData entity) {
        Logger.log(getClass(), "GroupProgressData的TaskEnum：" + entity.getTaskEnum().toString());
        updateGroup(entity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen message) {
        // Window flags are left alone once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (message.isOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Because this subscriber is sticky, the last WifiConnectionData posted is delivered during
     * register() in onCreate, so the status is up to date at once. An empty ip is ignored, so a
     * blank message cannot show the device as connected.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WifiConnectionData wifiConnectionData) {
        if (wifiConnectionData.getDeviceId().equals(device.getDeviceId())) {
            if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                return;
            }
            device.setIp(wifiConnectionData.getIp());
            ((TextView) findViewById(R.id.connect_info)).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) findViewById(R.id.connect_info)).setText(R.string.Connect_Connected);
            findViewById(R.id.setting_button).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Drops deleted groups and groups of other devices. A totalCount of 0 removes the group's
     * rows. A group already in the list has its entry row replaced and only that row refreshed. A
     * new group gets a title row plus its entry row, the list is re-sorted by time, and the view
     * scrolls to the last row. For example, [T(a,10), a] plus group b with time 5 becomes [T(b,5),
     * b, T(a,10), a] after sorting.
     */
    private void updateGroup(GroupProgressData entity) {
        if (deletedGroups.containsKey(entity.getGroupId()))
            return;
        if (!device.getDeviceId().equals(entity.getDeviceId())) return;

        // A null thumbnails list is replaced with an empty one before the entity is stored in
        // groupList.
        if (entity.getThumbnails() == null)
            entity.setThumbnails(new ArrayList<>());

        if (entity.getTotalCount() == 0) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getGroupId().equals(entity.getGroupId())) {
                    groupList.remove(i);
                    i--;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            boolean contains = false;
            for (int i = 0; i < groupList.size(); i++) {
                if (entity.getGroupId().equals(groupList.get(i).getGroupId())) {
                    // The title row carries the same groupId, so it is skipped here; only the
                    // entry row is replaced.
                    if (groupList.get(i).getType() != ProgressDataType.title) {
                        groupList.set(i, entity);
                        contains = true;
                        break;
                    }
                }
            }
            if (contains) {
                adapter.refreshVisibleItem(groupList.indexOf(entity), listView);
            } else {
                GroupProgressData title = new GroupProgressData();
                title.setType(ProgressDataType.title);
                title.setTime(entity.getTime());
                title.setGroupId(entity.getGroupId());
                groupList.add(title);
                groupList.add(entity);
                sortGroups();
                adapter.notifyDataSetChanged();
                listView.setSelection(groupList.size() - 1);
            }
        }
    }

    private void sortGroups() {
        // Collections.sort is stable, and each title row is added just before its entry row with
        // the same time. Each title therefore stays ahead of its own group.
        Collections.sort(groupList, (a, b) -> compareByTime(a, b));
    }

    private void onGroupsLoaded(List<GroupProgressData> groups) {
        if (groups == null) {
            return;
        }
        for (GroupProgressData group : groups) {
            updateGroup(group);
        }
    }

    private void initData() {
        fileOpener = new FileOpener();
        deletedGroups = new HashMap<>();
        device = ConnectionDeviceManager.getInstance().getCurrentWifiData();
        if (device == null) {
            finish();
            return;
        }
        groupList = new ArrayList<>();


        // The ip is passed as the String it holds now, so a later device.setIp does not change the
        // value the adapter received.
        adapter = new ProgressListAdapter(this, device.getIp(), device.getPlatform(), groupList, new ProgressListAdapter.ProgressActionListener() {
            @Override
            public void onRetry(GroupProgressData entity) {
                retryTransfer(entity);
            }

            @Override
            public void onCancel(GroupProgressData entity) {
                // Cancelling an upload to the cloud is not supported, so only a toast appears.
                // Otherwise a single file is opened directly when possible, and failing that the
                // group's detail screen opens.
                if (entity.getTaskCategory().equals("cloud") && entity.getType() == ProgressDataType.send) {
                    ToastUIView.makeText(PhoneTransferGroupActivity.this, R.string.not_support_cancel_upload_to_cloud, Toast.LENGTH_SHORT).show();
                } else {
                    boolean opened = tryOpenFile(entity);
                    if (opened) {
                        return;
                    }
                    Intent intent = new Intent(PhoneTransferGroupActivity.this, PhoneTransferDetailActivity.class);
                    intent.putExtra("groupId", entity.getGroupId());
                    intent.putExtra("taskCategory", entity.getTaskCategory());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongPress(View targetView, int x, GroupProgressData entity, int position) {
                // The popup is built once and reused; setParams switches the group it acts on.
                if (popMenu == null) {
                    popMenu = new MenuPop<>(PhoneTransferGroupActivity.this,
                        new String[]{getString(R.string.Delete)}, (itemPosition, name, data) -> {
                            if (itemPosition == 0) {
                            // Confirming the dialog deletes the group's rows. isOk is passed on as
                            // the delete-file flag.
                            new ClearDialog<>(PhoneTransferGroupActivity.this, data, (message, isOk) -> confirmCancelObject(message, isOk))
                                    .setProgressDataType(((GroupProgressData) data).getType())
                                    .show();
                            }
                        });
                }
                popMenu.setParams(entity);
                // Rows more than three positions above the last visible one get an offset of 45
                // dp; rows near the bottom get -60 dp. For example, with the last visible position
                // 10, position 5 gives 45 and position 8 gives -60.
                int off = (listView.getLastVisiblePosition() - 3) > position ? 45 : -60;
                popMenu.showAsDropDown(targetView, DisplayUtil.dpToPx(off), x);
            }

            @Override
            public void onPause(GroupProgressData entity) {
                new ClearDialog<>(PhoneTransferGroupActivity.this, entity, (message, isOk) -> confirmCancelGroup(message, isOk))
                        .setProgressDataType(entity.getType())
                        .show();
            }

            // Both confirm callbacks end in cancelGroup with refreshView true. The dialog's isOk
            // decides whether files are deleted.
            private void confirmCancelObject(Object message, Boolean isOk) {
                cancelGroup((GroupProgressData) message, isOk, true);
            }

            private void confirmCancelGroup(GroupProgressData message, Boolean isOk) {
                cancelGroup(message, isOk, true);
            }
        });
    }

    /**
     * Returns true when the tap has been handled, whether by opening, previewing, showing a toast
     * or ignoring it. Returns false to let the caller open the detail screen, which always happens
     * for groups with two or more files. A receive that is still running or waiting is swallowed.
     * Only the first database record of the group is used: state 1 or 5 selects its local path,
     * and any other state selects its download URL.
     */
    private boolean tryOpenFile(GroupProgressData entity) {
        if (entity.getTotalCount() >= 2) {
            return false;
        }
        if (entity.getType() == ProgressDataType.receive) {
            if (entity.getTaskEnum() == TaskEnum.running || entity.getTaskEnum() == TaskEnum.waiting) {
                return true;
            }
        }
        List<TransferRecord> transferRecords = DatabaseGateway
                .getInstance()
                .query(new TransferHistoryDao(), null, null,
                        "groupId", entity.getGroupId());
        if (transferRecords == null || transferRecords.size() == 0) {
            return false;
        }
        String localPath = transferRecords.get(0).getState() == 1 || transferRecords.get(0).getState() == 5 ? transferRecords.get(0).getPath() : transferRecords.get(0).getDownloadUrl();
        // Asks the adapter for the row view, reusing the child on screen at the row's index minus
        // the first visible position (row 12 with 10 first visible gives child 2), so its icon can
        // be passed to the preview.
        View view = adapter.getView(groupList.indexOf(entity), listView.getChildAt(groupList.indexOf(entity) - listView.getFirstVisiblePosition()), listView);
        ImageView icon = view.findViewById(R.id.icon);
        if (!localPath.startsWith("contact://")) {
            boolean opened = openImagePreview("file://" + localPath, transferRecords.get(0).getUrl(), icon);
            if (opened) {
                return true;
            }
        }
        if (localPath.startsWith("http://")) {
            return true;
        }
        // Remaining paths are opened by FileOpener according to the record's file name.
        fileOpener.openByType(this, localPath, transferRecords.get(0).getFileName());
        return true;
    }

    /**
     * Returns true when the tap is handled, either by a missing-file toast or by a shown preview.
     * Returns false when the file type from fileUrl is empty or is not image, so tryOpenFile falls
     * back to FileOpener.
     */
    private boolean openImagePreview(String imageUrl, String fileUrl, ImageView icon) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }

        if (imageUrl.startsWith("file://")) {
            boolean exists = new File(imageUrl.replace("file://", "")).exists();
            if (!exists) {
                ToastUIView.makeText(PhoneTransferGroupActivity.this, getString(R.string.The_file_does_not_exist), Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        List<String> urlList = new ArrayList<>();
        List<String> idList = new ArrayList<>();
        urlList.add(imageUrl.startsWith("file://") ? imageUrl : "http://" + device.getIp() + imageUrl);
        String type = FileClassification.getInstance().getFileTypeFromUrl(fileUrl);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if ("image".equals(type)) {
            idList.add(fileUrl);
        } else {
            return false;
        }
        new Diooto(this)
                .urls(urlList.toArray(new String[0]))
                .names(idList)
                .type(DiootoConfig.PHOTO)
                .immersive(false)
                .position(0)
                .photoViews(icon)
                .setIndicator(new TextIndexIndicator())
                .setProgress(new DefaultCircleProgress())
                .start();
        return true;
    }


    /**
     * Needs a non-empty device ip. For a send, the device is asked in the background to retry the
     * whole group, with this phone's address and port included; any result code other than 200
     * shows an error toast. For other group types, the group's failed records are reset in the
     * database, and for a receive each record not in state 5 is retried through
     * PhoneTransferService by member id.
     */
    private void retryTransfer(GroupProgressData entity) {
        String ip = device.getIp();
        if (TextUtils.isEmpty(ip)) {
            ToastUIView.makeText(PhoneTransferGroupActivity.this, R.string.main_activity_enblale_to_get_ip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (entity.getType() == ProgressDataType.send) {
            TransferRetryData transferRetryData = new TransferRetryData();
            transferRetryData.setDeviceId(device.getDeviceId());
            transferRetryData.setGroupId(entity.getGroupId());
            transferRetryData.setIp(AppNetwork.getInstance().getAddressWithPort());
            TransferTaskManager transferTaskManager = new TransferTaskManager();
            transferTaskManager.retryInBackground(ip, transferRetryData,
                    code -> onRetryResult(code));
        } else {

            // Queried before the reset below, so these records still hold their old states.
            List<TransferRecord> detailEntities = DatabaseGateway.getInstance().query(new TransferHistoryDao(),
                    null, null, "groupId", entity.getGroupId());
            // Failed records (state 3) of this group are set back to waiting (state 0)
            String where = String.format("state=%1$s and groupId=%2$s", String.valueOf(3),
                    DatabaseUtils.sqlEscapeString(entity.getGroupId()));
            Map<String, String> values = new HashMap<>();
            values.put("state", String.valueOf(0));
            DatabaseGateway.getInstance().updateByMap(new TransferHistoryDao(), where, values);
            for (TransferRecord detailEntity : detailEntities) {
                if (detailEntity.getState() != 5) {
                    if (ProgressDataType.receive == entity.getType()) {
                        TransferRetryData data = new TransferRetryData();
                        data.setIp(device.getIp());
                        data.setDeviceId(device.getDeviceId());
                        data.setMemberId(detailEntity.getMemberId());
                        data.setTaskCategory(entity.getTaskCategory());
                        PhoneTransferService.retryTransfer(data);
                    }
                }
            }
        }
    }

    private void onRetryResult(Integer code) {
        if (code != 200) {
            showErrorToast();
        }
    }
    private void showErrorToast() {
        Toast.makeText(this, getString(R.string.Error), Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        if (device == null) {
            finish();
            return;
        }
        // Keeps the screen on for the whole visit when FeatureFlags is enabled. KeepScreen events
        // can change this later.
        if (FeatureFlags.getInstance().isEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);


        // The settings button, which starts a send to this device, is visible only while the
        // device is online.
        if (ConnectionDeviceManager.getInstance().deviceOnline(device.getDeviceId())) {
            ((TextView) findViewById(R.id.connect_info)).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) findViewById(R.id.connect_info)).setText(R.string.Connect_Connected);
            findViewById(R.id.setting_button).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.connect_info)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.connect_info)).setText(R.string.Connect_Disconnected);
            findViewById(R.id.setting_button).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id
                .title)).setText(device.getDeviceName());
        findViewById(R.id.back).setOnClickListener(view -> onBackClick(view));
        findViewById(R.id.setting_button).setOnClickListener(view -> onSettingClick(view));
        List<MenuData> menus = new ArrayList<>();
        menus.add(new MenuData(
                getString(R.string.clear_all),
                R.mipmap.delete_white,
                R.color.text_gray,
                R.color.text_hint));

        // The bubble menu has a single clear-all entry at index 0.
        bubblePopup = new BubbleWithArrowPopup(this, menus, (adapterView, view, i, l) -> onBubbleItemClick(adapterView, view, i, l));
        findViewById(R.id.more).setOnClickListener(v -> showBubble(v));
    }

    private void onBubbleItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
            case 0:
                // The clear dialog receives no data and the receive type. Its isOk answer decides
                // whether received files are deleted.
                new ClearDialog<>(PhoneTransferGroupActivity.this, null, (message, isOk) -> onClearConfirm(message, isOk))
                        .setProgressDataType(ProgressDataType.receive)
                        .show();
                break;
        }
        // Dismissed whatever item was chosen.
        bubblePopup.dismiss();
    }

    /** Sends files to this phone: the categories to pick from. */
    private void onSettingClick(View view) {
        SelectFilesManager.getInstance().sendPrepare(device.getDeviceId());
        startActivity(new Intent(this, TransferSelectContentActivity.class));
    }

    private void showBubble(View v) {
        bubblePopup.showAsDropDown(v, DisplayUtil.dpToPx(30), DisplayUtil.dpToPx(30));
    }

    private void onClearConfirm(Object message, Boolean isOk) {
        clearAll(isOk);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Title rows are skipped. Only receive groups can have their files deleted; send groups are
     * always cancelled without deleting files. refreshView is false because the whole list is
     * cleared once the loop ends, and every id still goes into deletedGroups.
     */
    private void clearAll(boolean deleteFile) {
        for (GroupProgressData progressData : groupList) {
            if (progressData.getType() == ProgressDataType.title)
                continue;
            if (progressData.getType() == ProgressDataType.receive && deleteFile) {
                cancelGroup(progressData, true, false);
            } else {
                cancelGroup(progressData, false, false);
            }
        }
        groupList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the group remotely through the device ip and records it in deletedGroups. When
     * refreshView is true, its title and entry rows are also removed. The progress dialog is shown
     * only when files are deleted.
     */
    private void cancelGroup(GroupProgressData message, boolean deleteFile, boolean refreshView) {

        if (deleteFile) {
            if (deleteDialog == null) {
                deleteDialog = new DeleteAsyncDialog(this);
                deleteDialog.setCanceledOnTouchOutside(false);
            }
            deleteDialog.show();
        }
        String groupId = message.getGroupId();
        TransferCancelData cancelData = new TransferCancelData();
        cancelData.setGroupId(message.getGroupId());
        cancelData.setDeleteFile(deleteFile);
        // true only for send groups. Receive and any other type are sent as false.
        cancelData.setSend(message.getType() == ProgressDataType.send ? true : false);
        TransferTaskManager transferTaskManager = new TransferTaskManager();
        transferTaskManager.cancelInBackground(device.getIp(), cancelData, (done, total) ->
                onDeleteProgress(done, total));
        deletedGroups.put(message.getGroupId(), true);
        if (!refreshView) {
            return;
        }
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getGroupId().equals(groupId)) {
                groupList.remove(i);
                i--;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onDeleteProgress(Integer done, Integer total) {
        // The progress callback is moved to the UI thread because the dialog must be updated
        // there.
        runOnUiThread(() -> updateDeleteProgress(done, total));
    }

    private void updateDeleteProgress(Integer done, Integer total) {
        deleteDialog.setText(done, total);
        // Integer.equals compares values, whereas == on boxed Integers would compare object
        // identity.
        if (done.equals(total)) {
            deleteDialog.dismiss();
        }
    }

    private static int compareByTime(GroupProgressData a, GroupProgressData b) {
        long fa = a.getTime();
        long fb = b.getTime();
        // An explicit three-way comparison avoids the overflow that subtracting two longs and
        // casting the result could cause.
        return fa < fb ? -1 : (fa == fb ? 0 : 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // device is null when onCreate finished early, and in that case no flag was ever set.
        if (device != null) {
            AppSettings.getInstance().setTransferScreenActive(device.getDeviceId(), false);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ConnectRequestSender is paused while this screen is in the background and resumed in
        // onResume.
        ConnectRequestSender.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectRequestSender.getInstance().resume();
    }

}
