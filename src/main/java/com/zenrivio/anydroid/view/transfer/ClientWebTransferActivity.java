/*
 * Shows the file transfer list for one connected device, named by the "deviceId" intent extra.
 * onCreate reads the extras, builds the list view, loads stored history through RxHelper and
 * registers on EventBus. From then on, live ProgressData events for that device update their row
 * in place or append a new one, and connection-loss and keep-screen events close the screen or
 * toggle the screen-on flag. The popup menu offers disconnect, after a confirm dialog, and clear,
 * which deletes received files with a progress dialog, drops their history rows per group and then
 * empties the list. progressList is the one list object shared with the adapter.
 */
package com.zenrivio.anydroid.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.explore.FileOpenPresenter;

import app.session.ConnectionState;
import app.session.PageCache;

import com.zenrivio.anydroid.adpater.TransportRecyleviewAdapter;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.eventbus.KeepScreen;
import com.zenrivio.anydroid.model.file.SyncFile;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.customcontrol.DragImgeView;
import com.zenrivio.anydroid.widget.ClearDialog;
import com.zenrivio.anydroid.widget.DeleteAsyncDialog;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anydroid.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import callback.ResultCallback;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import app.transfer.db.TransferSessionDao;

import app.util2.DateUtils;
import app.util2.DisplayUtil;
import app.util2.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.SessionRecord;
import model.TransferRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.RxHelper;

/**
 * Registers itself as the result callback of its FileOpenPresenter in initData.
 */
public class ClientWebTransferActivity extends BaseActivity implements ResultCallback<List<Object>> {

    private RecyclerView recyclerView;
    private ImageButton ib_back;
    private TextView tv_title;
    private ImageButton ib_more;
    private TransportRecyleviewAdapter adapter;
    /**
     * Created in initData, passed to the adapter, then released and set to null in onDestroy.
     */
    private FileOpenPresenter transferClient;
    private String deviceName;
    private String deviceId;
    private String platformCode;
    /**
     * Time in milliseconds of the last title row added by a live event; starting at 0 means the
     * first live item always gets a title.
     */
    private long time = 0l;
    /**
     * Index of the row last updated in place; the scroll-to-top button scrolls to this index, not
     * to row 0.
     */
    private int position = 0;
    private DragImgeView iv_drag;
    private ImageView iv_top;
    private DeleteAsyncDialog deleteDialog;
    /**
     * Written by startClearTask just before the task starts and read inside deleteReceivedFiles;
     * volatile so the task sees that write.
     */
    private volatile List<ProgressData> clearSnapshot;

    /**
     * 删除已接收的文件并清空传输记录
     */
    private void startClearTask(Object traffic, Boolean clearMedia) {
        // Nothing is cleared at all on an empty list: no dialog is shown and no history rows are
        // deleted.
        if (progressList == null || progressList.size() == 0) {
            return;
        }
        // The dialog is created once and reused by later clears.
        if (clearMedia) {
            if (deleteDialog == null) {
                deleteDialog = new DeleteAsyncDialog(this);
                deleteDialog.setCanceledOnTouchOutside(false);
            }
            deleteDialog.show();
        }
        IConsumerSecond<Integer, Integer> callback = this::postDeleteProgress;
        // The background task works on a copy, as the main thread keeps changing the list.
        clearSnapshot = new ArrayList<>(progressList);
        // deleteReceivedFiles gets the unused input "", and its result goes to clearProgressList,
        // which empties the visible list.
        new RxHelper<String, Boolean>().subscribeFunction("", x -> deleteReceivedFiles(clearMedia, callback, x), this::clearProgressList);
    }

    /**
     * Runs on the UI thread via postDeleteProgress; the dialog closes once progress reaches the
     * count, e.g. (5, 5).
     */
    private void updateDeleteProgress(Integer progress, Integer cnt) {
        deleteDialog.setText(progress, cnt);
        if (progress.equals(cnt)) {
            deleteDialog.dismiss();
        }
    }

    private void postDeleteProgress(Integer progress, Integer cnt) {
        // No dialog exists unless a media clear has created one, so the counts are then dropped.
        if (deleteDialog == null) {
            return;
        }
        runOnUiThread(() -> updateDeleteProgress(progress, cnt));
    }

