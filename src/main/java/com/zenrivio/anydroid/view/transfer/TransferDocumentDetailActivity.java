/*
 * Shows the documents of one category, taken from the launching intent, as a single-column list in
 * which the user ticks files and confirms the choice. onCreate builds both presenters, the loader
 * and the shared lists first, then looks up the views, wires the listeners, starts a load through
 * DocumentPresenter and switches to selection mode. The presenter answers through showItems, which
 * turns each FileMetaData into a FileMetaViewData row, adds it to the adapter, ends the refresh
 * spinner and detaches. Taps in select mode record position-to-file-id pairs in selectedIds, and
 * confirming hands those ids to finishSelection.
 */
package com.zenrivio.anydroid.view.transfer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.DocumentPresenter;
import app.explore.FileOperationPresenter;

import app.util2.StringUtil;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferManagerFileAdapter;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;

import settings.AppSettings;

import contract.DataCallback;
import contract.ExploreView;
import request.LoadRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AppLoader;
import model.FileBrowseModel;

import loader.FileLoader;

import handler.FileCopyHandler;

/**
 * Implementing ExploreView lets the DocumentPresenter bound in initData push loaded items back
 * into showItems.
 */
public class TransferDocumentDetailActivity extends TransferBaseActivity implements ExploreView, DataCallback<Collection<FileMetaData>, List<FileMetaData>> {
    //region field
    DocumentPresenter presenter;
    protected FileOperationPresenter fileOperationPresenter;
    private FileBrowseModel browseModel;
    private Context context;
    private AppLoader appLoader;
    /**
     * Caches view references that are looked up once in initView; every field stays null until
     * then.
     */
    private class ViewHolder {
        SwipeRefreshLayout swipeRefresh;
        Group selectGroup;
        TextView selectAllView;
        TextView cancelView;
        TextView countView;
        ImageButton moreButton;
        ImageButton backButton;
        RecyclerView recyclerView;
        ImageButton selectButton;
        Group normalGroup;
        TextView titleView;
        TextView emptyView;
        TextView confirmText;
    }

    /**
     * Filled from the "document_category" intent extra, both in initData for the loader and in
     * readCategory for the title.
     */
    private String category;
    private ViewHolder holder = new ViewHolder();
    private ManagerViewPageState pageState;
    private ManagerFilePageState filePageState;
    /**
     * Set to onSelectEvent in initData and passed into the adapter, so select events raised by the
     * adapter reach handleSelectEvent.
     */
    private IFunction<SelectViewEvent, Boolean> selectEventHandler;
    private List<FileMetaViewData> items;
    /**
     * Keyed by list position, with the row's file id as the value; toggleSelect adds and removes
     * entries by position.
     */
    private Map<Integer, String> selectedIds;
    private TransferManagerFileAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Guards the swipe refresh against starting a second load while one is running; it changes
     * only through setRefreshingState.
     */
    private boolean refreshing;
    //endregion

    //region utility
    private void switchToNormal() {
        pageState = ManagerViewPageState.Normal;
        holder.normalGroup.setVisibility(View.VISIBLE);
        holder.selectGroup.setVisibility(View.GONE);
    }

    /**
     * Builds the count text and the confirm label, which is the configured confirm text followed
     * by "(n)", and keeps the select-all toggle in step. For example, with 3 items and 3 selected
     * the tag becomes true and the label reads deselect all; with 0 items it stays false even
     * though the map size equals the item count.
     */
    private void updateSelectionCount() {
        holder.countView.setText(StringUtil.format(getString(R.string.place_holder_items_selected), String.valueOf(selectedIds.size())));
        holder.confirmText.setText(StringUtil.format(AppSettings.getInstance().getConfirmText()+"(%1$s)",String.valueOf(selectedIds.size())));
        if(items!=null && selectedIds.size() == items.size() && items.size()>0)
            holder.selectAllView.setTag(true);
        else
            holder.selectAllView.setTag(false);
        // The tag was set in both branches just above, so unboxing it here cannot meet a null.
        holder.selectAllView.setText((boolean) holder.selectAllView.getTag() ? R.string.action_deselect_all : R.string.action_select_all);
    }

