/*
 * Shows a list of app entries loaded through a presenter and loader, and lets the user pick
 * entries to share or uninstall. onCreate sets up the layout, then calls initData, initView and
 * loadData. loadData empties the lists and starts the presenter, and the presenter answers in
 * onDataLoaded, which converts each AppMetaData into an AppMetaViewData, sorts the rows and
 * notifies the adapter. dataList is the list object the adapter was built with. selectedList holds
 * some of those same row objects, and pageState switches between browsing and selecting.
 * Uninstalling runs as a chain: delete starts at the first selected entry, and each
 * onActivityResult checks that package, then starts the next one.
 */
package com.zenrivio.anydroid.view.explore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ApkAdapter;
import com.zenrivio.anydroid.model.apk.ApkInstallOrUnInstall;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.manager.AppMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bottommenu.CallBackBinder;
import com.zenrivio.protocol.AppMetaData;

import contract.DataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.AppUtil;
import app.util2.PrefsUtil;
import app.util2.StringUtil;

import log.Logger;

import apps.AppDataLoader;
import apps.AppFileInfo;

import loader.AppLoader;

import ui.ExplorePopup;

public class ApkActivity extends ExploreBaseActivity implements DataCallback<String, List<AppMetaData>>{

    /**
     * The logger TAG
     */
    private static final String TAG = PhotoAlbumActivity.class.getName();

    /**
     * The view page state:normal Or select
     */
    private ManagerViewPageState pageState = ManagerViewPageState.Normal;
    /**
     * The presenter that loads the apk list
     */
    protected ThumbnailPresenter<ApkActivity> presenter;
    /**
     * 获取数据
     */
    private AppLoader<List<AppMetaData>> loader;
    /**
     * The Activity Context
     */
    private Context context;
    /**
     * The apk list
     */
    private RecyclerView recyclerView;
    /**
     * The apk list adapter
     */
    private ApkAdapter adapter;
    /**
     * The data to bind to the RecyclerView
     */
    private List<AppMetaViewData> dataList;
    /**
     * The SwipeRefresh UI to SwipeRefresh
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The button that switches to select mode
     */
    private ImageButton selectModeButton;
    /**
     * The back UI in the view layer
     */
    private ImageButton backButton;
    /**
     * The browser Group UI in the view layer
     */
    private Group browserGroup;
    /**
     * The chosen Count UI in the view layer
     */
    private TextView selectedCountView;
    /**
     * "Select all/none" button
     */
    private TextView selectAllView;
    /**
     * The cancel button
     */
    private TextView cancelView;
    /**
     * The select Group UI in the view layer
     */
    private Group selectGroup;
    /**
     * The bottom menu for the selected items
     */
    private BottomSelectedMenuGridView bottomMenu;
    /**
     * If loading refreshing
     */
    private boolean loading;
    /**
     * If empty data, will tips
     */
    private TextView tipsView;
    /**
     * The top title
     */
    private TextView titleView;
    /**
     * The ExplorePopup
     */
    private ExplorePopup explorePopup;
    /**
     * The anchor for showing the ExplorePopup
     */
    private Guideline cutLine;
    /**
     * The arrow for showing the ExplorePopup
     */
    private ImageView storageArrow;
    /**
     * The view for show the ExplorePopup
     */
    private View popupView;
    /**
     * The GridLayoutManager
     */
    private GridLayoutManager layoutManager;
    /**
     * The chosen view data
     */
    private List<AppMetaViewData> selectedList = new ArrayList<>();
    /**
     * Index of the next selected package to uninstall;
     * packages that are still installed after the uninstall request are skipped
     */
    private int uninstallIndex = 0;
    /**
     * Total size of the shared selected data
     */
    private long selectedSize = 0;