    /**
     * Reads the snapshot, never the live list, so rows added during the clear are neither deleted
     * nor counted.
     */
    private Boolean deleteReceivedFiles(Boolean clearMedia, IConsumerSecond<Integer, Integer> callback, String x) {
        List<ProgressData> progressList = clearSnapshot;
        if (clearMedia) {
            SyncFile syncFile = new SyncFile();
            // The count covers every row, including title and send rows, while only receive rows
            // move the counter.
            int mediaCnt = progressList.size();
            int i = 0;
            for (ProgressData oData : progressList) {
                // Title and send rows are skipped without counting, so their files stay on disk.
                if (oData.getType() != ProgressDataType.receive) {
                    continue;
                }
                try {
                    java.io.File file = new java.io.File(oData.getPath());
                    if (file.exists()) {
                        file.delete();
                        // The path goes to SyncFile.syncToDevice only after a file that existed
                        // has been deleted.
                        syncFile.syncToDevice(oData.getPath(), true);
                    }

                } catch (Exception ex) {
                    // A failure on one file is printed and the loop goes on; the counter still
                    // advances for that row.
                    ex.printStackTrace();
                }
                i++;
                if (callback != null) {
                    callback.accept(i, mediaCnt);
                }
            }
            if (callback != null) {
                // This final report makes progress equal the count, so the dialog closes even when
                // some rows were skipped: with 5 rows of which 2 are received, the reports are (1,
                // 5), (2, 5) and then (5, 5).
                callback.accept(mediaCnt, mediaCnt);
            }
        }
        // The history rows of every group shown are removed, as the whole list is cleared.
        java.util.Set<String> groupIds = new java.util.HashSet<>();
        // Title rows carry the group id as well, and the set makes each group's delete run once.
        for (ProgressData oData : progressList) groupIds.add(oData.getGroupId());
        for (String groupId : groupIds) DatabaseGateway.getInstance().delete(new TransferHistoryDao(), "groupId", groupId);
        return true;
    }

    private void clearProgressList(Boolean x) {
        // Clears the live list the adapter shows, not the snapshot.
        progressList.clear();
        adapter.notifyDataSetChanged();
    }


    private List loadDeviceProgressList(String deviceId) {
        // The argument from loadHistory is not used; the query uses the device id read in
        // initData.
        return queryProgressList(this.deviceId);
    }

    private void appendProgressData(List progressList) {
        // queryProgressList gives null when the session query returns null; that and an empty
        // result change nothing. Otherwise history is added after any live rows already shown, and
        // the list scrolls to the end.
        if (progressList != null && progressList.size() > 0) {
            this.progressList.addAll(progressList);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(this.progressList.size() - 1);
        }
    }

    /**
     * Kept so onMenuItemSelected can refresh and dismiss the popup that called it.
     */
    private BubbleWithArrowPopup mDialog = null;

    private void onMenuItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions follow the order of items added in showMenuPopup: 0 is disconnect, 1 is clear.
        switch (position) {
            case 0:
                disConnect();
                break;
            case 1:
                showClearDialog();
                break;
        }
        mDialog.notifyDataSetChanged();
        mDialog.dismiss();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onMenuClick(View view) {
        showMenuPopup(view);
    }

    private void onDragClick(View view) {
        // setDragEnabled negates its flag, so this call passes true to setDrag.
        setDragEnabled(false);
    }

    private void onScrollToTopClick(View view) {
        recyclerView.smoothScrollToPosition(position);
    }

    private void loadHistory() {
        // The query and its result pass through RxHelper; the loaded rows are appended by
        // appendProgressData.
        new RxHelper<String, List>().subscribeFunction("", this::loadDeviceProgressList, this::appendProgressData);
    }

