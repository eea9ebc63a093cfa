/*
 * Runs a picker screen that browses a file tree folder by folder, lets the user tick files, and
 * hands the chosen file ids to finishSelection. loadFiles and the scroll listener send paged
 * FileListRequestData requests through presenter6, and the rows come back through onDataLoaded,
 * which converts them, adds them to the adapter, puts folders first and refreshes the counters.
 * fileList and selectedItems are built once and given to the adapter, so row flags and the
 * position-to-id map must be changed together. pathStack, breadcrumbs and the text in pathView
 * move in step: entering a folder pushes onto all three, and going back or tapping a crumb pops
 * them together. onCreate must run initData, initPopups and initView in that order, because views
 * and listeners use the collections and popup views built earlier.
 */
package com.zenrivio.anydroid.view.transfer;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferManagerFileAdapter;
import com.zenrivio.anydroid.model.device.DeviceStorage;
import com.zenrivio.anydroid.model.device.SdcardData;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.ShareFileViewDataManager;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import app.explore.FileOperationPresenter;
import app.util2.DeviceId;
import app.util2.FileSorter;
import app.util2.StringUtil;

import settings.AppSettings;

import contract.DataCallback;

import log.Logger;

import handler.FileCopyHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import model.FileBrowseModel;

import ui.ExplorePopup;

/**
 * Receives file list pages through the DataCallback interface; onDataLoaded is the only entry for
 * results of the requests this class sends.
 */
public class TransferFilesActivity extends TransferBaseActivity implements DataCallback<Collection<FileMetaData>, List<FileMetaData>> {
    private static final String CLASS_NAME = "com.zenrivio.anydroid.view.transfer.TransferFilesActivity";
    private View dividerView;
    private HorizontalScrollView pathScroll;
    private TextView pathView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TextView titleView;
    private ImageButton clearButton;
    private ImageButton moreButton;
    private TextView selectAllView;
    private TextView selectedCountView;
    private TextView totalCountView;
    private Group selectGroup;
    private Group bottomGroup;
    private ImageView storageIcon;
    private ImageView expandArrow;
    private TextView emptyView;
    private ImageView selectAnchor;
    private Guideline guideline;
    private PopupWindow moreMenu;
    private PopupWindow storageMenu;
    private TextView internalOption;
    private TextView externalOption;

    private TransferManagerFileAdapter fileAdapter;
    /**
     * Rows of the folder being shown, in display order; the adapter is constructed with this same
     * list object.
     */
    private List<FileMetaViewData> fileList;
    /**
     * Parent ids pushed each time a folder is entered; popping one gives the id to load when going
     * back one level. An empty stack means the top level is shown.
     */
    private Stack<String> pathStack;
    private ManagerFilePageState pageState;
    /**
     * Maps a row position in fileList to that row's file id for each ticked file; folders are
     * never added by onItemClick.
     */
    private Map<Integer, String> selectedItems;
    private IFunction<SelectViewEvent, Boolean> selectFunction;
    /**
     * One entry per crumb shown in pathView, root first, each holding the path id and the label
     * whose length is used to cut the text back.
     */
    private LinkedList<BreadcrumbEntry> breadcrumbs;
    DeviceStorage deviceStorage;

    private String currentParentId;
    /**
     * A fresh id is made for every list request, including paging requests.
     */
    private String sessionId;
    private ImageView backButton;
    private FileBrowseModel model;
    protected FileOperationPresenter presenter6;
    private ExplorePopup selectPopup;
    private Context context;
    private ObjectAnimator arrowAnimator;
    private static final int SPAN_COLOR = Color.parseColor("#979797");
    /**
     * True from the moment a request is sent until onDataLoaded runs; it blocks paging and
     * pull-to-refresh in the meantime.
     */
    private boolean loading;

    /**
     * Clickable crumb that returns the picker to the folder stored in path.
     */
    private class BreadcrumbSpan extends ClickableSpan {
        private String path;

        BreadcrumbSpan(String path) {
            this.path = path;
        }