    private void switchToSelect() {
        pageState = ManagerViewPageState.Select;
        holder.normalGroup.setVisibility(View.GONE);
        holder.selectGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Hides select-all while the list is empty, because there is nothing to select.
     */
    private void updateEmptyState() {
        if (items == null || items.size() == 0) {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.selectAllView.setVisibility(View.INVISIBLE);
        } else {
            holder.emptyView.setVisibility(View.GONE);
            holder.selectAllView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the adapter only when rows were actually removed, which avoids a full redraw of an
     * already empty list.
     */
    private void clearItems() {
        if (items != null) {
            if (items.size() > 0) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @NonNull
    private FileMetaViewData toViewData(FileMetaData fileMetaData) {
        FileMetaViewData vm = new FileMetaViewData();
        vm.setParentId(fileMetaData.getParentId());
        vm.setFileId(fileMetaData.getFileId());
        vm.setFolder(fileMetaData.isFolder());
        vm.setSize(fileMetaData.getSize());
        vm.setName(fileMetaData.getFileName());
        // create time arrives in seconds, the view data keeps milliseconds
        vm.setCreateTime(fileMetaData.getCreateTime()*1000L);
        return vm;
    }
    //endregion

    //region event
    private Boolean onSelectEvent(SelectViewEvent event) {
        return handleSelectEvent(event);
    }

    private void onConfirmClick(View btn)
    {
        confirmSelection();
    }
    //endregion

    //region operation
    private void startLoading()
    {
            // Attaches before the request; showItems calls detachView once the results arrive.
            super.attachView();
        // Clears the old rows first, because showItems appends the new results rather than
        // replacing them.
        clearItems();
        LoadRequest req = new LoadRequest();
        req.setCategory(category);
        presenter.loadItems(req);
    }
    //endregion

    //region event dispatcher
    private void onItemClick(int position) {
        FileMetaViewData vm = items.get(position);

    }

    /**
     * Returns true for every event type; only changeSelectedCount does any work, refreshing the
     * count and the labels.
     */
    private boolean handleSelectEvent(SelectViewEvent event) {
        switch (event.type) {
            case changeSelectedCount:
                updateSelectionCount();
                break;
            default:
                break;
        }

        return true;
    }

    private void setRefreshingState(boolean value) {
        refreshing = value;
        holder.swipeRefresh.setRefreshing(value);
    }

    /**
     * Flips one row's selection. For example, tapping unselected row 2 stores (2, fileId), marks
     * the row selected, redraws it and updates the count; a second tap removes key 2 again.
     */
    private void toggleSelect(int position) {
        FileMetaViewData item = items.get(position);
        boolean isSelect = item.isSelect();
        if (isSelect)
            selectedIds.remove(position);
        else
            selectedIds.put(position, item.getFileId());
        item.setSelect(!isSelect);
        // Redraws only the changed row; setupRecycler turns off change animations, so the row does
        // not cross-fade.
        adapter.notifyItemChanged(position);
        updateSelectionCount();
    }
    //endregion

    private void confirmSelection()
    {
        // Does nothing when nothing is selected, so finishSelection is never called with an empty
        // list.
        if (selectedIds == null || selectedIds.size() == 0)
            return;
        List<String> data =new ArrayList<>();
        // The ids follow HashMap iteration order, not the order of the taps or of the list.
        data.addAll(selectedIds.values());
        super.finishSelection(data,"other");
    }

    private void setupRecycler() {
        // A span count of 1 lays the grid out as a single column.
        layoutManager = new GridLayoutManager(context, 1);

        holder.recyclerView.setLayoutManager(layoutManager);

        // Needs items, selectedIds, selectEventHandler and context from initData, which is why
        // initData runs before initView.
        adapter = new TransferManagerFileAdapter(context, items, selectedIds, selectEventHandler);
        holder.recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) holder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void readCategory() {
        category = getIntent().getStringExtra("document_category");
        holder.titleView.setText(category);
    }
    private void initData() {
        // Wires a FileOperationPresenter to this view and gives it a FileCopyHandler as its file
        // operations.
        fileOperationPresenter = new FileOperationPresenter<>(this);
        fileOperationPresenter.bindView(this);
        browseModel = new FileCopyHandler();
        fileOperationPresenter.setFileOperations(browseModel);

        // The loader is built for the category the screen was opened with.
        presenter = new DocumentPresenter<>(this);
        presenter.bindView(this);
        // Must be set before initView, because setupRecycler and the item click listener both use
        // it.
        context = this;
        category = getIntent().getStringExtra("document_category");
        appLoader = new FileLoader(category);
        presenter.setFileLoader(appLoader);

        // While this stays Select, the onRefresh check stops the spinner and returns without
        // loading.
        filePageState = ManagerFilePageState.Select;

        items = new ArrayList<>();
        selectedIds = new HashMap<>();
        selectEventHandler = this::onSelectEvent;
    }

    private void initView() {
        holder.selectButton = findViewById(R.id.action_edit);
        holder.normalGroup =  findViewById(R.id.normal_group);
        holder.countView = findViewById(R.id.item_count);
        // Starts the count at "0" before updateSelectionCount has run.
        holder.countView.setText(StringUtil.format(getString(R.string.place_holder_items_selected), "0"));
        holder.selectAllView = findViewById(R.id.select_all);
        holder.cancelView = findViewById(R.id.cancel_btn);
        holder.selectGroup = findViewById(R.id.select_group);
        holder.moreButton = findViewById(R.id.action_more);
        holder.confirmText=findViewById(R.id.btn_confirm);
        holder.confirmText.setText(StringUtil.format(AppSettings.getInstance().getConfirmText()+"(%1$s)","0"));
        holder.titleView = findViewById(R.id.title);
        holder.titleView.setCompoundDrawables(null, null, null, null);

        // Has to follow the titleView lookup, because it writes the category into that view.
        readCategory();

        holder.emptyView = findViewById(R.id.empty_tip);
        holder.recyclerView =  findViewById(R.id.recycler_view);
        holder.swipeRefresh = findViewById(R.id.swipe_refresh);

        holder.backButton = findViewById(R.id.back_btn);
        // Runs last, after recyclerView has been found and the data from initData exists.
        setupRecycler();
    }

    private void setListener() {
        holder.backButton.setOnClickListener(v -> finish());
        holder.cancelView.setOnClickListener(v -> {
            switchToNormal();
        });
        holder.selectButton.setOnClickListener(v -> {
            switchToSelect();
        });
        holder.selectAllView.setOnClickListener(v -> {
            // The tag is null until updateSelectionCount first runs, so it defaults to false and
            // the first tap selects everything.
            if (holder.selectAllView.getTag() == null)
                holder.selectAllView.setTag(false);
            holder.selectAllView.setTag(!(boolean) holder.selectAllView.getTag());
            adapter.selectAll((boolean) holder.selectAllView.getTag());
            holder.selectAllView.setText((boolean) holder.selectAllView.getTag() ? R.string.action_deselect_all : R.string.action_select_all);
        });
        holder.moreButton.setOnClickListener(v -> {
        });
        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean needLoad = false;
                if (dy > 0) {
                    if (layoutManager == null)
                        return;
                    if (!refreshing)
                        needLoad = true;
                }

                if (!needLoad)
                    return;
            }
        });
        holder.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels the spinner the gesture started, both while a load is running and while
                // the page is in file-select state.
                if (refreshing || filePageState == ManagerFilePageState.Select) {
                    holder.swipeRefresh.setRefreshing(false);
                    return;
                }

                setRefreshingState(true);
                startLoading();
            }
        });
        holder.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, holder.recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position does not map to any row, so the tap is ignored.
                if (position < 0) return;
                // In select mode a tap toggles the row; otherwise it goes to the normal item
                // click.
                if (pageState == ManagerViewPageState.Select) {
                    toggleSelect(position);
                } else {
                    TransferDocumentDetailActivity.this.onItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        holder.confirmText.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void showCategories(List<ExploreVM> exploreVMList) {

    }

    @Override
    public void delete() {

    }

    @Override
    public void showItems(List items) {
        // An unchecked cast from the raw List; it assumes the presenter delivers FileMetaData
        // elements.
        List<FileMetaData> fileMetaDatas = items;
        if (fileMetaDatas != null) {
            for (FileMetaData fileMetaData : fileMetaDatas) {
                FileMetaViewData v = toViewData(fileMetaData);
                adapter.addItem(v);
            }
            // Empties the list the presenter passed in once its entries have been copied into
            // rows.
            fileMetaDatas.clear();
        }
        updateEmptyState();
        // Resets the refreshing flag so that a later pull-to-refresh is accepted again.
        setRefreshingState(false);
        // Pairs with the attachView call in startLoading.
        super.detachView();
    }

    @Override
    public void openCategory(ExploreVM f) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_detail);
        // The order matters: data first, then views that depend on it, then listeners on those
        // views, then the first load.
        initData();
        initView();
        setListener();
        startLoading();
        // Opens in picking mode, so taps toggle rows from the start.
        switchToSelect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view from both presenters and drops the references once the activity is
        // torn down.
        presenter.unbindView();
        presenter = null;
        fileOperationPresenter.unbindView();
        fileOperationPresenter = null;
    }
}
