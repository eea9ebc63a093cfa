/*
 * Shows the per-file progress of one transfer group for the currently connected device and lets
 * the user filter, retry, cancel or delete its items. onCreate reads the group id and task
 * category from the intent, then builds the adapter over progressList, then wires the views, and
 * only then registers for EventBus, so live events always find the adapter in place. Stored rows
 * arrive once through GroupProgressLoader, and live ProgressData events are merged into both
 * progressList and filteredList. The adapter shows filteredList while a filter is chosen and
 * progressList otherwise. Edit mode drives row selection, which the clear (cancel or delete) and
 * retry actions then read.
 */
package com.zenrivio.anydroid.view.transfer;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import app.adapter.ProgressAdapter;
import rx.RxHelper;
import app.connect.TransferTaskManager;
import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import app.fileopen.FileOpener;
import app.progress.GroupProgressLoader;
import request.ConnectRequestSender;
import app.session.AppNetwork;
import app.session.FeatureFlags;
import app.util2.DisplayUtil;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.daemonservice.PhoneTransferService;
import com.zenrivio.anydroid.eventbus.DeleteGroup;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.KeepScreen;
import com.zenrivio.anydroid.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.widget.ClearDialog;
import com.zenrivio.anydroid.widget.DeleteAsyncDialog;
import com.zenrivio.anydroid.widget.ToastUIView;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anydroid.widget.bubblepop.MenuData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The screen keeps its own copies of the list state, and the adapter is pointed at one of the two
 * lists through setData.
 */