        /**
         * Pops crumbs from the end until the clicked one is last, then pops pathStack once per
         * removed crumb; the final popped id is the folder to show. Example: crumbs [/, X, Y] and
         * tapping X removes Y, so count is 1 and one pop yields the id pushed when Y was entered,
         * which is X. Tapping the crumb that is already last pops nothing and reloads the current
         * folder.
         */
        @Override
        public void onClick(View view) {
            // The picker is always in the Select state, so crumbs navigate in it.
            int count = 0;
            // Each crumb after the first was added as " ▸ " plus its label, so removing the label
            // length plus 3 characters trims exactly one crumb. Example: "[/] ▸ Docs ▸ Pics" loses
            // 4 + 3 = 7 characters and becomes "[/] ▸ Docs".
            while (breadcrumbs.getLast().path != path) {
                count++;
                int len = breadcrumbs.removeLast().label.length();
                var seq = pathView.getText();
                pathView.setText(seq.subSequence(0, seq.length() - len - 3));
            }
            for (int i = 0; i < count; i++)
                currentParentId = pathStack.pop();
            clearSelection();
            loadFiles(currentParentId);
        }

        /**
         * Keeps crumbs from being drawn underlined like a normal link; the grey colour comes from
         * the ForegroundColorSpan set in createPathSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Pairs a crumb's path id with its visible label so the label length can later be cut back out
     * of pathView.
     */
    private class BreadcrumbEntry {
        private String path;
        private String label;

        private BreadcrumbEntry(String path, String label) {
            this.path = path;
            this.label = label;
        }
    }

    /**
     * Goes up one folder, or closes the screen when pathStack is already empty. The popped id
     * becomes currentParentId and the last crumb's text is cut from pathView, as in
     * BreadcrumbSpan.
     */
    private void goBack() {
        try {
            if (pathStack.size() == 0) {
                finish();
                return;
            } else if (pathStack.size() > 0) {
                currentParentId = pathStack.pop();
                var len = breadcrumbs.removeLast().label.length();
                var seq = pathView.getText();
                pathView.setText(seq.subSequence(0, seq.length() - len - 3));
            } else {
                currentParentId = null;
            }
        } catch (Exception e) {
            // An exception while popping is logged and swallowed, and the code still falls through
            // to clear the selection and reload currentParentId.
            e.printStackTrace();
            Logger.error(this.getClass(), "指针溢出");
        }
        clearSelection();
        loadFiles(currentParentId);
    }

    /**
     * Updates the "selected" text and the send button label with the map size, then works out
     * whether every file row is ticked. Folders and null rows are skipped, and the loop stops at
     * the first unticked file.
     */
    private void refreshSelectionState() {
        boolean allSelected = true;
        selectedCountView.setText(StringUtil.format(
                getString(R.string.items_selected),
                String.valueOf(selectedItems.size())
        ));
        totalCountView.setText(StringUtil.format(
                AppSettings.getInstance().getSendLabel() + "(%1$s)",
                String.valueOf(selectedItems.size())
        ));
        // With an empty fileList the select-all tag and text are left as they were.
        if (fileList != null && (fileList.size() > 0)) {
            for (int i = 0; i < fileList.size(); i++) {
                FileMetaViewData data = fileList.get(i);
                if (data == null || data.isFolder()) {
                } else {
                    allSelected = data.isSelect();
                    if (!allSelected) {
                        break;
                    }
                }
            }
            // All-selected also needs at least one entry in the map. Example: rows [folder A, file
            // b ticked, file c unticked] give false at c; a folder-only list with nothing ticked
            // also gives false.
            allSelected = selectedItems.size() > 0 && selectedItems != null ? allSelected : false;
            selectAllView.setTag(allSelected);
            selectAllView.setText(((boolean) selectAllView.getTag()) ? R.string.unselect_all : R.string.select_all);
        }
    }

    /**
     * INVISIBLE hides select-all but keeps its space in the layout; an empty folder also drops any
     * selection and resets the select-all tag.
     */
    private void updateEmptyState() {
        if (fileList == null || fileList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.INVISIBLE);
            resetSelection();
        } else {
            emptyView.setVisibility(View.GONE);
            selectAllView.setVisibility(View.VISIBLE);
        }
    }