    /**
     * Updates the chosen count and the select-all state
     */
    private void updateSelectedCount() {
        // With nothing picked or an empty list, the bottom menu is hidden. Otherwise it is shown,
        // and if the last row was visible before, the list is scrolled to that row again.
        if (selectedList.size() == 0 || dataList.size() <= 0) {
            bottomMenu.setVisibility(View.GONE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        selectedCountView.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf(selectedList.size())));
        // The tag records whether every row is selected, and toggleSelectAll reads it to choose
        // the next action. For example, 5 rows with 5 picked gives true and the label "deselect
        // all". 0 rows with 0 picked gives false, even though the sizes are equal.
        selectAllView.setTag(dataList.size() == selectedList.size()
                && selectedList.size() != 0);
        selectAllView.setText((Boolean) selectAllView.getTag() ? R.string.deselect_all : R.string.select_all);
    }


    /**
     * Browser mode
     */
    private void showNormalMode() {
        pageState = ManagerViewPageState.Normal;
        // clearSelection empties selectedList and resets the row flags and the select-all tag, but
        // it does not notify the adapter itself.
        clearSelection();
        adapter.setSelectPattern(false);
        browserGroup.setVisibility(View.VISIBLE);
        selectGroup.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
        storageArrow.setVisibility(View.VISIBLE);
        selectModeButton.setVisibility(View.VISIBLE);
        // The select button is made INVISIBLE rather than GONE, so it keeps its space in the
        // layout while there is nothing to pick.
        if (dataList == null || dataList.size() == 0) {
            selectModeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * switch select mode
     */
    private void showSelectMode() {
        // selectedList is not changed here. Callers either pick a row first (onSelectEvent) or
        // show the current count first (the select-mode button).
        pageState = ManagerViewPageState.Select;
        adapter.setSelectPattern(true);
        selectModeButton.setVisibility(View.INVISIBLE);
        browserGroup.setVisibility(View.GONE);
        selectGroup.setVisibility(View.VISIBLE);
        storageArrow.setVisibility(View.INVISIBLE);
    }


    private void clearData() {
        // dataList is cleared in place rather than replaced, because the adapter holds this same
        // list object; the notify call then redraws it as empty.
        selectedList.clear();
        dataList.clear();
        selectedCountView.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf("0")));
        adapter.notifyDataSetChanged();
    }

    private void uninstall(String packageName) {
        // Does nothing when no entry is selected.
        if (selectedList == null || selectedList.size() <= 0) {
            return;
        }
        try {
            // The package name is saved in preferences before the request, so onActivityResult can
            // read back which package it asked about.
            PrefsUtil.put(this, "packageNameTemp", packageName);
            /* Uninstall the application */
            ApkInstallOrUnInstall unInstallorInstall = new ApkInstallOrUnInstall();
            unInstallorInstall.uninstallCallback(this, packageName);
        } catch (Exception e) {
            // A failure is only logged and is not rethrown.
            Logger.e(TAG, "uninstall app ex:" + e.getMessage());
        }
    }

    @Nullable
    private List<String> collectSelectedFiles() {
        // Returns null when nothing is selected.
        if (selectedList == null || selectedList.size() == 0) {
            return null;
        }
        List<String> files = new ArrayList<>();
        Gson gson = new Gson();
        for (AppMetaViewData data : selectedList) {
            // Each selected entry becomes one JSON string with its name plus ".apk" and its url.
            // Its size is added to selectedSize, which is not reset here, so the total grows
            // across calls.
            files.add(gson.toJson(new AppFileInfo(data.getName() + ".apk", data.getUrl())));
            selectedSize += data.getSize();
        }
        // Clear the selection
        for (int i = 0; i < dataList.size(); i++) {
            // Once the strings are built, every row flag and selectedList are cleared, so the
            // screen shows no selection afterwards.
            dataList.get(i).setSelect(false);
        }
        adapter.notifyItemRangeChanged(0, dataList.size());
        selectedList.clear();
        updateSelectedCount();
        return files;
    }

    /**
     * The init Callback to implements SwipeRefreshLayout.OnRefreshListener
     */
    private void onRefresh() {
        // A refresh is refused while a load is running or while in select mode. The spinner that
        // the swipe started is turned off again at once.
        if (loading || ManagerViewPageState.Select == pageState) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        setRefreshing(true);
        loadData();
    }


