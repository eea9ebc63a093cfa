/*
 * Lets the user pick installed-app APK entries and return them as a transfer selection. onCreate
 * sets up the data, views and listeners. reload then asks the ThumbnailPresenter to load through
 * an AppDataLoader. The presenter calls back onDataLoaded, which turns each AppMetaData into an
 * AppMetaViewData row, sorts the rows by name and refreshes the list. While the page is in Select
 * mode, taps toggle rows; selectedUrls and each row's select flag are kept in step, and
 * updateCounts refreshes the counters and the select-all label. Share turns the chosen rows into
 * JSON file records for finishSelection.
 */
package com.zenrivio.anydroid.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferApkAdapter;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.explore.PhotoAlbumActivity;
import com.zenrivio.anydroid.viewmodel.manager.AppMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.protocol.AppMetaData;

import settings.AppSettings;

import contract.DataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.StringUtil;
import app.util2.FileSorter;

import apps.AppFileInfo;
import apps.AppDataLoader;

import loader.AppLoader;

public class TransferApkActivity extends TransferBaseActivity implements DataCallback<String, List<AppMetaData>> {
    private static final String photoAlbumClassName = PhotoAlbumActivity.class.getName();
    
    //views
    private TextView selectTitleView;//选中文件数量
    private TextView cancelView;//取消按钮
    private TextView selectAllView;//全选按钮
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView shareView;//分享
    private GridLayoutManager layoutManager;
    private TextView emptyView;
    private TransferApkAdapter adapter;
    private ImageButton backButton; //返回
    private Group toolbarGroup;//对于工具按钮group
    private Context context;
    /**
     * True from reload until onDataLoaded; while it is set, a pull-to-refresh is cancelled instead
     * of starting a second load.
     */
    private boolean loading;

    /**
     * Starts in Select, and onCreate also calls enterSelectMode; taps only toggle rows while this
     * is Select.
     */
    private ManagerViewPageState pageState = ManagerViewPageState.Select;
    /**
     * Keys are positions in dataList and values are the row URLs; shareSelected reads the rows
     * back by these positions, so the keys must match the current list order.
     */
    private Map<Integer, String> selectedUrls;//选中的file保存起来
    private List<AppMetaViewData> dataList;  //表格数据。

    private void clearData() {
        dataList.clear();
        adapter.notifyDataSetChanged();
    }
    /**
     * attachView runs before the fetch and is paired with detachView in onDataLoaded when the
     * result arrives; the loader is set again each time before loadData(null) starts the load.
     */
    private void reload() {
        attachView();
        clearData();
        presenter2.setLoader(model);
        loading = true;
        presenter2.loadData(null);
    }

    private void setLoading(boolean value) {
        loading = value;
        refreshLayout.setRefreshing(value);
    }

    private void toggleSelectAll() {
        if (dataList == null) {
            return;
        }
        selectedUrls.clear();
        // The tag holds whether everything is currently selected, and the select-all click handler
        // sets it to false if it is still null, so this cast never meets null. Example: a false
        // tag gives isSelected true, so every row is marked and put into selectedUrls under its
        // position.
        boolean isSelected = !(boolean) selectAllView.getTag();
        for (int i = 0; i < dataList.size(); i++) {
            AppMetaViewData data = dataList.get(i);
            data.setSelect(isSelected);
            if (isSelected) {
                selectedUrls.put(i, data.getUrl());
            }
        }
        adapter.notifyItemRangeChanged(0, dataList.size());
        updateCounts();
    }

    /**
     * Flips one row: a selected row is removed from selectedUrls, an unselected one is added with
     * its URL, and then only that item is redrawn.
     */
    private void toggleSelect(int index) {
        AppMetaViewData data = dataList.get(index);
        boolean isSelected = data.isSelect();
        if (isSelected) {
            selectedUrls.remove(index);
        } else {
            selectedUrls.put(index, data.getUrl());
        }
        data.setSelect(!isSelected);
        adapter.notifyItemChanged(index);
        updateCounts();
    }

    private void shareSelected() {
        // Nothing is returned to the caller when no row is chosen.
        if (selectedUrls == null || selectedUrls.size() == 0) {
            return;
        }

        List<String> list = new ArrayList<>();
        Gson gson = new Gson();
        // Each chosen position becomes an AppFileInfo, named after the app plus ".apk" and holding
        // the row URL, then serialised with Gson; the list follows the map's iteration order, not
        // screen order.
        for (int index : selectedUrls.keySet()) {
            AppMetaViewData data = dataList.get(index);
            AppFileInfo info = new AppFileInfo(data.getName() + ".apk", data.getUrl());
            String json = gson.toJson(info);
            list.add(json);
        }

        finishSelection(list, "apk");
    }