    private void clearFileList() {
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one crumb: a clickable span holding the path id and a grey colour span, both covering
     * the whole label.
     */
    private SpannableString createPathSpan(String path, String label) {
        SpannableString spannableString = new SpannableString(label);
        BreadcrumbSpan breadcrumbSpan = new BreadcrumbSpan(path);
        spannableString.setSpan(breadcrumbSpan, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(SPAN_COLOR), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private boolean hasMultipleExternalStorage() {
        List<SdcardData> extSDCardPaths = deviceStorage.getExtSDCardPaths();
        System.out.print(extSDCardPaths.size());
        // More than one storage makes the switch worth showing.
        return extSDCardPaths.size() > 1;
    }

    /**
     * Copies parent id, file id, folder flag, size, name and create time into a view row; the
     * selection flag is not set here.
     */
    @NonNull
    private FileMetaViewData toViewData(FileMetaData meta) {
        FileMetaViewData data = new FileMetaViewData();
        data.setParentId(meta.getParentId());
        data.setFileId(meta.getFileId());
        data.setFolder(meta.isFolder());
        data.setSize(meta.getSize());
        data.setName(meta.getFileName());
        data.setCreateTime(meta.getCreateTime());
        return data;
    }

    /**
     * Builds the "more" and storage popups. Their views must exist before initView calls
     * setListener, which attaches click and dismiss listeners to them.
     */
    private void initPopups() {
        // 更多显示
        var moreView = View.inflate(context, R.layout.popup_subside, null);
        // Both popups are fixed at 400 by 400 pixels.
        this.moreMenu = new PopupWindow(moreView, 400, 400);
        this.moreMenu.setFocusable(true);
        this.moreMenu.setOutsideTouchable(true);
        // A transparent background is set because older platform versions need a background before
        // outside touches dismiss a PopupWindow.
        var colorDrawable = new ColorDrawable(0);
        this.moreMenu.setBackgroundDrawable(colorDrawable);
        // 存储
        var storageView = View.inflate(context, R.layout.popup_iphone_storage, null);
        this.internalOption = storageView.findViewById(R.id.option1);
        // The internal storage option starts out marked as chosen, matching the first load of the
        // top level.
        this.internalOption.setSelected(true);
        this.externalOption = storageView.findViewById(R.id.option2);
        this.storageMenu = new PopupWindow(storageView, 400, 400);
        this.storageMenu.setFocusable(true);
        this.storageMenu.setOutsideTouchable(true);
        var storageColorDrawable = new ColorDrawable(0);
        this.storageMenu.setBackgroundDrawable(storageColorDrawable);
    }

    /**
     * Clears only the map and the select-all tag; row flags and counter texts are not touched.
     */
    private void resetSelection() {
        selectedItems.clear();
        selectAllView.setTag(false);
    }

    /**
     * Method reference target handed to the adapter as selectFunction.
     */
    private Boolean handleSelectEvent(SelectViewEvent event) {
        return dispatchSelectEvent(event);
    }

    /**
     * Switches back to internal storage: marks the option, swaps the icon, rebuilds the path to a
     * single root crumb and loads with a null parent id.
     */
    private void onInternalStorageClick(View view) {
        storageMenu.dismiss();
        switchOption(internalOption, externalOption);
        storageIcon.setBackground(getResources().getDrawable(R.mipmap.iphone_storage));
        breadcrumbs.clear();
        pathStack.clear();
        resetPath("[/]");
        loadFiles(null);
    }

    /**
     * Switches to external storage using the second entry of getExtSDCardPaths, whose path is sent
     * as the parent id.
     */
    private void onExternalStorageClick(View view) {
        storageMenu.dismiss();
        switchOption(externalOption, internalOption);
        storageIcon.setBackground(getResources().getDrawable(R.mipmap.phone_storage));
        List<SdcardData> extSDCardPaths = deviceStorage.getExtSDCardPaths();
        // With fewer than two storage entries only the option and icon change; crumbs, stack and
        // list stay as they were.
        if (extSDCardPaths != null && extSDCardPaths.size() > 1) {
            SdcardData sdCard = extSDCardPaths.get(1);
            breadcrumbs.clear();
            pathStack.clear();
            resetPath("[/]");
            loadFiles(sdCard.getPath());
        }
    }

    /**
     * Shows ExplorePopup below selectAnchor; any failure to show it is logged at debug level and
     * not rethrown.
     */
    private void onTitleClick(View view) {
        try {
            selectPopup = new ExplorePopup(TransferFilesActivity.this);
            selectPopup.show(selectAnchor, "files");
        } catch (Exception e) {
            Logger.debug(CLASS_NAME, "show popselect failed" + e.getMessage());
        }
    }

    /**
     * Starts a fresh load of the first page of parentId. The list is emptied before the request,
     * so rows from the previous folder never mix with the new ones.
     */
    private void loadFiles(String parentId) {
        // Paired with detachView at the end of onDataLoaded.
        super.attachView();
        clearFileList();
        currentParentId = parentId;
        FileListRequestData cmd = new FileListRequestData();
        cmd.setParentId(currentParentId);
        // Counts are sent as strings; the first page always starts at 0 and asks for up to 100
        // rows, and later pages are asked for by the scroll listener.
        cmd.setStart("0");
        cmd.setCount("100");
        sessionId = DeviceId.generateFallbackId();
        cmd.setSessionId(sessionId);
        loading = true;
        presenter6.loadFileList(cmd);
    }

    /**
     * Only changeSelectedCount events do anything, by refreshing the counters; every event type
     * returns true.
     */
    private boolean dispatchSelectEvent(SelectViewEvent event) {
        switch (event.type) {
            case changeSelectedCount:
                refreshSelectionState();
                break;
        }
        return true;
    }

    /**
     * Keeps the loading flag and the refresh spinner in step.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        refreshLayout.setRefreshing(loading);
    }

    /**
     * A folder tap navigates into it; a file tap toggles its tick, updating the map, the row's
     * flag and that one row.
     */
    private void onItemClick(int position) {
        var info = fileList.get(position);
        if (info.isFolder()) {
            // The pushed value is the folder's parent id, which is the folder now shown, so goBack
            // can return to it.
            pathStack.push(info.getParentId());
            pushPath(info.getFileId(), info.getName());
            clearSelection();
            loadFiles(info.getFileId());
        } else {
            var selected = info.isSelect();
            var selectedItems = this.selectedItems;
            var index = position;
            // index is an int boxed to an Integer, so this removes the map key for that position,
            // not an element by position.
            if (selected)
                selectedItems.remove(index);
            else
                selectedItems.put(index, info.getFileId());
            info.setSelect(!selected);
            fileAdapter.notifyItemChanged(position);
            refreshSelectionState();
        }
    }

    /**
     * Does nothing when no file is ticked; otherwise passes the file ids in the map's value order
     * with the tag "other".
     */
    private void sendSelectedFiles() {
        if (selectedItems == null || selectedItems.size() == 0)
            return;
        List<String> ids = new ArrayList<>();
        // Only ids are sent; the position keys are dropped.
        ids.addAll(selectedItems.values());
        super.finishSelection(ids, "other");
    }

    /**
     * updateSelection with clear true empties the map and refreshes the counters, then every row
     * flag is reset and the whole list redrawn.
     */
    private void clearSelection() {
        updateSelection(true, false, null, null);
        for (FileMetaViewData item : fileList) {
            item.setSelect(false);
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * A one-column grid. The adapter gets the same fileList, selectedItems and selectFunction
     * objects this activity changes.
     */
    private void initRecycler() {
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        fileAdapter = new TransferManagerFileAdapter(context, fileList, selectedItems, selectFunction);
        // After the adapter is set, change animations are turned off so notifyItemChanged on a
        // toggle redraws the row in place.
        recyclerView.setAdapter(fileAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Sets up state in the order later steps need: presenter, model and collections must exist
     * before initView and the first loadFiles.
     */
    private void initData() {
        presenter6 = new FileOperationPresenter<>(this);
        presenter6.attach(this);
        context = this;
        model = new FileCopyHandler();
        // The same FileCopyHandler is set as the presenter's file operations and on the
        // ShareFileViewDataManager singleton.
        presenter6.setFileOperations((FileCopyHandler) model);
        // 为视图管理者赋值
        ShareFileViewDataManager.getInstance().setFileModel(model);
        fileList = new ArrayList<>();
        pathStack = new Stack<>();
        pageState = ManagerFilePageState.Select;
        selectedItems = new HashMap<>();
        // The adapter reports selection changes through this function, which reaches
        // dispatchSelectEvent.
        selectFunction = this::handleSelectEvent;
        breadcrumbs = new LinkedList<>();
        deviceStorage = new DeviceStorage();
    }

    /**
     * Looks up the views, builds the list, sets the initial send label with a count of 0 and the
     * root crumb, then wires listeners.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.action_transfer);
        clearButton = findViewById(R.id.clear);
        moreButton = findViewById(R.id.more);
        selectGroup = findViewById(R.id.select_actions);
        selectAllView = findViewById(R.id.select_all);
        selectedCountView = findViewById(R.id.selected_count);
        bottomGroup = findViewById(R.id.bottom_actions);
        storageIcon = findViewById(R.id.storageicon);
        expandArrow = findViewById(R.id.expand_arrow);
        dividerView = findViewById(R.id.storage_divider);
        pathScroll = findViewById(R.id.path_scroll);
        pathView = findViewById(R.id.path);
        storageIcon.setBackground(getResources().getDrawable(R.mipmap.iphone_storage));
        refreshLayout = findViewById(R.id.refreshlayout);
        recyclerView = findViewById(R.id.allfileslist);
        initRecycler();
        totalCountView = findViewById(R.id.send);
        totalCountView.setText(StringUtil.format(AppSettings.getInstance().getSendLabel() + "(%1$s)", "0"));
        emptyView = findViewById(R.id.empty_view);
        guideline = findViewById(R.id.guideline);
        // Percent 1 puts the guideline at the far edge of its parent.
        guideline.setGuidelinePercent(1);
        selectAnchor = findViewById(R.id.select_anchor);
        // storage switch is only shown when the external storage count differs from one
        if (!hasMultipleExternalStorage()) {
            // The storage icon, arrow and divider are shown or hidden together, shown only when
            // hasMultipleExternalStorage returns true.
            storageIcon.setVisibility(View.GONE);
            expandArrow.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            storageIcon.setVisibility(View.VISIBLE);
            expandArrow.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.back);
        resetPath("[/]");
        setListener();
    }

    /**
     * Marks one storage option chosen and the other not, so the popup shows a single chosen entry.
     */
    private void switchOption(TextView newOption, TextView oldOption) {
        newOption.setSelected(true);
        oldOption.setSelected(false);
    }

    /**
     * Turns the arrow from -180 back to 0 degrees over 300 ms; run when the storage popup closes.
     */
    private void rotateArrowUp() {
        arrowAnimator = ObjectAnimator.ofFloat(expandArrow, "rotation", -180f, 0f);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setDuration(300);
        arrowAnimator.setRepeatCount(0);
        arrowAnimator.start();
    }

    /**
     * Turns the arrow from 0 to -180 degrees over 300 ms; run when the storage popup opens.
     */
    private void rotateArrowDown() {
        arrowAnimator = ObjectAnimator.ofFloat(expandArrow, "rotation", 0f, -180f);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setDuration(300);
        arrowAnimator.setRepeatCount(0);
        arrowAnimator.start();
    }

    /**
     * Wires every control; needs backButton, the popups and their option views to be set up
     * already.
     */
    @SuppressLint("NewApi")
    private void setListener() {
        backButton.setOnClickListener((view -> goBack()));
        // Clears ticks and sets both counters from the map size, which is 0 after clearSelection.
        clearButton.setOnClickListener((v) -> {
            clearSelection();
            selectedCountView.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf(selectedItems.size())));
            totalCountView.setText(StringUtil.format(AppSettings.getInstance().getSendLabel() + "(%1$s)", String.valueOf(selectedItems.size())));
        });
        moreButton.setOnClickListener((v) -> {
            moreMenu.showAsDropDown(moreButton);
        });
        // A missing tag counts as false before it is flipped; the adapter then ticks or unticks
        // all rows and the text follows the new tag.
        selectAllView.setOnClickListener((v) -> {
            if (selectAllView.getTag() == null)
                selectAllView.setTag(false);
            selectAllView.setTag(!(boolean) selectAllView.getTag());
            fileAdapter.selectAll((boolean) selectAllView.getTag());
            selectAllView.setText(((boolean) selectAllView.getTag()) ? R.string.unselect_all : R.string.select_all);
        });
        // Opening the storage popup turns the arrow down; its dismiss listener turns it back up.
        storageIcon.setOnClickListener((v) -> {
            storageMenu.showAsDropDown(storageIcon);
            rotateArrowDown();
        });
        pathView.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true consumes long presses on the path so they do nothing, while
        // LinkMovementMethod still routes taps to the crumbs.
        pathView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // RecyclerView reports -1 when a touch is not on an item, so negative positions
                // are ignored.
                if (position < 0)
                    return;
                TransferFilesActivity.this.onItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int posotion) {
            }
        }));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only on downward scrolls and never while a request is pending.
                if (dy > 0) {
                    if (layoutManager == null || loading) {
                        return;
                    }
                    int count = layoutManager.getChildCount();
                    int lastPosition = layoutManager.getItemCount();
                    // When the visible rows reach the end, the next page is asked for starting at
                    // the item count. Example: 100 rows loaded, 10 visible, first visible at 90:
                    // 10 + 90 >= 100, so a request starts at "100" for up to 100 more.
                    if (count + layoutManager.findFirstVisibleItemPosition() >= lastPosition) {
                        FileListRequestData cmd = new FileListRequestData();
                        cmd.setParentId(currentParentId);
                        // Unlike loadFiles, the list is not cleared, so the new page is added
                        // after the rows already shown.
                        cmd.setStart(String.valueOf(lastPosition));
                        cmd.setCount("100");
                        sessionId = DeviceId.generateFallbackId();
                        cmd.setSessionId(sessionId);
                        loading = true;
                        presenter6.loadFileList(cmd);
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is ignored while a load is running, and the indicator is
                // stopped right away.
                if (loading) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Shows the spinner, then reloads the first page of the current folder;
                // onDataLoaded clears the loading state again.
                setLoading(true);
                loadFiles(currentParentId);
            }
        });
        internalOption.setOnClickListener(this::onInternalStorageClick);
        externalOption.setOnClickListener(this::onExternalStorageClick);
        storageMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateArrowUp();
            }
        });
        titleView.setOnClickListener(this::onTitleClick);
        totalCountView.setOnClickListener((v) -> sendSelectedFiles());
    }

    /**
     * Appends a separator and a clickable crumb to pathView and records it in breadcrumbs. The
     * scroll to the right end is posted 100 ms later so it runs after the new text has been laid
     * out.
     */
    public void pushPath(String path, String label) {
        pathView.append(" ▸ ");
        pathView.append(createPathSpan(path, label));
        breadcrumbs.addLast(new BreadcrumbEntry(path, label));
        pathScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                pathScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100L);
    }

    /**
     * Replaces the whole path text with a single root crumb whose path is "/", and adds that entry
     * to breadcrumbs; callers clear breadcrumbs first when they rebuild the path.
     */
    public void resetPath(String label) {
        pathView.setText("");
        pathView.append(createPathSpan("/", label));
        breadcrumbs.addLast(new BreadcrumbEntry("/", label));
    }

    @Override
    public void delete() {

    }

    /**
     * Handles one page of results for the last request. A null list only stops the loading state
     * and leaves the rows and counters unchanged.
     */
    @Override
    public void onDataLoaded(List<FileMetaData> list) {
        if (list == null) {
            setLoading(false);
            return;
        }
            // Null rows are skipped; each other row is converted and added through the adapter.
            for (FileMetaData data : list) {
                if (data == null)
                    continue;
                FileMetaViewData viewData = toViewData(data);
                fileAdapter.addItem(viewData);
            }
            // Folders are moved ahead of files in fileList after every page, including paging
            // results.
            var sorter = new FileSorter<FileMetaViewData>();
            sorter.moveFoldersFirst(this.fileList);
            // The received list is emptied once its rows have been copied.
            list.clear();
            setLoading(false);
            updateEmptyState();
            refreshSelectionState();
            // Paired with the attachView call in loadFiles.
            super.detachView();
    }


    /**
     * With clear true empties the map and refreshes the counters, ignoring the other arguments;
     * otherwise puts or removes the position key. When selecting, position must be a valid index
     * into fileList.
     */
    public void updateSelection(boolean clear, boolean isSelected, Integer position, String id) {
        if (clear) {
            selectedItems.clear();
            refreshSelectionState();
        } else {
            var selectionMap = selectedItems;
            if (isSelected) {
                selectionMap.put(position, id);
                FileMetaViewData item = fileList.get(position);
                if (item.isFolder()) {

                }
            } else {
                // Removing a position that is not in the map leaves it unchanged.
                selectionMap.remove(position);
                for (Integer index : selectedItems.keySet()) {
                    FileMetaViewData item = fileList.get(index);
                    if (item.isFolder()) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_select);
        initData();
        initPopups();
        initView();
        loadFiles(null);
        clearButton.performClick();
    }

    /**
     * Detaches and drops the presenter after the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter6.detach();
        presenter6 = null;
    }

    /**
     * The back key is handled by goBack only while pageState is Select, which initData sets; any
     * other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        var handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For a page state other than Select the back key returns false without calling
                // the base class.
                switch (pageState) {
                    case Select:
                        goBack();
                        handled = true;
                        break;
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