    private void showPopup(View view) {
        try {
            explorePopup = new ExplorePopup(this);
            explorePopup.showWithArrow(cutLine, "apk", storageArrow);

        } catch (Exception e) {
            Logger.d(TAG, "show popselect failed" + e.getMessage());
        }
    }

    private Boolean handleSelectEvent(SelectViewEvent event) {
        // The adapter sends its long-press events here.
        return onSelectEvent(event);
    }

    private void loadData() {
        // startTracking is paired with the stopTracking call at the end of onDataLoaded.
        super.startTracking();
        // Old rows are cleared before the new load so they are not mixed with the new results.
        clearData();
        presenter.setLoader(loader);
        // loading is set before the request, so onRefresh refuses a second load until onDataLoaded
        // clears it.
        loading = true;
        presenter.loadData(null);
    }

    /**
     * The long position click callback to RecycleView.onLongClick
     *
     * @param event the event
     */
    private Boolean onSelectEvent(SelectViewEvent event) {
        // A long press selects the pressed row, switches to select mode, and reports the event as
        // handled by returning true.
        toggleSelect(event.position);
        showSelectMode();
        return true;
    }

    /**
     * 数据加载进度
     *
     * @param isRefreshing Refreshing
     */
    private void setRefreshing(boolean isRefreshing) {
        // Keeps the loading flag and the spinner in step.
        loading = isRefreshing;
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * select all or none
     */
    private void toggleSelectAll() {
        if (dataList == null) {
            return;
        }
        selectedList.clear();
        // The next state is the inverse of the tag. A true tag (all selected) clears every row and
        // leaves selectedList empty; otherwise every row is selected and added. The tag must
        // already hold a Boolean, which the click listener makes sure of.
        boolean allSelected = !(Boolean) selectAllView.getTag();
        for (int i = 0; i < dataList.size(); i++) {
            AppMetaViewData meta = dataList.get(i);
            meta.setSelect(allSelected);
            if (allSelected) {
                selectedList.add(meta);
            }
        }
        adapter.notifyItemRangeChanged(0, dataList.size());
        updateSelectedCount();
    }

    /**
     * cancel or select the meta item
     *
     * @param position position
     */
    private void toggleSelect(int position) {
        // A row's current flag decides whether it is added or removed.
        AppMetaViewData meta = dataList.get(position);
        boolean selected = meta.isSelect();
        if (selected) {
            for (int i = 0; i < selectedList.size(); i++) {
                AppMetaViewData entity = selectedList.get(i);
                // Removal matches on package name and stops at the first match.
                if (entity.getPackageName().equals(meta.getPackageName())) {
                    selectedList.remove(i);
                    break;
                }
            }
        } else {
            selectedList.add(meta);
        }
        meta.setSelect(!selected);
        // Only the changed row is redrawn; the count and select-all state are then recomputed.
        adapter.notifyItemChanged(position);
        updateSelectedCount();
    }

    private void clearSelection() {
        selectedList.clear();
        selectAllView.setTag(false);
        // The label is recomputed from the tag just set, so it always reads "select all" here.
        selectAllView.setText((Boolean) selectAllView.getTag() ? R.string.deselect_all : R.string.select_all);
        for (AppMetaViewData media : dataList) {
            media.setSelect(false);
        }
    }

    /**
     * initialize RecyclerView
     */
    private void initRecyclerView() {
        // A grid with a single column, so the rows form one list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives dataList itself, so every change to that list needs a matching
        // notify call.
        adapter = new ApkAdapter(context, dataList, event -> this.handleSelectEvent(event));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * To show empty data tip, when there is no data
     */
    private void updateEmptyTip() {
        // An empty list shows the tip and forces browse mode, which also clears any selection. A
        // non-empty list shows the select button only outside select mode.
        if (dataList == null || dataList.size() == 0) {
            tipsView.setVisibility(View.VISIBLE);
            selectModeButton.setVisibility(View.INVISIBLE);
            showNormalMode();
        } else {
            tipsView.setVisibility(View.INVISIBLE);
            if (pageState != ManagerViewPageState.Select) {
                selectModeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    private void initData() {
        // Must run before initView, because initRecyclerView uses context and dataList.
        presenter = new ThumbnailPresenter<>(this);
        presenter.attachView(this);
        context = this;
        loader = new AppDataLoader();
        dataList = new ArrayList<>();
    }

    @Override
    public void onDataLoaded(List<AppMetaData> list) {
        // A null result skips the conversion but still stops the spinner and the tracking below.
        if (list != null) {
            for (AppMetaData data : list) {
                AppMetaViewData meta = new AppMetaViewData();
                meta.setName(data.getName());
                meta.setPackageName(data.getPackageName());
                meta.setUrl(data.getUrl());
                meta.setVersionName(data.getVersionName());
                meta.setSize(data.getSize());
                dataList.add(meta);
            }
            // The caller's list is emptied after its entries have been copied into view rows.
            list.clear();
            // Rows are sorted by StringUtil.toSortKey of their names. Then rows whose first
            // character code is above 128 are moved to the end, keeping their sorted order.
            Collections.sort(dataList, (left, right) -> compareByName(left, right));
            // Names starting with a non-ASCII character go to the end
            final List<AppMetaViewData> metas = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getName().toCharArray()[0] > 128) {
                    metas.add(dataList.get(i));
                    dataList.remove(dataList.get(i));
                    // The index steps back after a removal, so the element that moved into slot i
                    // is checked too. For example, [Ω, A, B] becomes metas [Ω] and dataList [A,
                    // B], then [A, B, Ω].
                    i--;
                }
            }
            dataList.addAll(metas);
            adapter.notifyDataSetChanged();
        }
        // setRefreshing(false) already clears loading, so the next line sets the same value again.
        setRefreshing(false);
        loading = false;
        updateEmptyTip();
        super.stopTracking();
    }

    @Override
    public void onBucketsLoaded(String s) {

    }

    @Override
    public void delete() {

    }

    public void initView() {
        // Must run after setContentView, because these views come from the activity_apk layout.
        swipeRefreshLayout = findViewById(R.id.ApkSwipeRefreshLayout);
        recyclerView = findViewById(R.id.rcv_video);
        tipsView = findViewById(R.id.tv_tips);
        selectModeButton = findViewById(R.id.img_switch_camera);
        backButton = findViewById(R.id.img_back);
        browserGroup = findViewById(R.id.ApkgroupBrowser);
        selectedCountView = findViewById(R.id.tv_selected_item);
        // The count starts at "0" before any load or selection.
        selectedCountView.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf("0")));
        selectAllView = findViewById(R.id.tv_select_all);
        cancelView = findViewById(R.id.tv_cancel);
        selectGroup = findViewById(R.id.ApkgroupSelect);
        bottomMenu = findViewById(R.id.bottom_menu_grid);

        // Rename and move are turned off on this screen's bottom menu.
        bottomMenu.setRenameEnable(false);
        bottomMenu.setMoveFileEnable(false);

        titleView = findViewById(androidx.media.R.id.title);
        titleView.setText(getString(R.string.apk));
        cutLine = findViewById(R.id.cutLine);
        storageArrow = findViewById(R.id.img_storage_arrow);
        storageArrow.setVisibility(View.VISIBLE);
        popupView = findViewById(R.id.vw_usb_media_manage);
        initRecyclerView();
        setListener();
    }

    private void setListener() {
        bottomMenu.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void rename() {
                // Rename, move, fly share and play are handed to CallBackBinder together with the
                // callback object.
                CallBackBinder.bindRename(this);
            }

            @Override
            public void moveFile() {
                CallBackBinder.bindMoveFile(this);
            }

            @Override
            public void createFlyShare() {
                CallBackBinder.bindCreateFlyShare(this);
            }

            @Override
            public void share() {
                // The URIs are built before collectSelectedFiles runs, because that call empties
                // selectedList. In the other order, nothing would be shared.
                ArrayList uris = new ArrayList<>();
                for (int i = 0; i < selectedList.size(); i++) {
                    AppMetaViewData meta = selectedList.get(i);
                    uris.add(toMediaUri(meta.getUrl()));
                }
                collectSelectedFiles();
                ApkActivity.super.shareUris(uris);
            }

            @Override
            public void delete() {
                // Starts the uninstall chain at the first selected entry; onActivityResult
                // continues it.
                if (selectedList.size() == 0) {
                    return;
                }
                uninstallIndex = 0;
                uninstall(selectedList.get(0).getPackageName());
            }

            @Override
            public void playTV() {
                CallBackBinder.bindPlayTV(this);
            }

            @Override
            public void cancel() {
                showNormalMode();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means no row is under the touch. A tap toggles a row only in
                // select mode; in browse mode this listener ignores it.
                if (position < 0) {
                    return;
                }
                if (pageState == ManagerViewPageState.Select) {
                    toggleSelect(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Long click is handled by the adapter
            }
        }));
        cancelView.setOnClickListener(view -> showNormalMode());
        selectAllView.setOnClickListener(view -> {
            // The tag stays null until updateSelectedCount or clearSelection sets it. It defaults
            // to false here so the Boolean casts below do not fail on the first click.
            if (selectAllView.getTag() == null) {
                selectAllView.setTag(false);
            }
            toggleSelectAll();
            selectAllView.setText((Boolean) selectAllView.getTag() ? R.string.deselect_all : R.string.select_all);
            if ((Boolean) selectAllView.getTag()) {

            } else {

            }
        });
        backButton.setOnClickListener(view -> finish());
        selectModeButton.setOnClickListener(view -> {
            // Refreshes the count text before switching to select mode.
            selectedCountView.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf(selectedList.size())));
            showSelectMode();
        });
        // Opens the storage popup, anchored at cutLine with the arrow view.
        popupView.setOnClickListener(view -> showPopup(view));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the package name saved by uninstall. This runs for every activity result, whatever
        // its requestCode.
        String info = PrefsUtil.getString(this, "packageNameTemp");
        // If the package is gone, it is removed from selectedList and from the adapter's rows. If
        // it is still installed, it is skipped by advancing uninstallIndex.
        if (!AppUtil.isAppInstalled(this, info)) { // Uninstall successful
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i).getPackageName().equals(info)) {
                    selectedList.remove(selectedList.get(i));
                    break;
                }
            }
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getPackageName().equals(info)) {
                    adapter.removeItem(i);
                    break;
                }
            }
            updateSelectedCount();
        } else {
            // For example, with [p1, p2, p3] selected: if p1 stays, the index becomes 1 and p2 is
            // requested. If p2 is then removed, the list is [p1, p3], the index stays 1 and p3 is
            // requested. If p3 stays, the index becomes 2, which equals the size, so the chain
            // stops.
            uninstallIndex++;
        }
        // 长度等于0的时候退出
        if (selectedList != null && selectedList.size() == 0) {
            // Leaves select mode once every selected package has been removed.
            showNormalMode();
        }
        if (selectedList != null && selectedList.size() > uninstallIndex) {
            // Asks for the next package while the index is still inside the list.
            uninstall(selectedList.get(uninstallIndex).getPackageName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must exist before initView looks up views, and initData must
        // create the lists and presenter before the view and the first load use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);
        initData();
        initView();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached and dropped along with the activity.
        presenter.detachView();
        presenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In select mode, the back key returns to browse mode instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && pageState == ManagerViewPageState.Select) {
            showNormalMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static int compareByName(AppMetaViewData left, AppMetaViewData right) {
        String mLeft = StringUtil.toSortKey(left.getName());
        String mRight = StringUtil.toSortKey(right.getName());
        // Compares the sort keys from StringUtil.toSortKey with String.compareTo, which orders
        // them by character code.
        return mLeft.compareTo(mRight);
    }

}