public class PhoneTransferDetailActivity extends BaseActivity {
    /**
     * Group taken from the intent extra; ProgressData events for any other group are ignored, and
     * the whole-group cancel and the DeleteGroup event use it.
     */
    private String groupId;
    /**
     * Current device from ConnectionDeviceManager. Its ip is cleared when the device is removed
     * and refreshed from sticky connection events, and an empty ip blocks every retry path.
     */
    private WifiConnectionData connectionData;
    private ProgressAdapter adapter;
    private ListView listView;
    private ImageView editButton;
    private ImageView filterButton;
    private TextView selectAllView;
    private TextView cancelSelectView;
    private List<MenuData> menuItems = new ArrayList<>();
    private BubbleWithArrowPopup filterPopup;
    private ProgressDialog progressDialog;
    /**
     * Rows are replaced in place by memberId, so each member has at most one row here.
     */
    private List<ProgressData> progressList; // all progress items of the group
    /**
     * Only a cache: entries can point at a shifted row after removals, so every read checks the
     * memberId at that index before trusting it.
     */
    private Map<String/*memberId*/, Integer/*index*/> indexByMemberId; // index for progressList
    /**
     * An empty filteredList is what the merge code reads as "the adapter is showing progressList".
     */
    private List<ProgressData> filteredList = new ArrayList<>(); // items matching the current filter
    private Map<String/*memberId*/, Integer/*index*/> filteredIndexByMemberId; // index for filteredList
    /**
     * Used as a set; the values are always true. It only grows, so cancelled members stay hidden
     * even if events for them keep coming.
     */
    private Map<String, Boolean> removedMemberIds; // items removed by the user
    /**
     * Compared with "cloud" to block opening sent items, and passed along when received items are
     * retried.
     */
    private String taskCategory;
    /**
     * Updated on every scroll state change. Rows are scrolled into view automatically only after
     * more than 5000 ms without one, so the list does not jump while the user is moving it.
     */
    private long lastScrollTime = System.currentTimeMillis();
    private DeleteAsyncDialog deleteDialog;
    /**
     * Opens files that are not handled by the image viewer.
     */
    private FileOpener previewHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because initView and initListener use the adapter and
        // connectionData that it creates.
        setContentView(R.layout.activity_layout_detail);
        initData();
        initView();
        initListener();
        // Registered after the views exist, because the sticky WifiConnectionData event can be
        // delivered during register and it writes to tv_connect_state.
        EventBus.getDefault().register(this);
        // Keeps the screen on from the start when the flag is enabled; KeepScreen events can
        // change this later.
        if (FeatureFlags.getInstance().isEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Live events can arrive before this async result, so onMembersLoaded skips members
        // already merged instead of adding duplicate rows.
        new GroupProgressLoader().queryGroupProgress(groupId, connectionData.getDeviceId(), (list) -> {
            onMembersLoaded(list);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate, so no event handler runs on a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen keepScreen) {
        // Skips window flag changes once the screen is closing.
        if (!isFinishing()) {
            if (keepScreen.isOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage removeDeviceFromUIMessage) {
        // Only reacts to the device shown here. Clearing the ip makes the retry paths show the
        // connection error toast until a new ip arrives.
        if (removeDeviceFromUIMessage.getWifiConnectionData()
                .getDeviceId().equals(connectionData.getDeviceId())) {
            connectionData.setIp(null);
            ((TextView) findViewById(R.id.tv_connect_state)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.tv_connect_state)).setText(R.string.connect);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {
        // The removed check comes first, so a cancelled member never comes back even if its group
        // matches.
        if (removedMemberIds.containsKey(progressData.getMemberId())) {
            return;// 删除的条目不显示
        }
        if (!groupId.equals(progressData.getGroupId())) {
            return;
        }
        // Every accepted event updates the full list; mergeIntoFilteredProgress returns at once
        // when no filter is set.
        mergeIntoAllProgress(progressData); // save all progress
        mergeIntoFilteredProgress(progressData); // save select progress
    }

    /**
     * Sticky, so the last posted connection is delivered on registration and the state label
     * reflects a connection made before this screen opened.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WifiConnectionData wifiConnectionData) {
        if (!wifiConnectionData.getDeviceId().equals(connectionData.getDeviceId())) {
            return;
        }
        // An empty ip is ignored so it can never overwrite a known address.
        if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
            return;
        }
        connectionData.setIp(wifiConnectionData.getIp());
        ((TextView) findViewById(R.id.tv_connect_state)).setTextColor(Color.parseColor("#388BEC"));
        ((TextView) findViewById(R.id.tv_connect_state)).setText(R.string.connected);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While rows are selectable, back leaves edit mode instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isSelectMode()) {
            setEditMode(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the shared request sender follow this screen's visibility.
        ConnectRequestSender.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectRequestSender.getInstance().resume();
    }

    private void initData() {
        previewHelper = new FileOpener();
        // The maps are created before the extras check.
        removedMemberIds = new HashMap<>();
        indexByMemberId = new HashMap<>();
        filteredIndexByMemberId = new HashMap<>();
        groupId = getIntent().getStringExtra("groupId");
        taskCategory = getIntent().getStringExtra("taskCategory");
        // Both extras are required; without either one the screen closes.
        if (groupId == null || taskCategory == null) {
            finish();
            return;
        }
        connectionData = ConnectionDeviceManager.getInstance().getCurrentWifiData();
        progressList = new ArrayList<>();
        // The adapter starts bound to progressList, which is the unfiltered view.
        adapter = new ProgressAdapter(this, connectionData.getIp(), progressList, new ProgressAdapter.ProgressListener() {
            @Override
            public void onAllSelectedChanged(boolean isAllSelected) {
                // Passing false only updates the select-all label; pushing the value back into the
                // adapter would re-select rows and call this listener again.
                updateSelectMode(isAllSelected,false);
            }

            @Override
            public void onToolbarVisibilityChanged(int visibility) {
                // The clear and retry buttons follow the visibility the adapter asks for; each is
                // set only when it differs.
                if (findViewById(R.id.tv_clear).getVisibility() != visibility) {
                    findViewById(R.id.tv_clear).setVisibility(visibility);
                }

                if (findViewById(R.id.tv_retry).getVisibility() != visibility) {
                    findViewById(R.id.tv_retry).setVisibility(visibility);
                }
            }
        });
    }

    private void initView() {
        listView = findViewById(R.id.lv_detail);
        listView.setAdapter(adapter);
        // A blank footer 52 dp high. It takes a list position after the last data row, so both
        // click handlers check positions against the data size.
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(52.0f)));
        listView.addFooterView(view);

        // Initial state comes from deviceOnline; later connection and removal events update the
        // same label.
        if (ConnectionDeviceManager.getInstance().deviceOnline(connectionData.getDeviceId())) {
            ((TextView) findViewById(R.id.tv_connect_state)).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) findViewById(R.id.tv_connect_state)).setText(R.string.connected);
        } else {
            ((TextView) findViewById(R.id.tv_connect_state)).setTextColor(Color.parseColor("#999999"));
            ((TextView) findViewById(R.id.tv_connect_state)).setText(R.string.connect);
        }
        ((TextView) findViewById(R.id.title)).setText(connectionData.getDeviceName());

        editButton = findViewById(R.id.iv_edit);
        selectAllView = findViewById(R.id.tv_select_all);
        cancelSelectView = findViewById(R.id.tv_cancel);
        filterButton = findViewById(R.id.iv_filter);
        // The order of these four items must match the position cases in onFilterMenuSelected: 0
        // all, 1 in progress, 2 completed, 3 failed.
        menuItems.add(new MenuData(getString(R.string.filter_all), R.drawable.icon_filter_all_48dp, R.color.color_blue, R.color.color_white));
        menuItems.add(new MenuData(getString(R.string.filter_trans), R.drawable.icon_filter_doing_48dp, R.color.color_blue, R.color.color_white));
        menuItems.add(new MenuData(getString(R.string.filter_completed), R.drawable.icon_filter_done_48dp, R.color.color_blue, R.color.color_white));
        menuItems.add(new MenuData(getString(R.string.filter_failed), R.drawable.icon_filter_failed_48dp, R.color.color_blue, R.color.color_white));
        filterPopup = new BubbleWithArrowPopup(this, menuItems, (parent, view1, position, id) -> {
            onFilterMenuSelected(parent, view1, position, id);
        });
    }

    private void initListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only state changes are timed; onScroll is left empty.
                lastScrollTime = System.currentTimeMillis();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            return onItemLongClick(parent, view, position, id);
        });
        editButton.setOnClickListener(view -> {
            onEditClick(view);
        });
        filterButton.setOnClickListener(view1 -> {
            onFilterButtonClick(view1);
        });
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            onBackClick(view);
        });
        cancelSelectView.setOnClickListener(view -> {
            onCancelSelectClick(view);

        });
        selectAllView.setOnClickListener(view -> {
            onSelectAllClick(view);
        });

        findViewById(R.id.tv_clear).setOnClickListener(view -> {
            showClearDialog(view);
        });
        findViewById(R.id.tv_retry).setOnClickListener(view -> {
            retryFailedTasks(view);
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCancelSelectClick(View view) {
        setEditMode(false);
    }

    private void onSelectAllClick(View view) {
        // The tag is null until the first use, so the first tap selects all. After that the tap
        // inverts the stored Boolean, e.g. true leads to updateSelectMode(false, true), which
        // deselects every row.
        if (selectAllView.getTag() == null) {
            updateSelectMode(true, true);
        } else {
            updateSelectMode(!(Boolean) selectAllView.getTag(), true);
        }
    }

    private void onFilterButtonClick(View view) {
        filterPopup.showAsDropDown(filterButton, DisplayUtil.dpToPx(22.0f), DisplayUtil.dpToPx(118.0f));
    }

    private void onEditClick(View view) {
        setEditMode(true);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the data are the footer. With 3 rows the footer is position 3, and 3 > 2
        // returns early.
        if (position > adapter.getData().size() - 1) {
            return;
        }
        if (adapter.isSelectMode()) {
            // In select mode a tap toggles the row's checkbox, so selection stays managed by the
            // adapter's checkbox handling.
            view.findViewById(R.id.checkbox).performClick();
        } else {
            // A failed row is retried instead of opened, and only when the device ip is known.
            if (adapter.getItem(position).getTaskEnum() == TaskEnum.failed) {
                if (TextUtils.isEmpty(connectionData.getIp())) {
                    ToastUIView.makeText(this, R.string.back_up_device_connect_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                retryTransfer(taskCategory, adapter.getItem(position));
                return;
            }
            // Sent items of the cloud category cannot be opened and only show a toast.
            if (taskCategory.equals("cloud") && adapter.getItem(position).getType()==ProgressDataType.send){
                ToastUIView.makeText(this, R.string.cannot_view_the_cloud, Toast.LENGTH_SHORT).show();
                return;
            }
            // Images open in the gallery viewer; when it handles the row, nothing else is tried.
            if (openImagePreview(adapter.getItem(position))) {
                return;
            }
            if (!TextUtils.isEmpty(adapter.getItem(position).getPath()) && !adapter.getItem(position).getPath().startsWith("http://")){
                previewHelper.openByType(this,adapter.getItem(position).getPath(),adapter.getItem(position).getThumbUrl());
            }
        }
    }

    /**
     * Returns true on every path, which consumes the long press so no click follows it; footer
     * presses are swallowed too.
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > adapter.getData().size() - 1) {
            return true;
        }
        // Flips edit mode, then toggles the pressed row's checkbox, so a long press that enters
        // edit mode starts with that row's checkbox clicked.
        setEditMode(!adapter.isSelectMode());
        view.findViewById(R.id.checkbox).performClick();
        return true;
    }

    private void updateSelectMode(boolean isSelectAll, boolean isSelectAllView) {
        // The tag keeps the current all-selected state for onSelectAllClick, and the label names
        // the opposite action.
        selectAllView.setTag(isSelectAll);
        selectAllView.setText(selectAllView.getTag().equals(true) ? R.string.select_none : R.string.select_all);
        // Rows are changed only when the user pressed select all; adapter callbacks pass false and
        // only sync the label.
        if (isSelectAllView) {
            adapter.selectAll(isSelectAll);
        }
    }

    private void onFilterMenuSelected(AdapterView<?> parent, View view, int position, long id) {
        // Single selection: every item is cleared before the tapped one is marked.
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setSelected(false);
        }
        // Each popup row carries its MenuData as the view tag.
        MenuData menuData = (MenuData) view.getTag();
        menuData.setSelected(true);
        // Every case sets guideline_index, to 0.5 for the failed filter and 0 otherwise, and then
        // applies the matching states; null means no filter.
        switch (position) {
            case 0://all
                ((Guideline) findViewById(R.id.guideline_index)).setGuidelinePercent(0);
                filterByTaskEnums(null);
                break;
            case 1://wait and running
                ((Guideline) findViewById(R.id.guideline_index)).setGuidelinePercent(0);
                filterByTaskEnums(new TaskEnum[]{TaskEnum.waiting, TaskEnum.running});
                break;
            case 2://complete
                ((Guideline) findViewById(R.id.guideline_index)).setGuidelinePercent(0);
                filterByTaskEnums(new TaskEnum[]{TaskEnum.succeed});
                break;
            case 3://failed and cancel
                ((Guideline) findViewById(R.id.guideline_index)).setGuidelinePercent(0.5f);
                filterByTaskEnums(new TaskEnum[]{TaskEnum.failed, TaskEnum.cancel});
                break;
        }
        // The popup is refreshed so the new highlight shows, then closed.
        filterPopup.notifyDataSetChanged();
        filterPopup.dismiss();
    }

    private void onMembersLoaded(List<ProgressData> dataList) {
        // A null result leaves the list as it is.
        if (dataList == null) {
            return;
        }
        // The cached index is written only for live events, so members added here are found by a
        // scan when their first event arrives.
        for (ProgressData data : dataList) {
            // Only members already in indexByMemberId are skipped. That map gains entries only
            // from mergeIntoAllProgress.
            if (!indexByMemberId.containsKey(data.getMemberId())) {
                progressList.add(data);
            }
        }
        // One refresh after all rows are appended.
        adapter.notifyDataSetChanged();
    }

    private void mergeIntoAllProgress(ProgressData progressData) {
        // Fast path: the cached index is used only if it is in range and the row there has the
        // same memberId. For example, after a cancel removes one of 5 rows, a cached 4 is out of
        // range for size 4, so the scan finds the member at 3 and caches that.
        int index = -1;
        if (indexByMemberId.get(progressData.getMemberId()) != null) {
            index = indexByMemberId.get(progressData.getMemberId());
        }
        if (index != -1 && progressList.size() > index) {
            if (progressList.get(index).getMemberId().equals(progressData.getMemberId())) {
                progressList.set(index, progressData);
                // Rows of progressList are redrawn only while it is the list on screen, i.e.
                // filteredList is empty.
                if (filteredList.size() == 0) {
                    adapter.refreshItem(index, listView);
                }
                return;
            }
        }
        boolean isRefresh = false;
        for (int i = 0; i < progressList.size(); i++) {
            if (progressList.get(i).getMemberId().equals(progressData.getMemberId())) {
                progressList.set(i, progressData);
                isRefresh = true;
                index = i;
                indexByMemberId.put(progressData.getMemberId(), i);
                break;
            }
        }
        if (isRefresh) {
            if (filteredList.size() == 0) {
                adapter.refreshItem(index, listView);
                // Scrolls only if the user has not scrolled for 5000 ms, and keeps the row a few
                // lines down: index 12 gives setSelection(7), while index 4 is not greater than 5
                // and stays 4.
                if (lastScrollTime + 5000 < System.currentTimeMillis()) {
                    listView.setSelection(index>5?index -5:index);
                }
            }
        } else {
            // A new member goes to the end, so its cached index is the size before the add.
            indexByMemberId.put(progressData.getMemberId(), progressList.size());
            progressList.add(progressData);
            if (filteredList.size() == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void mergeIntoFilteredProgress(ProgressData progressData) {
        // Null statuses mean no filter is active, so there is nothing to keep in sync.
        if (adapter.getFilterStatuses() == null) {
            return;
        }
        boolean isShow = false;
        // The event is shown only if its current state is one of the filter states.
        for (TaskEnum taskEnum : adapter.getFilterStatuses()) {
            if (taskEnum == progressData.getTaskEnum()) {
                isShow = true;
                break;
            }
        }
        // The state moved out of the filter, so every copy of the member is removed; i-- keeps the
        // loop from skipping the row that shifts into i. Stale cached indexes are caught later by
        // the memberId check.
        if (!isShow) {
            boolean isRemove = false;
            for (int i = 0; i < filteredList.size(); i++) {
                if (progressData.getMemberId().equals(filteredList.get(i).getMemberId())) {
                    filteredList.remove(i);
                    i--;
                    isRemove = true;
                }
            }
            if (isRemove) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        int index = -1;
        if (filteredIndexByMemberId.get(progressData.getMemberId()) != null) {
            index = filteredIndexByMemberId.get(progressData.getMemberId());
        }

        // The same verified fast path as in mergeIntoAllProgress, using the filtered cache.
        if (index != -1 && filteredList.size() > index) {
            if (filteredList.get(index).getMemberId().equals(progressData.getMemberId())) {
                filteredList.set(index, progressData);
                adapter.refreshItem(index, listView);
                return;
            }
        }

        // Fallback scan; it re-caches the index it finds.
        boolean isRefresh = false;
        for (int i = 0; i < filteredList.size(); i++) {
            if (filteredList.get(i).getMemberId().equals(progressData.getMemberId())) {
                filteredList.set(i, progressData);
                isRefresh = true;
                index = i;
                filteredIndexByMemberId.put(progressData.getMemberId(), i);
                break;
            }
        }
        if (isRefresh) {
            adapter.refreshItem(index, listView);
            // The same 5000 ms scroll rule and five-row offset as for the full list.
            if (lastScrollTime + 5000 < System.currentTimeMillis()) {
                listView.setSelection(index > 5 ? index - 5 : index);
            }
        } else {
            // A member that newly matches is appended; its index is cached by the scan on its next
            // event.
            filteredList.add(progressData);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null shows everything: filteredList is cleared, so the merge code goes back to treating
     * progressList as the visible list.
     */
    private void filterByTaskEnums(TaskEnum[] taskEnums) {
        if (taskEnums == null) {
            filteredList.clear();
            adapter.setData(progressList);
            adapter.setFilterStatuses(null);
            return;
        }
        filteredList.clear();
        // Both the list and its cache are rebuilt from progressList each time a filter is picked.
        filteredIndexByMemberId.clear();
        int position = -1; // 查询第一个正在运行的任务的索引
        // The outer loop runs over states, so rows are grouped by the order given. With {waiting,
        // running}, all waiting rows come first, and position records where the first running row
        // landed in filteredList.
        for (TaskEnum taskEnum : taskEnums) {
            for (ProgressData data : progressList) {
                if (data.getTaskEnum() == taskEnum) {
                    if (data.getTaskEnum() == TaskEnum.running && position == -1) {
                        position = filteredList.size();
                    }
                    filteredList.add(data);
                }
            }
        }
        // Indexes are cached only after the list is complete, so they match final positions.
        for (int i = 0; i < filteredList.size(); i++) {
            filteredIndexByMemberId.put(filteredList.get(i).getMemberId(), i);
        }
        adapter.setData(filteredList);
        // Stored on the adapter so that mergeIntoFilteredProgress can test later events against
        // the same states.
        adapter.setFilterStatuses(taskEnums);
        // Scrolls to the first running row when the filter has one.
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    private void setEditMode(boolean isEditMode) {
        // In edit mode the navigation and filter buttons give way to select all and cancel.
        editButton.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        filterButton.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);

        selectAllView.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        cancelSelectView.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        // Leaving edit mode hides clear and retry and deselects every row before the adapter drops
        // select mode.
        if (!isEditMode) {
            findViewById(R.id.tv_clear).setVisibility(View.GONE);
            findViewById(R.id.tv_retry).setVisibility(View.GONE);
            updateSelectMode(false, true);
        }
        adapter.setSelectMode(isEditMode);
    }

    /**
     * Background cancel callbacks are moved to the UI thread, because the handlers touch dialogs
     * and finish the screen.
     */
    private void postDeleteGroupResult(Integer total, Integer cur) {
        runOnUiThread(() -> {
            onDeleteGroupResult(total, cur);
        });
    }

    private void onDeleteGroupResult(Integer total, Integer cur) {
        if (deleteDialog != null) deleteDialog.setText(total, cur);
        // total equal to cur means the work is done. Then the dialog closes, DeleteGroup is posted
        // with this group and the screen closes; (0, 0) ends it at once.
        if (total.equals(cur)) {
            if (deleteDialog != null) deleteDialog.dismiss();
            EventBusSendMsg.post(new DeleteGroup(groupId));
            finish();
        }
    }

    private void postCancelResult(Integer total, Integer cur) {
        runOnUiThread(() -> {
            onCancelResult(total, cur);
        });
    }

    /**
     * Partial cancels only update and close the dialog; the rows were already removed locally.
     */
    private void onCancelResult(Integer total, Integer cur) {
        deleteDialog.setText(total, cur);
        if (total.equals(cur)) {
            deleteDialog.dismiss();
        }
    }

    private void cancelTransfers(boolean isDeleteRemote) {
        // With nothing shown there is nothing to cancel.
        if (adapter.getData().size() == 0) {
            return;
        }
        boolean isSendData = false;
        // The direction of the first shown row is used for the whole request.
        if (adapter.getData().get(0).getType() == ProgressDataType.send) {
            isSendData = true;
        }
        // The progress dialog is shown only when remote files are deleted as well; it is created
        // once and reused.
        if (isDeleteRemote) {
            if (deleteDialog == null) {
                deleteDialog = new DeleteAsyncDialog(this);
                deleteDialog.setCanceledOnTouchOutside(false);
            }
            deleteDialog.show();
        }
        // All rows are selected on the unfiltered view, so the request names only the groupId and
        // ends the whole group through postDeleteGroupResult.
        if (adapter.isAllSelected() && filteredList.size() == 0) {
            TransferCancelData data = new TransferCancelData();
            data.setGroupId(groupId);
            data.setDeleteFile(isDeleteRemote);
            data.setSend(isSendData);
            new TransferTaskManager().cancelInBackground(connectionData.getIp(), data, this::postDeleteGroupResult);
            // Progress comes back only while received files are deleted; otherwise the group is done here.
            if (!isDeleteRemote || isSendData) {
                postDeleteGroupResult(0, 0);
            }
        } else {
            // Otherwise only the selected rows of the shown list are sent, by memberId.
            List<String> selectedMemberIds = new ArrayList<>();
            for (ProgressData data : adapter.getData()) {
                if (data.isSelect()) {
                    selectedMemberIds.add(data.getMemberId());
                }
            }
            TransferCancelData data = new TransferCancelData();
            data.setMemberIds(selectedMemberIds);
            data.setSend(isSendData);
            data.setDeleteFile(isDeleteRemote);
            new TransferTaskManager().cancelInBackground(connectionData.getIp(), data, this::postCancelResult);
            // Progress comes back only while received files are deleted; sent items are done here.
            if (isDeleteRemote && isSendData) {
                postCancelResult(0, 0);
            }

            // Members are marked removed before their rows are dropped, so later events for them
            // are ignored; i-- keeps the removal loop from skipping shifted rows.
            for (String memberId : selectedMemberIds) {
                removedMemberIds.put(memberId, true);
                for (int i = 0; i < progressList.size(); i++) {
                    if (memberId.equals(progressList.get(i).getMemberId())) {
                        progressList.remove(i);
                        i--;
                    }
                }
            }
            // Selected rows are also dropped from filteredList, which is what the adapter shows
            // under a filter.
            for (int i = 0; i < filteredList.size(); i++) {
                if (filteredList.get(i).isSelect()) {
                    filteredList.remove(i);
                    i--;
                }
            }
            adapter.notifyDataSetChanged();
            // Leaving edit mode clears what is left of the selection.
            setEditMode(false);
        }
    }

    private void onClearConfirmed(String tag, Boolean isDeleteRemote) {
        // The dialog's choice says whether remote files are deleted as well.
        cancelTransfers(isDeleteRemote);
    }

    private void showClearDialog(View view) {
        // The dialog is given the type of the first row, or send when the list is empty.
        new ClearDialog<>(this, "", this::onClearConfirmed).setProgressDataType(progressList.size() > 0 ? progressList.get(0).getType() : ProgressDataType.send).show();
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * One retry request per member goes through PhoneTransferService.
     */
    private void retryMembers(List<String> failedReceiveIds) {
        for (int i = 0; i < failedReceiveIds.size(); i++) {
            TransferRetryData data = new TransferRetryData();
            data.setIp(connectionData.getIp());
            data.setDeviceId(connectionData.getDeviceId());
            data.setMemberId(failedReceiveIds.get(i));
            PhoneTransferService.retryTransfer(data);
        }
    }

    private void onRetryResponse(Integer state) {
        // Any status other than 200 shows the error toast.
        if (state.intValue() != 200) {
            showErrorToast();
        }
    }

    private void retryFailedTasks(View view) {
        // Retry needs a known device ip.
        if (TextUtils.isEmpty(connectionData.getIp())) {
            ToastUIView.makeText(this, R.string.back_up_device_connect_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.retrying));
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // The dialog closes after a fixed 5000 ms, whether or not the retries have answered.
        progressDialog.show();
        new Handler().postDelayed(this::dismissProgress, 5000);
        List<String> failedReceiveIds = new ArrayList<>();
        List<String> failedSendIds = new ArrayList<>();
        for (ProgressData data : adapter.getData()) {
            // Only selected failed rows are retried, split by direction. They are set to waiting
            // at once, so the rows stop showing as failed.
            if (data.isSelect() && data.getTaskEnum() == TaskEnum.failed) {
                if (data.getType() == ProgressDataType.receive) {
                    failedReceiveIds.add(data.getMemberId());
                } else if (data.getType() == ProgressDataType.send) {
                    failedSendIds.add(data.getMemberId());
                }
                data.setTaskEnum(TaskEnum.waiting);
            }
        }
        // Received items are retried one by one through the service, with the id list passed in by
        // RxHelper.
        if (failedReceiveIds.size() > 0) {
            new RxHelper<List<String>, Object>()
                    .subscribeConsumer(failedReceiveIds, strings -> {
                        retryMembers(strings);
                    });
        }
        if (failedSendIds.size() > 0) {
            // Sent items are retried in one batch request to the device.
            new TransferTaskManager().retryMembersInBackground(connectionData.getIp(), connectionData.getDeviceId(), failedSendIds, this::onRetryResponse);
        }
        // Selection and edit mode are reset before the filter goes back to all.
        updateSelectMode(false, true);
        setEditMode(false);

        for (int position = 0; position < menuItems.size(); position++) {
            menuItems.get(position).setSelected(false);
        }
        // after failed message refresh , filter the all option
        menuItems.get(0).setSelected(true);
        ((Guideline) findViewById(R.id.guideline_index)).setGuidelinePercent(0);
        // The filter is reset to all, so the retried rows stay visible as they leave the failed
        // state.
        filterByTaskEnums(null);

    }

    private void showErrorToast() {
        Toast.makeText(PhoneTransferDetailActivity.this, getString(R.string.opt_error), Toast.LENGTH_SHORT).show();
    }

    private void retryTransfer(String taskCategory, ProgressData item) {
        // Writes 0 into the state column of this member's history row before the retry is sent.
        DatabaseGateway.getInstance().update(new TransferHistoryDao(), "state", "memberId", item.getMemberId(), String.valueOf(0));
        // A sent item is retried by the remote device. The request goes to the device ip but
        // carries this phone's address with port from AppNetwork.
        if (ProgressDataType.send == item.getType()) {
            TransferRetryData data = new TransferRetryData();
            data.setDeviceId(connectionData.getDeviceId());
            data.setMemberId(item.getMemberId());
            data.setIp(AppNetwork.getInstance().getAddressWithPort());
            new TransferTaskManager().retryInBackground(connectionData.getIp(), data, this::onResendResponse);
        } else {
            // A received item is retried locally through the service, with the device ip and the
            // task category.
            TransferRetryData data = new TransferRetryData();
            data.setIp(connectionData.getIp());
            data.setDeviceId(connectionData.getDeviceId());
            data.setMemberId(item.getMemberId());
            data.setTaskCategory(taskCategory);
            PhoneTransferService.retryTransfer(data);
        }
    }

    private void onResendResponse(Integer status) {
        if (status.intValue() != 200) {
            showErrorToast();
        }
    }

    private boolean openImagePreview(ProgressData data) {
        // Rows without a thumbnail return false, so the caller opens them by path.
        if (TextUtils.isEmpty(data.getThumbUrl())) {
            return false;
        }
        // A local thumbnail needs the file at the row's path; if it is missing, a toast is shown
        // and true is returned, so nothing else is tried.
        if (data.getThumbUrl().startsWith("file://")) {
            String filePath = data.getPath();
            if (!new File(filePath).exists()) {
                ToastUIView.makeText(this, getString(R.string.file_not_o_exist), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        int index = 0;
        List<String> thumbUrls = new ArrayList<>();
        List<String> fileUrls = new ArrayList<>();
        // The type is taken from the file name; an unknown type falls through to the path opener.
        String type = FileClassification.getInstance().getFileTypeFromUrl(data.getFileName());
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if ("image".equals(type)) {
            for (ProgressData progressData : adapter.getData()) {
                String typeItem = FileClassification.getInstance().getFileTypeFromUrl(progressData.getFileName());
                if (progressData.getThumbUrl() != null && typeItem != null && typeItem.equals("image")) {
                    thumbUrls.add(!progressData.getThumbUrl().startsWith("file://") ? "http://" + connectionData.getIp() + progressData.getThumbUrl() : progressData.getThumbUrl());
                    fileUrls.add(progressData.getFileName());
                }
            }
            // The tapped row's url is built the same way and its index in thumbUrls is found; if
            // it is not found, the viewer opens at 0.
            for (String url : thumbUrls) {
                String currUrl = data.getThumbUrl();
                if (!currUrl.startsWith("file://")){
                    currUrl = "http://" + connectionData.getIp() + data.getThumbUrl();
                }
                if (currUrl.equals(url)){
                    index = thumbUrls.indexOf(url);
                }
            }
            // The viewer gets the list view and the adapter data along with the iconImg id, so it
            // can find each row's image view.
            Diooto diooto = new Diooto(this);
            diooto.urls(thumbUrls.toArray(new String[0]))
                    .names(fileUrls)
                    .type(DiootoConfig.PHOTO)
                    .immersive(false)
                    .position(index)
                    .photoViews(listView, R.id.iconImg, adapter.getData())
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress())
                    .start();
            return true;
        }
        // Files that are not images return false, so onItemClick tries openByType.
        return false;
    }
}