    private void showMenuPopup(View v) {
        // Item order must match the position switch in onMenuItemSelected.
        List<MenuData> items = new ArrayList<>();
        items.add(new MenuData(getString(R.string.disconnect_title), R.drawable.ic_menu_disconnect, R.color.menu_text_unselected, R.color.menu_text_selected));
        items.add(new MenuData(getString(R.string.clear), R.drawable.ic_menu_clear, R.color.menu_text_unselected, R.color.menu_text_selected));
        mDialog = new BubbleWithArrowPopup(this, items, (AdapterView<?> a, View b, int c, long d) -> onMenuItemSelected(a, b, c, d));
        // The popup is offset 10 dp across and 30 dp down from the menu button.
        mDialog.showAsDropDown(v, DisplayUtil.dpToPx(10.0F), DisplayUtil.dpToPx(30.0F));
    }

    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        ib_back.setOnClickListener(this::onBackClick);
        ib_more.setOnClickListener(this::onMenuClick);
        iv_drag.setOnClickListener(this::onDragClick);
        iv_top.setOnClickListener(this::onScrollToTopClick);
    }

    private void setupRecyclerView() {
        // A span count of 1 lays the rows out in a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same list object, so each change to progressList here is followed
        // by a notify call.
        adapter = new TransportRecyleviewAdapter(recyclerView, transferClient, this, progressList, this.platformCode);
        recyclerView.setAdapter(adapter);
        //关闭RecyclerView 的通知更新的效果
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setDragEnabled(boolean on) {
        // The flag is negated: enabling drag here means setDrag(false).
        iv_drag.setDrag(!on);
    }

    private void disConnect() {
        // When not connected the menu item does nothing and the screen stays open.
        if (!ConnectionState.getInstance().isConnected()) {
            return;
        }
        SetDialogView dialog = new SetDialogView(this);
        dialog.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                // Clears the presenter's temp data, then finishing leads to onDestroy, which
                // releases it.
                transferClient.clearTemp();
                finish();
            }

            @Override
            public void cancel(View view) {
            }
        }, getString(R.string.disconnect_title), getString(R.string.disconnect_message), getString(R.string.cancel), getString(R.string.disconnect_confirm));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing deviceId extra leaves the field null, and shouldIgnoreData then drops every
        // live event.
        deviceName = intent.getStringExtra("deviceName");
        deviceId = intent.getStringExtra("deviceId");
        platformCode = intent.getStringExtra("platformCode");
        // Must run before findViews, since setupRecyclerView passes transferClient and
        // progressList to the adapter.
        transferClient = new FileOpenPresenter(this);
        transferClient.setCallback(this);
        progressList = new ArrayList<>();
    }

    private void showClearDialog() {
        // ClearDialog calls startClearTask with its two values, the Boolean choosing whether
        // received files are deleted too.
        new ClearDialog<>(this, null, this::startClearTask).setProgressDataType(ProgressDataType.receive).show();
    }

    /***
     * 初始化界面状态
     */
    private void initViewState() {
        tv_title.setText(deviceName);
        // The drag button starts hidden, and setDragEnabled(true) sets setDrag(false).
        iv_drag.setVisibility(View.GONE);
        setDragEnabled(true);
    }

    private boolean shouldIgnoreData(ProgressData oData) {
        // Events without a device id or for another device are dropped, so this screen only shows
        // its own device.
        if (oData == null) {
            return true;
        }
        String deviceId = oData.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return true;
        }
        if (!deviceId.equals(this.deviceId)) {
            return true;
        }
        return false;
    }

    private void updateProgressItem(ProgressData data) {
        // Rows are matched with ProgressData.equals; no match means the event is a new item.
        int index = progressList.indexOf(data);
        if (index != -1) {
            position = index;
            // The row shows the newest event of its item.
            progressList.set(index, data);
            // An ignored item is first stored, then removed, and the remove is what the adapter is
            // told about.
            if (data.isIgnore()) {
                progressList.remove(index);
                adapter.notifyItemRemoved(index);
            } else if (data.getTaskEnum() == TaskEnum.succeed) {
                adapter.notifyItemChanged(index);
            } else {
                adapter.notifyItemChanged(index, "updateProgress");
            }

        } else {
            long cur = System.currentTimeMillis();
            // Example: with time at 100000, an event at 108000 (8 s later) adds no title, but one
            // at 111000 (11 s later) adds a title and sets time to 111000.
            if ((cur - time) > 10 * 1000 || progressList.size() == 0) {
                time = cur;
                ProgressData timeData = new ProgressData();
                timeData.setType(ProgressDataType.title);
                timeData.setTime(DateUtils.formatDisplayDate(cur));
                timeData.setGroupId(data.getGroupId());
                progressList.add(timeData);
                adapter.notifyItemInserted(progressList.size() - 1);
            }
            progressList.add(data);
            adapter.notifyItemInserted(progressList.size() - 1);
            // Each new item scrolls the list to the end.
            recyclerView.smoothScrollToPosition(progressList.size() - 1);
        }
    }

    /**
     * 查找控件
     */
    private void findViews() {
        recyclerView = findViewById(R.id.transfer_recycler);
        ib_back = findViewById(R.id.back);
        tv_title = findViewById(R.id.title);
        ib_more = findViewById(R.id.more);
        iv_drag = findViewById(R.id.drag_button);
        // The drag view is sized from the values kept in PageCache.
        iv_drag.setWH(PageCache.getInstance().getPageSize(), PageCache.getInstance().getPageCount());
        iv_top = findViewById(R.id.scroll_top);
        // Listeners, adapter and initial state are set only after all views are found.
        bindClickListeners();
        setupRecyclerView();
        initViewState();
    }

    /**
     * 查询指定设备的文件传输历史记录
     */
    public List<ProgressData> queryProgressList(String deviceId) {
        // Returns null when the session query returns null; sessions without history rows add
        // nothing, not even a title.
        List<SessionRecord> sessionList = DatabaseGateway.getInstance().query(new TransferSessionDao(), null, null, "deviceId", deviceId);
        if (sessionList != null) {
            List<ProgressData> data = new ArrayList<>();
            Random random = new Random();
            for (SessionRecord item : sessionList) {
                List<TransferRecord> list = DatabaseGateway.getInstance().query(new TransferHistoryDao(), null, null, "groupId", item.getGroupId());
                if (list != null && list.size() > 0) {
                    ProgressData timeData = new ProgressData();
                    timeData.setType(ProgressDataType.title);
                    timeData.setTime(DateUtils.formatDisplayDate(item.getTime()));
                    timeData.setGroupId(item.getGroupId());
                    data.add(timeData);
                    // max falls between 4 and 23, so separator titles land at different places on
                    // each load.
                    int max = random.nextInt(20) + 4;
                    int i = 1;
                    for (TransferRecord it : list) {
                        // 每隔若干条记录插入一个时间标题
                        if (it.getTime() != 0 && (++i) > max) {
                            i = 0;
                            ProgressData sepTime = new ProgressData();
                            sepTime.setType(ProgressDataType.title);
                            sepTime.setTime(DateUtils.formatDisplayDate(it.getTime()));
                            sepTime.setGroupId(item.getGroupId());
                            data.add(sepTime);
                            max = random.nextInt(20) + 4;
                        }
                        ProgressData progressData = new ProgressData();
                        progressData.setDeviceId(deviceId);
                        progressData.setGroupId(item.getGroupId());
                        progressData.setId(String.valueOf(it.getId()));
                        progressData.setMemberId(it.getMemberId());
                        progressData.setFileName(it.getFileName());
                        progressData.setTaskEnum(TaskEnum.succeed);
                        progressData.setContentLength(it.getSize());
                        progressData.setCurrentSize(it.getSize());
                        if (!TextUtils.isEmpty(it.getPath()) && it.getPath().startsWith("contact://")) {
                            progressData.setCategory("contact");
                            progressData.setData(JsonUtils.fromJson(it.getPath().substring(10), Data.class));
                        }
                        progressData.setPath(it.getPath());
                        // A send value of 1 marks a sent file; any other value counts as received.
                        progressData.setType(it.getSend() == 1 ? ProgressDataType.send : ProgressDataType.receive);
                        data.add(progressData);
                    }
                }
            }
            return data;
        }
        return null;
    }

    /**
     * Created in initData and kept as the same object for the adapter's whole lifetime.
     */
    private List<ProgressData> progressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_web_transfer);
        initData();
        findViews();
        // Registration comes after the view and history setup, so live events are only received
        // from this point.
        loadHistory();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and drops it; the isRegistered check guards the unregister call.
        transferClient.release();
        transferClient = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage connectRemoveEvent) {
        NotifyConnectData data = JsonUtils.fromJson(connectRemoveEvent.getJsonMessage(), NotifyConnectData.class);
        // Only an event that parses and reports a disconnect closes the screen; unparseable
        // messages are ignored.
        if (data != null && !data.isConnect()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen keepScreen) {
        // A finishing screen leaves the window flag as it is.
        if (!this.isFinishing()) {
            if (keepScreen.isOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData oData) {
        if (shouldIgnoreData(oData)) {
            return;
        }
        // Each accepted event sets setDrag(true) on the drag button before its row is updated.
        setDragEnabled(false);
        updateProgressItem(oData);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
