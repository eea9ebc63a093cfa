/*
 * Lists the files of one document category, read from the intent extra "document_category", and
 * lets the user open, select, share, rename and delete them. onCreate runs initData, initView,
 * initPopup, setListener and loadData in that order, so the presenters, list, selection map and
 * adapter exist before the sort popup and listeners use them. Files are requested from
 * DocumentPresenter and come back through showItems, which converts, sorts and shows them.
 * selectedIndices maps list position to file id and is shared with the adapter, while viewState
 * and filePageState switch the screen between normal and select mode.
 */
package com.zenrivio.anydroid.view.explore;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.DocumentPresenter;
import app.explore.FileOperationPresenter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ManagerFileAdapter;
import com.zenrivio.anydroid.eventbus.DeletedDoc;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.expore.DeleteAsync;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.expore.RenameFile;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bottommenu.CallBackBinder;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;

import contract.DataCallback;
import request.DeleteRequest;
import contract.ExploreView;
import request.LoadRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.FileSorter;
import app.util2.FileUtils;
import app.util2.DisplayUtil;
import app.util2.StringUtil;
import app.util2.UrlUtils;

import log.Logger;

import loader.AppLoader;
import model.FileBrowseModel;

import loader.FileLoader;

import ui.ExplorePopup;

import handler.FileCopyHandler;

public class DocumentDetailActivity extends ExploreBaseActivity implements ExploreView, DataCallback<Collection<FileMetaData>, List<FileMetaData>> {
    private static final String TAG = DocumentDetailActivity.class.getName();

    protected FileOperationPresenter fileOpener;
    private AppLoader dataSource;
    /**
     * Sort key handed to the popup and used in showItems: size for the "zip" category, date
     * otherwise.
     */
    private SortKind sortKind;
    private String category;
    private boolean reverseOrder;
    private GridLayoutManager layoutManager;
    /**
     * Selected rows keyed by adapter position, each holding that row's file id. It is shared with
     * ManagerFileAdapter, and every path that changes the list clears it, because positions shift
     * once rows are removed.
     */
    private Map<Integer, String> selectedIndices;
    /**
     * filePageState gates pull-to-refresh and updateEmptyView, while viewState decides whether a
     * row tap selects or opens. Both are switched together.
     */
    private ManagerFilePageState filePageState;
    private ManagerViewPageState viewState;
    private List<FileMetaViewData> items;
    private ManagerFileAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private Context context;
    DocumentPresenter filePresenter;
    private Guideline guideline;
    private BottomSelectedMenuGridView bottomMenu;
    private TextView selectAllText;
    private Group normalGroup;
    private Group selectGroup;
    private ImageButton menuButton;
    private ImageButton selectButton;
    private ImageButton closeButton;

    private TextView cancelButton;
    private TextView countText;
    /**
     * Grows by the size of each row that clearSelection deselects.
     */
    private long totalSize = 0;
    private TextView titleView;

    private ImageView zipButton;
    private IFunction<SelectViewEvent, Boolean> selectEvent;
    private BubbleWithArrowPopup sortPopup;

    /**
     * Set by loadData and cleared by setRefreshing(false) in showItems. Pull-to-refresh
     * checks it so that a second load cannot start while one is running.
     */
    private boolean loading;
    private View zipSelectView;
    /**
     * Becomes true once any delete request is sent; onDestroy then posts DeletedDoc.
     */
    private boolean deleted;