    private void setupRecyclerView() {
        // A one-column grid, so the rows show as a vertical list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TransferApkAdapter(context, dataList);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Shows the empty message and hides select-all when there are no rows, and does the reverse
     * otherwise.
     */
    private void updateEmptyView() {
        if (dataList == null || dataList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            selectAllView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        presenter2 = new ThumbnailPresenter<>(this);
        presenter2.setCallback(this);
        context = this;
        model = new AppDataLoader();
        selectedUrls = new HashMap<>();
        dataList = new ArrayList<>();
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while a load is running or while the page is in Select
                // mode, which is the mode onCreate leaves it in; in those cases the spinner
                // started by the swipe is switched off at once.
                if (loading||pageState == ManagerViewPageState.Select) {
                    refreshLayout.setRefreshing(false);
                }else {
                    setLoading(true);
                    reload();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch hit no row, so it is ignored.
                if (position < 0 ) {
                    return;
                }
               //选择模式
                if (pageState == ManagerViewPageState.Select) {
                    toggleSelect(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        cancelView.setOnClickListener(view -> {
            enterNormalMode();
        });
        selectAllView.setOnClickListener(v -> {
            // On the first press there is no tag yet, so the page is treated as not all selected.
            if (selectAllView.getTag() == null) {
                selectAllView.setTag(false);
            }
            toggleSelectAll();
            // toggleSelectAll has already rewritten the tag through updateCounts, so the label
            // shows the new state.
            int resId = (Boolean) selectAllView.getTag() ? R.string.All_Deselect : R.string.all;
            selectAllView.setText(resId);
        });
        backButton.setOnClickListener(view -> finish());

        shareView.setOnClickListener((view) -> {
            shareSelected();
        });
    }

    private void updateCounts() {
        selectTitleView.setText(StringUtil.format(getString(R.string.AlreadySelected), String.valueOf(selectedUrls.size())));
        shareView.setText(StringUtil.format(AppSettings.getInstance().getShareText() + "(%1$s)", String.valueOf(selectedUrls.size())));
        // All rows count as selected only when every row is chosen and there is at least one row;
        // 4 rows with 4 chosen gives true, and 0 rows with 0 chosen gives false.
        boolean allSelected = dataList.size() == selectedUrls.size() && selectedUrls.size() != 0;
        selectAllView.setTag(allSelected);
        selectAllView.setText(allSelected ? R.string.All_Deselect : R.string.all);
    }
    private void enterNormalMode() {
        pageState = ManagerViewPageState.Normal;
        // Hides the toolbar group and switches the adapter's rows out of selection display; after
        // this, taps stop toggling rows.
        adapter.refreshAll(false);
        toolbarGroup.setVisibility(View.GONE);
    }
    private void enterSelectMode() {
        pageState = ManagerViewPageState.Select;
        adapter.refreshAll(true);
        toolbarGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void delete() {

    }



    @Override
    public void onBucketsLoaded(String s) {

    }

    @Override
    public void onDataLoaded(List<AppMetaData> appData) {
        // A null result skips the conversion but still ends the loading state below.
        if (appData != null) {
            for (AppMetaData meta : appData) {
                AppMetaViewData data = new AppMetaViewData();
                data.setName(meta.getName());
                data.setPackageName(meta.getPackageName());
                data.setUrl(meta.getUrl());
                data.setVersionName(meta.getVersionName());
                data.setSize(meta.getSize());
                dataList.add(data);
            }
            // The source list is emptied after copying, so the rows now live only in dataList.
            appData.clear();
            FileSorter<AppMetaViewData> sorter = new FileSorter<>();
            // Rows are sorted by name before display, so positions, and with them the selectedUrls
            // keys, refer to the sorted order.
            sorter.sort(SortKind.name, dataList, true);
            adapter.notifyDataSetChanged();
        }
        // Clears the flag and the spinner, shows or hides the empty view, and then calls
        // detachView to pair with attachView in reload.
        setLoading(false);
        loading = false;
        updateEmptyView();
        detachView();
    }

    public void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.apkRecyclerView);
        emptyView = findViewById(R.id.emptyView);
        selectTitleView = findViewById(R.id.selectTitleView);//选择计数
        // The counters start at zero until updateCounts first runs.
        selectTitleView.setText(StringUtil.format(getString(R.string.AlreadySelected), "0"));

        selectAllView = findViewById(R.id.selectAllView);
        cancelView = findViewById(R.id.cancelView);
        toolbarGroup = findViewById(R.id.toolbarGroup);
        shareView = findViewById(R.id.shareView);//分享
        shareView.setText(StringUtil.format(AppSettings.getInstance().getShareText() + "(%1$s)", "0"));
        backButton = findViewById(R.id.backButton);
        setupRecyclerView();
        setListener();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_apk);
        // Order matters: initData creates the list and presenter that setupRecyclerView and reload
        // use, and initView creates the views and adapter that reload's clearData notifies.
        initData();
        initView();
        reload();
        enterSelectMode();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released and set to null here, so reload cannot run after this point.
        presenter2.destroy();
        presenter2 = null;
    }
    protected ThumbnailPresenter presenter2;
    private AppLoader model;
}