    /**
     * Returns to normal mode: selection cleared, select bar and bottom menu hidden, toolbar
     * buttons shown again. The zip button is shown again only for the "zip" category.
     */
    private void resetState() {
        this.viewState = ManagerViewPageState.Normal;
        this.filePageState = ManagerFilePageState.Normal;
        this.adapter.setSelectMode(false);
        clearSelectState();
        normalGroup.setVisibility(View.VISIBLE);
        selectGroup.setVisibility(View.GONE);
        this.bottomMenu.setVisibility(View.GONE);
        if ("zip".equals(category)) {
            zipButton.setVisibility(View.VISIBLE);
        }
        this.menuButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bottom menu when nothing is selected or the list is empty. When the menu appears
     * and the last row is already visible, the list scrolls to that row again. Rename is enabled
     * for exactly one selection, and the select-all label follows whether every row is selected:
     * with 5 rows and 5 selected the tag is true and the label reads "deselect all".
     */
    private void updateSelectUi() {
        if (selectedIndices.size() == 0 || items.size() <= 0) {
            this.bottomMenu.setVisibility(View.GONE);
        } else {
            this.bottomMenu.setVisibility(View.VISIBLE);
            final int lastPosition = this.layoutManager.findLastVisibleItemPosition();
            if (lastPosition == (this.layoutManager.getItemCount() - 1)) {
                this.layoutManager.scrollToPosition(this.layoutManager.getItemCount() - 1);
            }
        }
        this.bottomMenu.setRenameEnable(this.selectedIndices.size() == 1);

        countText.setText(StringUtil.format(getString(R.string.choose), String.valueOf(selectedIndices.size())));
        selectAllText.setTag(items != null && selectedIndices.size() == items.size() && items.size() > 0);
        selectAllText.setText((boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void enterSelectMode() {
        this.viewState = ManagerViewPageState.Select;
        this.filePageState = ManagerFilePageState.Select;
        this.adapter.setSelectMode(true);
        normalGroup.setVisibility(View.GONE);
        selectGroup.setVisibility(View.VISIBLE);
        zipButton.setVisibility(View.INVISIBLE);
        this.menuButton.setVisibility(View.INVISIBLE);
        selectButton.setVisibility(View.INVISIBLE);

    }

    /**
     * An empty list forces normal mode and shows the empty view with the select and menu buttons
     * hidden. A non-empty list in select mode is left as it is, so the select-mode toolbar stays.
     */
    private void updateEmptyView() {
        if (this.items == null || this.items.size() == 0) {
            resetState();
            emptyView.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.INVISIBLE);
        } else if (this.filePageState != ManagerFilePageState.Select) {
            emptyView.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the adapter only when something was actually removed.
     */
    private void clearItems() {
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search by file id that returns the first match, or null for an empty id or no match.
     */
    private FileMetaViewData findItemById(String fileId) {
        if (TextUtils.isEmpty(fileId)) return null;
        FileMetaViewData item = null;
        for (int i = 0; i < this.items.size(); i++) {
            if (fileId.equals(this.items.get(i).getFileId())) {
                item = this.items.get(i);
                break;
            }
        }
        return item;
    }

    @NonNull
    private FileMetaViewData toViewData(FileMetaData data) {
        FileMetaViewData fileMetaViewData = new FileMetaViewData();
        fileMetaViewData.setParentId(data.getParentId());
        fileMetaViewData.setFileId(data.getFileId());
        fileMetaViewData.setFolder(data.isFolder());
        fileMetaViewData.setSize(data.getSize());
        fileMetaViewData.setName(data.getFileName());
        // Multiplies by a long literal, so the product is computed as a long: 5 becomes 5000.
        fileMetaViewData.setCreateTime(data.getCreateTime() * 1000L);
        return fileMetaViewData;
    }

    /**
     * Returns the selected file ids and deselects their rows, or null when nothing is selected. It
     * also adds each row's size to totalSize and refreshes the select UI once the map is empty.
     */
    @Nullable
    private List<String> clearSelection() {
        if (selectedIndices == null || selectedIndices.size() == 0) {
            return null;
        }

        List<String> result = new ArrayList<>();
        for (Integer index : selectedIndices.keySet()) {
            String fileId = selectedIndices.get(index);
            result.add(fileId);
            this.items.get(index).setSelect(false);
            this.totalSize += this.items.get(index).getSize();
            this.adapter.notifyItemChanged(index);
        }
        selectedIndices.clear();
        updateSelectUi();
        return result;
    }

    private void initPopup() {
        // Takes items and adapter, so it must run after initData and initView. It must also run
        // before loadData, because showItems calls sortPopup.updateData.
        sortPopup = new BubbleWithArrowPopup(this, reverseOrder, sortKind, items, adapter, null);
    }

    /**
     * Target of the selectEvent lambda that the adapter receives in setupRecyclerView.
     */
    private Boolean handleSelectEvent(SelectViewEvent event) {
        return dispatchSelectEvent(event);
    }

    private void showPopup(View clickView) {
        // The popup is anchored to menuButton whatever view was clicked, shifted by 22 dp and 118
        // dp converted to pixels.
        sortPopup.showAsDropDown(menuButton, DisplayUtil.dpToPx(22.0F), DisplayUtil.dpToPx(118.0F));
    }

    /**
     * Fetches the whole category in one request (offset 0, limit 10000) after emptying the list.
     * Results are appended in showItems, which also stops the tracking animation started
     * here.
     */
    private void loadData() {
        this.startTracking();
        clearItems();
        LoadRequest request = new LoadRequest();
        request.setOffset("0");
        request.setLimit("10000");
        // Set before the request is sent, so a pull-to-refresh that arrives while the request runs
        // is rejected.
        this.loading = true;
        request.setCategory(category);
        this.filePresenter.loadItems(request);
    }

    private void openItem(int index) {
        FileMetaViewData fmvd = this.items.get(index);
        fileOpener.showFileMeta(context, fmvd);
    }

    /**
     * changeToSelectPattern selects the given row and switches to select mode. changeSelectedCount
     * only refreshes the counters. Every event reports true as handled.
     */
    private boolean dispatchSelectEvent(SelectViewEvent event) {
        switch (event.type) {
            case changeToSelectPattern:
                this.toggleSelect(event.position);
                this.enterSelectMode();
                break;
            case changeSelectedCount:
                this.updateSelectUi();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Takes the first row with this id out of items without notifying the adapter. Callers refresh
     * the adapter afterwards.
     */
    private FileMetaViewData removeItemById(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        FileMetaViewData deleted = null;
        for (int index = 0; index < items.size(); index++) {
            if (fileId.equals(items.get(index).getFileId())) {
                deleted = items.remove(index);
                break;
            }
        }
        return deleted;
    }

    /**
     * Keeps the loading flag and the spinner in step. showItems calls it with false, which ends
     * the guard that onRefresh checks.
     */
    private void setRefreshing(boolean b) {
        this.loading = b;
        this.refreshLayout.setRefreshing(b);
    }

    @Override
    public void showCategories(List<ExploreVM> files) {
    }

    /**
     * Flips one row's selection, adds or removes its position in selectedIndices, then redraws
     * that row and the select UI.
     */
    private void toggleSelect(int index) {
        FileMetaViewData item = this.items.get(index);
        boolean selected = item.isSelect();
        if (selected) {
            this.selectedIndices.remove(index);
        } else {
            this.selectedIndices.put(index, item.getFileId());
        }
        item.setSelect(!selected);
        this.adapter.notifyItemChanged(index);
        this.updateSelectUi();
    }

    /**
     * Does not notify the adapter; resetState callers rely on later refreshes or on the adapter's
     * own select-mode switch.
     */
    private void clearSelectState() {
        this.selectedIndices.clear();
        this.selectAllText.setTag(Boolean.FALSE);
        this.selectAllText.setText((boolean) this.selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
        for (FileMetaViewData item : items) {
            item.setSelect(false);
        }
    }

    private void setupRecyclerView() {
        // A span count of 1 gives a single-column list.
        this.layoutManager = new GridLayoutManager(context, 1);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter receives the same items list and selectedIndices map this activity changes,
        // so both sides see one state.
        this.adapter = new ManagerFileAdapter(this.context, items, selectedIndices, this.selectEvent);
        recyclerView.setAdapter(this.adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setupTitle() {
        // Any category other than "zip" gets a formatted "all" title with its background and
        // compound drawables removed.
        if(!"zip".equals(category)) {
            final String title = StringUtil.format(getString(R.string.all), category);
            titleView.setText(title);
            titleView.setBackground(null);
            titleView.setCompoundDrawables(null, null, null, null);
        } else {
            String fileBrowseName = getString(R.string.file_browse_zip);
            titleView.setText(fileBrowseName);
        }

    }

    private void initData() {
        // The FileCopyHandler is stored as observer and also set as the file operations of
        // fileOpener.
        fileOpener = new FileOperationPresenter(this);
        fileOpener.attach(this);
        FileCopyHandler handler = new FileCopyHandler();
        observer = handler;
        fileOpener.setFileOperations(handler);

        filePresenter = new DocumentPresenter(this);
        filePresenter.attach(this);

        context = this;
        // The loader is built for the category, so category must be read before initData runs.
        FileLoader loader = new FileLoader(category);
        dataSource = loader;
        filePresenter.setFileLoader(loader);

        filePageState = ManagerFilePageState.Normal;

        items = new ArrayList<>();

        selectedIndices = new HashMap<>();

        selectEvent = this::handleSelectEvent;
        // zipButton must already be bound here, which is why onCreate looks it up before calling
        // initData.
        if ("zip".equals(category)) {
            sortKind = SortKind.size;
            zipButton.setVisibility(View.VISIBLE);
        } else {
            sortKind = SortKind.date;
        }
        reverseOrder = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        selectButton = findViewById(R.id.mainpane_bar_select);
        closeButton = findViewById(R.id.btn_close);
        normalGroup = findViewById(R.id.normal_group);
        countText = findViewById(R.id.count_text);
        countText.setText(StringUtil.format(getString(R.string.choose), "0"));
        selectAllText = findViewById(R.id.select_all_text);
        cancelButton = findViewById(R.id.cancel_button);
        selectGroup = findViewById(R.id.select_group);
        menuButton = findViewById(R.id.mainpane_bar_menu);
        bottomMenu = findViewById(R.id.manager_bottom_menu_view);
        bottomMenu.setMoveFileEnable(false);
        bottomMenu.setPlayTVEnable(false);
        titleView = findViewById(R.id.title);
        setupTitle();
        emptyView = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        guideline = findViewById(R.id.guideline);
        zipSelectView= findViewById(R.id.ll_zip_select);
        setupRecyclerView();
    }

    private FileBrowseModel observer;

    /**
     * Resets selection and counters after rows are removed, then redraws every row. A reload is
     * started when fewer than 12 rows remain or items is null.
     */
    private void refreshAfterDelete() {
        this.selectedIndices.clear();

        this.selectAllText.setTag(Boolean.FALSE);
        this.selectAllText.setText((boolean) this.selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
        this.countText.setText(StringUtil.format(getString(R.string.choose), "0"));

        this.adapter.notifyDataSetChanged();

        if (this.items == null || this.items.size() < 12) {
            this.loadData();
        }
    }

    private void setListener() {
        bottomMenu.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void cancel() {
                resetState();
            }

            @Override
            public void createFlyShare() {
                shareFileList();
            }

            @Override
            public void share() {
                // URIs are built before clearSelection, because clearSelection empties
                // selectedIndices.
                ArrayList<Uri> list = new ArrayList<>();
                for (Integer index : selectedIndices.keySet()) {
                    FileMetaViewData item = items.get(index);
                    list.add(toMediaUri(item.getFileId()));
                }
                clearSelection();
                shareUris(list);
            }

            @Override
            public void moveFile() {
                CallBackBinder.bindMoveFile(this);
            }

            @Override
            public void playTV() {
                CallBackBinder.bindPlayTV(this);
            }

            @Override
            public void rename() {
                FileMetaViewData fileMetaViewData = null;

                // Rename is enabled only for a single selection, so this loop leaves the one
                // selected row in fileMetaViewData.
                for (Integer index : selectedIndices.keySet()) {
                    String fileId = selectedIndices.get(index);
                    fileMetaViewData = findItemById(fileId);

                }
                RenameFile<?> renameFile = new RenameFile<>(bottomMenu,selectedIndices.size(), fileMetaViewData, (fileMetaViewData1, name, newFileId, oldFileId) -> {
                    // The row is updated only when the id changed. The mime type is the text after
                    // the last dot: "a.b.pdf" gives "pdf", and a name with no dot gives the whole
                    // name, because lastIndexOf returns -1 and -1 + 1 = 0.
                    if (!oldFileId.equals(newFileId)) {
                        FileMetaViewData target = findItemById(oldFileId);
                        target.setName(name);
                        target.setMimeType(name.substring(name.lastIndexOf(".") + 1));
                        target.setFileId(newFileId);
                        target.setSelect(false);
                        FileUtils.syncToDevice(oldFileId);
                        FileUtils.syncToDevice(newFileId);
                        adapter.notifyItemChanged(items.indexOf(target));
                        resetState();
                    }
                });
                        renameFile.start();
                    }

            @Override
            public void delete() {
                DeleteAsync deleteFileAsync = new DeleteAsync(DocumentDetailActivity.this, selectedIndices) {
                    @Override
                    public void delete(int index) {
                        // Set before the lookup, so onDestroy posts DeletedDoc even if no row
                        // matches this id.
                        DocumentDetailActivity.this.deleted = true;
                        String id = selectedIndices.get(index);
                        FileMetaViewData fileMetaData = findItemById(id);
                        if (fileMetaData == null) return;
                        DeleteRequest deleteRequest = new DeleteRequest();
                        deleteRequest.setFileId(fileMetaData.getFileId());
                        fileOpener.delete(deleteRequest);
                    }
                    @Override
                    public void complete() {
                        // Rows leave the list here, on the main thread, after the files are gone.
                        for (String id : selectedIndices.values()) {
                            removeItemById(id);
                        }
                        refreshAfterDelete();
                        updateSelectUi();
                    }

                    @Override
                    public void deleteConfirm() {

                    }
                };
                deleteFileAsync.ensureDelete();
            }

        });
        // Opens the category popup only for "zip". Any exception from showing it is logged and the
        // screen stays as it was.
        zipSelectView.setOnClickListener(v -> {
            if ("zip".equals(category)) {
                try {
                   new ExplorePopup(this).showWithArrow(guideline,category,zipButton);
                } catch (Exception e) {
                    Logger.d(TAG, "show popselect failed" + e.getMessage());
                }
            }
        });
        closeButton.setOnClickListener(v -> {
            finish();
        });
        cancelButton.setOnClickListener(v -> {
            resetState();
        });

        selectButton.setOnClickListener(v -> {
            // Refreshes the count label before switching mode, so it shows the current number of
            // selections.
            countText.setText(StringUtil.format(getString(R.string.choose), String.valueOf(selectedIndices.size())));
            enterSelectMode();
        });
        selectAllText.setOnClickListener(v -> {
            // A null tag counts as false, so the first tap selects every row.
            if (selectAllText.getTag() == null) {
                selectAllText.setTag(Boolean.FALSE);
            }
            selectAllText.setTag(!(Boolean) selectAllText.getTag());
            adapter.selectAll((Boolean) selectAllText.getTag());
            selectAllText.setText((boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
            boolean checked = (boolean) selectAllText.getTag();
        });
        menuButton.setOnClickListener(v -> {
            showPopup(v);
        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean visibleItemCount = dy > 0 && layoutManager != null;
                if (visibleItemCount && !loading) {
                }
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused while a load runs or while in select mode, and the spinner
                // started by the swipe is stopped at once.
                if (loading || filePageState == ManagerFilePageState.Select) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                setRefreshing(true);
                loadData();
            }
        });

        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.context, this.recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                // Taps that resolve to a negative position are ignored.
                if (position < 0) return;
                // In select mode a tap toggles the row, otherwise it opens the file.
                if (viewState == ManagerViewPageState.Select) {
                    toggleSelect(position);
                } else {
                    openItem(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void delete() {

    }

    protected void shareFileList() {
        // Does nothing with no selection, or when checkShareLimit reports more than 100 files.
        if (selectedIndices == null || selectedIndices.size() == 0) {
            return;
        }
        if (checkShareLimit(selectedIndices.size())) {
            return;
        }

        List<FileMetaData> list = new ArrayList<>();
        for (Integer index : selectedIndices.keySet()) {
            FileMetaViewData item = items.get(index);
            FileMetaData fileMetaData = new FileMetaData();
            fileMetaData.setFileName(item.getName());
            fileMetaData.setThumbnailUrl("document");
            fileMetaData.setSize(item.getSize());
            fileMetaData.setCreateTime(item.getCreateTime());
            fileMetaData.setDownloadUrl(UrlUtils.encodeUrl(item.getFileId()) + "?category=download");
            list.add(fileMetaData);
        }

    }

    @Override
    public void showItems(List fileMetas) {
        if (fileMetas != null) {
            for (FileMetaData item : (List<FileMetaData>) fileMetas) {
                FileMetaViewData fileMetaViewData = toViewData(item);
                this.adapter.addFile(fileMetaViewData);
            }
            fileMetas.clear();
            FileSorter sorter;
            if ("zip".equals(category)) {
                sorter = new FileSorter<>();
            } else {
                sorter = new FileSorter<>();
            }
            sorter.sort(this.sortKind, items, reverseOrder);
        }
        // sortPopup must already exist, which is why onCreate runs initPopup before loadData.
        sortPopup.updateData(items);
        setRefreshing(false);
        this.updateEmptyView();
        this.stopTracking();

    }

    @Override
    public void openCategory(ExploreVM item) {

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_detail);

        category = getIntent().getStringExtra("document_category");
        // Bound ahead of initData and initView because initData changes its visibility.
        zipButton=findViewById(R.id.zip_button);
        initData();
        initView();
        initPopup();
        setListener();
        loadData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both presenters are detached and dropped so they hold no reference to this activity
        // after it is destroyed.
        filePresenter.detach();
        filePresenter = null;
        fileOpener.detach();
        fileOpener = null;
        if (deleted) {
            EventBusSendMsg.post(new DeletedDoc());
        }
    }
}
