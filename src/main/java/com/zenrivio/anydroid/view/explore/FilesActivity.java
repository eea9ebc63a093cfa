/*
 * Shows a browsable list of files on device storage, with a tappable breadcrumb trail, a selection
 * mode and bottom actions to share, rename, delete, move or cast the selected items. Listing goes
 * through loadFileList, which clears the rows and hands a request to FileOperationPresenter; rows
 * arrive in onDataLoaded, the DataCallback method this class implements, where they are converted,
 * sorted and shown. Entering a folder pushes its parent id on folderStack and appends to
 * pathSegments and the breadcrumb text, and goUp, the back key and breadcrumb taps unwind all
 * three together. pageState (Normal at the root, Folder inside a folder, Select while picking
 * items) decides what the header shows and how taps and the back key act. selectedPaths, keyed by
 * list position, is shared with ManagerFileAdapter and drives which bottom menu actions are
 * enabled.
 */
package com.zenrivio.anydroid.view.explore;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ManagerFileAdapter;
import com.zenrivio.anydroid.eventbus.MoveFileMessage;
import com.zenrivio.anydroid.model.device.DeviceStorage;
import com.zenrivio.anydroid.model.device.SdcardData;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.ShareFileViewDataManager;
import com.zenrivio.anydroid.viewmodel.expore.CreateFolder;
import com.zenrivio.anydroid.viewmodel.expore.DeleteAsync;
import com.zenrivio.anydroid.viewmodel.expore.MoveFile;
import com.zenrivio.anydroid.viewmodel.expore.RenameFile;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anydroid.widget.FileInputNameDialog;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bottommenu.CallBackBinder;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anydroid.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import app.explore.FileOperationPresenter;
import app.util2.DeviceId;
import app.util2.DisplayUtil;
import app.util2.FileSorter;
import app.util2.FileUtils;
import app.util2.StringUtil;

import contract.DataCallback;
import request.DeleteRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import filter.FileNameFilters;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import model.FileBrowseModel;

import ui.ExplorePopup;

import handler.FileCopyHandler;

/**
 * Passed to FileOperationPresenter both at construction and as its view; listings are handled in
 * onDataLoaded.
 */
public class FilesActivity extends ExploreBaseActivity implements DataCallback<Collection<FileMetaData>, List<FileMetaData>> {
    private static final String TAG = FilesActivity.class.getName();
    /**
     * Grey applied to every breadcrumb segment by buildPathSpan.
     */
    private static final int PATH_COLOR = Color.parseColor("#979797");
    /**
     * Rows of the folder on screen; the same list object is given to ManagerFileAdapter, the sort
     * popup and the image viewer, so it is cleared and refilled in place and never reassigned
     * after initData.
     */
    private List<FileMetaViewData> fileList;
    /**
     * One entry per folder level entered: the parent id of that folder, pushed on entry and popped
     * on leaving it; its size is the depth below the root, and zero means the root.
     */
    private Stack<String> folderStack;
    private ManagerFilePageState pageState;
    /**
     * Selected rows keyed by their position in fileList, with the file id (a path) as value; the
     * adapter holds this same map.
     */
    private Map<Integer, String> selectedPaths;
    private IFunction<SelectViewEvent, Boolean> selectListener;
    private boolean inExternalStorage = false;//Not in additional memory by default
    private Context context;
    /**
     * Set when a request is sent and cleared by setLoading(false); onRefresh and the scroll pager
     * do nothing while it is set.
     */
    private boolean isLoading;
    private List<String> pathList;
    private GridLayoutManager layoutManager;
    /**
     * currentParentId is the folder being listed; null stands for the root, which createFolder
     * maps to the external storage directory.
     */
    private String sessionId, currentParentId;
    /**
     * Breadcrumb entries in display order, each holding the id the segment returns to and the name
     * whose length is used to trim pathText.
     */
    private LinkedList<PathSegment> pathSegments;
    private ExplorePopup popupSelect;
    private ImageView backButton;
    private TextView titleText;
    private ImageButton menuButton, sortButton;
    private Group normalGroup, selectGroup;
    private TextView selectAllText, selectedCountText, cancelText;
    private ImageView storageIcon, arrowImage;
    private TextView pathText;
    private View divider;
    private LinearLayout pathLayout;
    private HorizontalScrollView pathScroll;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ManagerFileAdapter adapter;
    private TextView emptyText;
    private Guideline bottomGuideline, topGuideline;
    private ImageView emptyIcon;
    private View overlayView;
    private ObjectAnimator arrowAnimator;
    private BubbleWithArrowPopup moreMenuPopup, storagePopup, sortPopup;
    private SortKind sortKind;
    private boolean sortAscending;
    private FileBrowseModel fileModel;
    private List<String> imagePaths;
    /**
     * Row to scroll to as loaded items are added; -1 means no scroll, onItemClick sets it to the
     * tapped row and onRefresh to 0.
     */
    private int currentPosition = -1;
    /**
     * Running total of sizes of rows passed through getSelectedNames; it is only added to in this
     * class.
     */
    private long totalSize = 0L;
    private BottomSelectedMenuGridView bottomMenu;
    protected FileOperationPresenter presenter;
    //region data init
    private void initData() {
        presenter = new FileOperationPresenter<>(this);
        presenter.attachView(this);

        context = this;
        // The same FileCopyHandler serves as this activity's fileModel, as the presenter's file
        // operations and as the model held by ShareFileViewDataManager.
        FileCopyHandler copyHandler = new FileCopyHandler();
        fileModel = copyHandler;
        presenter.setFileOperations(copyHandler);
        ShareFileViewDataManager.getInstance().setFileModel(fileModel);

        fileList = new ArrayList<>();
        folderStack = new Stack<>();
        pageState = ManagerFilePageState.Normal;
        selectedPaths = new HashMap<>();
        // Selection events raised by the adapter come back through this listener to
        // dispatchSelectEvent.
        selectListener = e -> handleSelectEvent(e);
        pathSegments = new LinkedList<>();
        deviceStorage = new DeviceStorage();
        // Lists start sorted by name ascending; the sort popup is rebuilt with these values after
        // each load.
        sortKind = SortKind.name;
        sortAscending = true;
    }
    //endregion

    //region view init
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        backButton = findViewById(R.id.titlebar_back);
        titleText = findViewById(R.id.title);
        titleText.setText(R.string.file);
        menuButton = findViewById(R.id.image_more_menu);
        sortButton = findViewById(R.id.image_calendar);
        sortButton.setImageResource(R.drawable.sort);
        normalGroup = findViewById(R.id.normal_group);
        selectAllText = findViewById(R.id.select_all_text);
        selectedCountText = findViewById(R.id.selected_count_text);
        cancelText = findViewById(R.id.cancel_text);
        selectGroup = findViewById(R.id.select_group);
        storageIcon = findViewById(R.id.storage_icon);
        arrowImage = findViewById(R.id.arrow_image);
        divider = findViewById(R.id.divider);
        pathScroll = findViewById(R.id.path_scroll);
        pathText = findViewById(R.id.path_text);
        pathLayout = findViewById(R.id.path_layout);
        storageIcon.setBackground(getResources().getDrawable(R.drawable.external_storage));
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // The recycler view is set up here, before setListener adds its touch and scroll
        // listeners.
        initRecyclerView();
        bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenu.setMoveFileEnable(true);
        emptyText = findViewById(R.id.empty_text);
        bottomGuideline = findViewById(R.id.bottom_guideline);
        // Percent 1 puts the guideline at the bottom edge, leaving no room for the bottom menu
        // until refreshSelectionUi moves it to 0.933.
        bottomGuideline.setGuidelinePercent(1);
        topGuideline = findViewById(R.id.top_guideline);
        emptyIcon = findViewById(R.id.empty_icon);
        emptyIcon.setVisibility(View.VISIBLE);
        overlayView = findViewById(R.id.overlayView);
        // Visibility shared by the arrow, breadcrumb layout and divider; these and the storage
        // icon are hidden when hasExternalSdcard finds only primary storage.
        int gone = View.VISIBLE;
        if (!hasExternalSdcard()) {
            storageIcon.setVisibility(View.GONE);
            gone = View.GONE;
        } else {
            storageIcon.setVisibility(View.VISIBLE);
        }
        arrowImage.setVisibility(gone);
        pathLayout.setVisibility(gone);
        divider.setVisibility(gone);
        // Starts the breadcrumb with the root segment "[/]", whose click target is "/".
        resetPath("[/]");
        setListener();
    }

    //endregion

    //region Perform corresponding actions based on the operation method

    private Boolean createFolder(String folderName) {
        String path;
        // A null currentParentId means the root, so the folder is made under the external storage
        // directory; otherwise under the folder being listed.
        if (currentParentId == null) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = currentParentId;
        }
        // The reported new entry goes through addFileToList, which appends it at the end without
        // re-sorting.
        CreateFolder.start(path, folderName, (v) -> {
            addFileToList(v);
        });
        return true;
    }

    private Boolean handleSelectEvent(SelectViewEvent e) {
        return dispatchSelectEvent(e);
    }

    //Updates the selected set and which bottom menu actions are enabled
    public void updateSelection(boolean clearAll, boolean selectState, Integer position, String path) {
        // clearAll empties the map and refreshes the header without touching the menu flags;
        // otherwise one entry is added or removed and the flags are recomputed. Example: with a
        // folder at position 1 selected, selecting a file at 3 leaves anyFolder true, so share and
        // cast stay off, and rename turns off because two rows are selected.
        if (clearAll) {
            selectedPaths.clear();
            refreshSelectionUi();
        } else {
            boolean anyFolder;
            // When adding, a folder makes the answer true at once; only a file needs the scan over
            // all selected keys.
            if (selectState) {
                selectedPaths.put(position, path);
                anyFolder = fileList.get(position).isFolder();
                if (!anyFolder) {
                    for (Integer k : selectedPaths.keySet()) {
                        //Contains folder type
                        if (fileList.get(k).isFolder()) {
                            anyFolder = true;
                            break;
                        }
                    }
                }
            } else {
                // When removing, the remaining keys are scanned from scratch, since the removed
                // row may have been the only folder.
                selectedPaths.remove(position);
                anyFolder = false;
                for (Integer k : selectedPaths.keySet()) {
                    //Contains folder type
                    if (fileList.get(k).isFolder()) {
                        anyFolder = true;
                        break;
                    }
                }
            }
            bottomMenu.setShareEnable(!anyFolder);
            // Rename is offered for exactly one item.
            bottomMenu.setRenameEnable(selectedPaths.size() == 1);
            bottomMenu.setPlayTVEnable(!anyFolder);
        }
    }

    public void appendPathSegment(String path, String name) {
        // Each segment is prefixed by " ▸ ", three characters, which goUp and PathSpan subtract
        // along with the name length when trimming the text.
        pathText.append(" ▸ ");
        SpannableString ss = buildPathSpan(path, name);
        pathText.append(ss);
        pathSegments.addLast(new PathSegment(path, name));
        // Scrolling right after 100 ms lets the text lay out with the new segment first, so the
        // newest folder ends up in view.
        pathScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                pathScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    public void resetPath(String rootName) {
        // Only the text is cleared; a root entry is appended to pathSegments, and switchStorage
        // clears pathSegments itself before calling this.
        pathText.setText("");
        pathText.append(buildPathSpan("/", rootName));
        pathSegments.addLast(new PathSegment("/", rootName));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_files);
        // initData must precede initView because initRecyclerView hands fileList, selectedPaths
        // and selectListener to the adapter and hasExternalSdcard reads deviceStorage; the first
        // load asks for the root with a null parent.
        initData();
        setupPopups();
        initView();
        loadFileList(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached from this activity and the field cleared.
        presenter.detachView();
        presenter = null;
    }

    /**
     * Called on the main thread with the destination chosen for a move. The selected rows are
     * gathered from selectedPaths right away; the move itself starts 300 ms later on the recycler
     * view's queue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoveFileMessage message) {
        List<FileMetaViewData> models = new ArrayList<>();
        for (Integer k : selectedPaths.keySet()) {
            FileMetaViewData temp = findFileById(selectedPaths.get(k));
            models.add(temp);
        }
        recyclerView.postDelayed(() -> {
            moveSelectedFiles(models, message);
        }, 300);
    }

    private void afterMove(MoveFileMessage message, List<FileMetaViewData> models, List<String> successMove) {
        // Whatever the result lists hold, the screen is rebuilt at the destination folder.
        navigateToPath(message.getFolderId());
    }

    /**
     * Rebuilds folderStack, the breadcrumb and the list for an absolute folder path by walking up
     * to the external storage root. Example with root R and target R/A/B: pathList becomes [R/A/B,
     * R/A]; walking it backwards pushes R and adds segment A, then pushes R/A, adds segment B and
     * loads R/A/B, leaving a stack of two. "/" only resets and loads the root.
     */
    private void navigateToPath(String folderId) {
        File folder = new File(folderId);
        pathList = new ArrayList<>();
        folderStack.clear();
        resetPath("[/]");
        if ("/".equals(folderId)) {
            loadFileList(null);
            return;
        }
        // The walk stops only at the storage root path, so the target must lie under it.
        while (true) {
            if (!folder.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                pathList.add(folder.getAbsolutePath());
                folder = folder.getParentFile();
            } else {
                break;
            }
        }
        for (int i = pathList.size() - 1; i >= 0; i--) {
            folderStack.push(new File(pathList.get(i)).getParent());
            appendPathSegment(pathList.get(i), new File(pathList.get(i)).getName());
            if (i == 0) {
                fileList.clear();
                adapter.notifyDataSetChanged();
                loadFileList(pathList.get(i));
                // setPageState(Folder) runs here only at depth one; deeper targets get pageState
                // written directly after the loop, without the header refresh setPageState
                // performs.
                if (folderStack.size() == 1) {
                    setPageState(ManagerFilePageState.Folder);
                }
            }
        }
        pageState = ManagerFilePageState.Folder;
    }

    private void moveSelectedFiles(List<FileMetaViewData> models, MoveFileMessage message2) {
        // MoveFile gets the chosen folder id and calls afterMove when done; the selection is
        // cleared and the page set to Normal immediately, without waiting for it.
        new MoveFile<>(this, models, message2.getFolderId(), (t1, t2) -> {
            afterMove(message2, t1, t2);
        }).start();
        clearSelection();
        setPageState(ManagerFilePageState.Normal);
    }

    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0, the new-folder entry, has an action; every tap also closes the popup.
        switch (position) {
            case 0:
                showCreateFolderDialog();
                break;
            default:
                break;
        }
        moreMenuPopup.dismiss();
    }

    private void cancelSelect(View view) {
        clearSelection();
        setPageState(ManagerFilePageState.Folder);
    }

    private void toggleSelectAll(View view) {
        // The label's tag holds the select-all state; a missing tag counts as false, so the first
        // tap selects everything, and each tap flips it and hands the new value to the adapter.
        if (selectAllText.getTag() == null) {
            selectAllText.setTag(false);
        }
        selectAllText.setTag(!(Boolean) selectAllText.getTag());
        adapter.selectAll((Boolean) selectAllText.getTag());
        selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
        if (((boolean) selectAllText.getTag())) {
            //Select all
        } else {
            //Unselect all
        }
    }

    //region Handle storage
    DeviceStorage deviceStorage;

    /**
     * Toggles between primary storage and the second entry of getExtSDCardPaths, which
     * hasExternalSdcard also treats as the card since a single entry means none. Both directions
     * clear the selection and the trail. With fewer than two entries, entering the card flips the
     * flag and icon but loads nothing. The create-folder menu is hidden while on the card.
     */
    private void switchStorage() {
        inExternalStorage = !inExternalStorage;
        String path;
        if (inExternalStorage) {
            menuButton.setVisibility(View.GONE);
            storageIcon.setBackground(getResources().getDrawable(R.drawable.external_storage_2));
            List<SdcardData> sdcardPaths = deviceStorage.getExtSDCardPaths();
            selectedPaths.clear();
            setPageState(ManagerFilePageState.Normal);
            refreshSelectionUi();
            if (sdcardPaths != null && sdcardPaths.size() > 1) {
                SdcardData data = sdcardPaths.get(1);
                pathSegments.clear();
                folderStack.clear();
                resetPath("[/]");
                path = data.getPath();
                loadFileList(path);
            }
        } else {
            menuButton.setVisibility(View.VISIBLE);
            storageIcon.setBackground(getResources().getDrawable(R.drawable.external_storage));
            selectedPaths.clear();
            setPageState(ManagerFilePageState.Normal);
            refreshSelectionUi();
            pathSegments.clear();
            folderStack.clear();
            resetPath("[/]");
            path = null;
            loadFileList(path);
        }
        rotateArrowUp();
    }

    private void showStoragePopup(View view) {
        // Offsets of -75 px and 26 dp place the popup under the breadcrumb; the arrow turns down
        // now and back up when the popup is dismissed.
        storagePopup.showAsDropDown(pathLayout, -75, DisplayUtil.dpToPx(26), 0);
        rotateArrowDown();
    }

    //endregion

    private void onRefresh() {
        // Pull-to-refresh is ignored while a load runs or items are selected, and the spinner is
        // stopped at once.
        if (isLoading) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (pageState == ManagerFilePageState.Select) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Setting currentPosition to 0 makes onDataLoaded scroll back to the top.
        currentPosition = 0;
        setLoading(true);
        loadFileList(currentParentId);
    }

    //region loading file, load data to local memory
    private void loadFileList(String parentId) {
        // Every full load clears the rows and asks for 10000 items from index 0, while further
        // pages come from the scroll listener without clearing. startTracking here is closed by
        // stopTracking in onDataLoaded.
        super.startTracking();
        clearList();
        currentParentId = parentId;
        FileListRequestData requestData = new FileListRequestData();
        requestData.setParentId(currentParentId);
        requestData.setStart("0");
        requestData.setCount("10000");
        // The session id is the device id, read again for each request.
        sessionId = DeviceId.getDeviceId();
        requestData.setSessionId(sessionId);
        isLoading = true;

        presenter.loadFileList(requestData);
    }

    @SuppressLint("RtlHardcoded")
    private void onItemClick(int position) {
        // A folder tap records its parent on folderStack and extends the breadcrumb before
        // loading, so goUp can return; entering from the root, where the stack then holds one
        // entry, switches to Folder state. A file opens in the image viewer if it is an image,
        // otherwise the presenter shows its details.
        currentPosition = position;
        FileMetaViewData item = fileList.get(position);
        if (item.isFolder()) {
            folderStack.push(item.getParentId());
            appendPathSegment(item.getFileId(), item.getName());
            fileList.clear();
            adapter.notifyDataSetChanged();
            loadFileList(item.getFileId());
            if (folderStack.size() == 1) {
                setPageState(ManagerFilePageState.Folder);
            }
        } else {
            if (!tryOpenImage(item)) {
                presenter.showFileMeta(context, item);
            }
        }
    }

    /**
     * Opens the viewer over every image in the current list, starting at the tapped one. Example:
     * rows a.jpg, notes.txt, b.png, with both pictures classed as "image", and a tap on b.png give
     * imagePaths [a.jpg, b.png] and position 1. Returns false for an empty or non-image type, so
     * the caller falls back to showing metadata.
     */
    private boolean tryOpenImage(FileMetaViewData item) {
        List<String> displayNames = new ArrayList<>();
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(item.getFileId());
        if (TextUtils.isEmpty(fileType)) {
            return false;
        }
        if ("image".equals(fileType)) {
            imagePaths = new ArrayList<>();
            for (FileMetaViewData data :
                    fileList) {
                String type = FileClassification.getInstance().getFileTypeFromUrl(data.getFileId());
                if (type != null) {
                    if (type.equals("image")) {
                        imagePaths.add(data.getFileId());
                        displayNames.add(data.getName());
                    }
                }
            }
            int position = 0;
            for (String url :
                    imagePaths) {
                // indexOf gives the first index of the id, so a repeated id maps to its first
                // copy.
                if (item.getFileId().equals(url)) {
                    position = imagePaths.indexOf(url);
                }
            }
            Diooto diooto = new Diooto(this);
            diooto.urls(imagePaths.toArray(new String[0]))
                    .names(displayNames)
                    .type(DiootoConfig.PHOTO)
                    .immersive(false)
                    .position(position)
                    .views(recyclerView, R.id.image, fileList)
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress())
                    .start();
            return true;
        }
        return false;
    }

    /**
     * Click target for one breadcrumb segment, holding the id that segment returns to.
     */
    private class PathSpan extends ClickableSpan {
        private String path;

        PathSpan(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View widget) {
            // Ignored in Select state so the trail doesn't change under a selection.
            if (pageState == ManagerFilePageState.Select) {
                return;
            }
            // Drops segments from the end until the last one is the tapped segment, trimming
            // pathText by name length plus three each time, then pops folderStack once per dropped
            // segment. The last value popped is the parent id saved when the first dropped folder
            // was entered, i.e. the folder the tapped segment names. Example: "[/] ▸ DCIM ▸
            // Camera" (19 chars) and a tap on DCIM drop Camera, cut 6 + 3 to "[/] ▸ DCIM", pop
            // once and reload. Tapping the last segment pops nothing and reloads the current
            // folder.
            int backLevel = 0;
            while (pathSegments.getLast().path != (path)) {
                String last = pathSegments.removeLast().name;
                int len = last.length();
                CharSequence key = pathText.getText();
                pathText.setText(key.subSequence(0, key.length() - len - 3));
                backLevel++;
            }
            while (backLevel > 0) {
                currentParentId = folderStack.pop();
                backLevel--;
            }
            loadFileList(currentParentId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Segments keep their grey color but show without the usual link underline.
            ds.setUnderlineText(false);
        }

    }

    private boolean dispatchSelectEvent(SelectViewEvent event) {
        // The first selection event enters Select state and toggles the row it came from; a count
        // change only refreshes the header. Always returns true.
        switch (event.type) {
            case changeToSelectPattern:
                setPageState(ManagerFilePageState.Select);
                toggleItemSelect(event.position);
                break;
            case changeSelectedCount:
                refreshSelectionUi();
                break;
        }
        return true;
    }
    //endregion

    //region Display and UI updates
    private void setLoading(boolean loading) {
        // Keeps the flag and the pull-to-refresh spinner in step.
        isLoading = loading;
        refreshLayout.setRefreshing(loading);
    }

    private void clearList() {
        fileList.clear();
        adapter.notifyDataSetChanged();
    }

    private void showCreateFolderDialog() {
        // Folder creation is blocked on the SD card; the dialog filters special characters and
        // length, then passes the name to createFolder.
        if (inExternalStorage) {
            return;
        }
        FileInputNameDialog.start(FilesActivity.this, new InputFilter[]{FileNameFilters.specialCharFilter(), FileNameFilters.lengthFilter()}, R.string.input_new_folder_name, "", R.string.input_new_folder_name, (fileName) -> createFolder(fileName));
    }

    private void initRecyclerView() {
        // One span makes the grid a single column.
        layoutManager = new GridLayoutManager(context, 1);
        this.recyclerView.setLayoutManager(layoutManager);
        // The adapter works on the same fileList and selectedPaths objects, so changes made here
        // show after a notify call.
        adapter = new ManagerFileAdapter(context, fileList, selectedPaths, selectListener);
        this.recyclerView.setAdapter(adapter);
        SimpleItemAnimator defaultAnimator = (SimpleItemAnimator) this.recyclerView.getItemAnimator();
        // Without change animations, notifyItemChanged redraws a row in place each time its
        // selection flips instead of cross-fading it.
        defaultAnimator.setSupportsChangeAnimations(false);

    }

    private void setupPopups() {
        List<MenuData> moreMenuData = new ArrayList<>();
        // The menu has a single entry, whose position 0 onMenuItemClick maps to the create-folder
        // dialog.
        moreMenuData.add(new MenuData(getString(R.string.input_new_folder_name), R.drawable.over_flow_menu));
        moreMenuPopup = new BubbleWithArrowPopup(this, moreMenuData, (parent, view, position, id) -> onMenuItemClick(parent, view, position, id));
        // storagePopup's callback switches storage; dismissing it turns the arrow back up.
        storagePopup = new BubbleWithArrowPopup(this, () -> switchStorage());
        storagePopup.setOnDismissListener(() -> rotateArrowUp());
    }

    private void refreshSelectionUi() {
        // Refreshes the count, bottom menu and select-all label from selectedPaths. With a
        // selection, the guideline moves to 0.933 to make room for the menu, and if the last row
        // was visible the list scrolls to keep it in view.
        selectedCountText.setText(StringUtil.format(getString(R.string.selected_count), String.valueOf(selectedPaths.size())));
        if (selectedPaths.size() == 0 || fileList.size() <=0) {
            bottomGuideline.setGuidelinePercent(1);
            bottomMenu.setVisibility(View.GONE);
        } else {
            bottomGuideline.setGuidelinePercent(0.933f);
            bottomMenu.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        // When every row is selected, each position is re-put through updateSelection so the menu
        // flags are recomputed; once a folder is in the set, share and cast are off and later rows
        // can't turn them on, so the loop stops there, which also skips the label update at the
        // end.
        if(fileList != null && selectedPaths.size() == fileList.size() && fileList.size()>0){
            //Select all
            selectAllText.setTag(true);
            for (int i = 0; i < selectedPaths.size(); i++) {
                FileMetaViewData temp = fileList.get(i);
                updateSelection(false, true, i, temp.getFileId());
                if(temp.isFolder()){
                    return;
                }
            }
        }else {
            // Not full selction
            selectAllText.setTag(false);
        }
        selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void updateEmptyState() {
        // An empty folder shows the empty text and goes through showFolderState, which ends any
        // selection and drops to Normal at the root.
        if (fileList == null || fileList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
            showFolderState();
            bottomGuideline.setGuidelinePercent(1);
            bottomMenu.setVisibility(View.GONE);
        } else {
            // A reload during selection leaves the header as selection mode set it.
            if (pageState != ManagerFilePageState.Select) {//Avoiding Overwrite
                emptyText.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateSortPopup() {
        // Rebuilt after every load so the popup gets the current list, adapter, direction and
        // kind; its callback enters Select state.
        sortPopup = new BubbleWithArrowPopup(this, sortAscending, sortKind, fileList, adapter, () -> enterSelectMode());
    }

    private void updateVisibility() {
        // Both branches show the same thing: the sort button visible and the menu hidden only on
        // the SD card; then the header returns from selection mode.
        if (fileList != null && fileList.size() != 0) {
            menuButton.setVisibility(inExternalStorage ? View.GONE : View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
        } else {
            sortButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(inExternalStorage ? View.GONE : View.VISIBLE);
        }
        adapter.setSelectMode(false);
        normalGroup.setVisibility(View.VISIBLE);
        selectGroup.setVisibility(View.GONE);
        emptyIcon.setVisibility(View.VISIBLE);
    }

    private void showFolderState() {
        // Leaves selection mode and settles in Folder, dropping to Normal when folderStack is
        // empty, i.e. at the root.
        updateSelection(true, false, null, null);
        selectAllText.setTag(false);
        selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
        adapter.setSelectMode(false);
        pageState = ManagerFilePageState.Folder;
        if (folderStack.size() == 0) {
            setPageState(ManagerFilePageState.Normal);
        } else {
            updateVisibility();
        }
    }

    private void showNormalState() {
        // Clears row flags and the map, then hides the bottom menu through refreshSelectionUi.
        clearSelection();
        adapter.setSelectMode(false);
        updateSelection(true, false, null, null);
        refreshSelectionUi();
        updateVisibility();
    }

    private void showSelectState() {
        showSelectMode();
    }

    private void showSelectMode() {
        // Selection mode swaps the title group for the select group and hides sort, menu and the
        // empty icon; INVISIBLE keeps the icon's space in the layout.
        adapter.setSelectMode(true);
        normalGroup.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        selectGroup.setVisibility(View.VISIBLE);
        emptyIcon.setVisibility(View.INVISIBLE);
    }

    private void toggleItemSelect(int position) {
        // Flips one row: the map is updated first so the menu flags see the new set, then the row
        // flag, its view and the count are refreshed.
        FileMetaViewData item = fileList.get(position);
        boolean wantSelect = !item.isSelect();
        if (!wantSelect) {
            updateSelection(false, false, position, null);
        } else {
            updateSelection(false, true, position, item.getFileId());
        }
        item.setSelect(wantSelect);
        adapter.notifyItemChanged(position);
        refreshSelectionUi();
    }

    @NonNull
    private FileMetaViewData toViewData(FileMetaData dataItem) {
        FileMetaViewData viewData = new FileMetaViewData();
        viewData.setParentId(dataItem.getParentId());
        viewData.setFileId(dataItem.getFileId());
        viewData.setFolder(dataItem.isFolder());
        viewData.setSize(dataItem.getSize());
        viewData.setName(dataItem.getFileName());
        // FileMetaData holds seconds; the rows show milliseconds.
        viewData.setCreateTime(dataItem.getCreateTime() * 1000L);
        return viewData;
    }

    private SpannableString buildPathSpan(String path, String key) {
        // key is the visible name; the whole span carries both the click target and the grey
        // color.
        SpannableString ss = new SpannableString(key);
        ss.setSpan(new PathSpan(path), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(PATH_COLOR), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void rotateArrowUp() {
        // Turning from -180 to 0 degrees over 300 ms brings the arrow back to rest;
        // rotateArrowDown runs the reverse when the storage popup opens.
        arrowAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", -180f, 0f);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setDuration(300);
        arrowAnimator.setRepeatCount(0);
        arrowAnimator.start();
    }

    private void rotateArrowDown() {
        arrowAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0f, -180f);
        arrowAnimator.setInterpolator(new LinearInterpolator());
        arrowAnimator.setDuration(300);
        arrowAnimator.setRepeatCount(0);
        arrowAnimator.start();
    }

    private void addFileToList(FileMetaViewData data) {
        // New rows are flagged with setInsertFolder and appended at the end without re-sorting;
        // the list scrolls to them and the empty text is hidden.
        if (data != null) {
            data.setInsertFolder(true);
            fileList.add(data);
            adapter.notifyItemInserted(fileList.size() - 1);
            emptyText.setVisibility(View.GONE);
            layoutManager.scrollToPosition(fileList.size() - 1);
        }
    }

    private boolean hasExternalSdcard() {
        // Exactly one storage path means only primary storage, so no card; any other count reports
        // one.
        List<SdcardData> sdcardPaths = deviceStorage.getExtSDCardPaths();
        System.out.print(sdcardPaths.size());
        if(sdcardPaths.size() == 1)
            return false;
        return true;
    }

    private void enterSelectMode() {
        // Entered from the sort popup; clears any previous selection so the header shows a zero
        // count before switching to Select.
        clearSelection();
        selectedCountText.setText(StringUtil.format(getString(R.string.selected_count), String.valueOf(selectedPaths.size())));
        setPageState(ManagerFilePageState.Select);
    }

    private void goUp() {
        // With no folder entered the activity closes. At depth one the page goes Normal first;
        // then the top parent id is popped, the last segment and its separator trimmed from
        // pathText, and that parent reloaded. Example: "[/] ▸ DCIM" (10 chars) loses 4 + 3 to
        // become "[/]".
        if (folderStack.size() == 0) {
            finish();
            return;
        }
        if (folderStack.size() == 1) {
            //root path, set normal state
            setPageState(ManagerFilePageState.Normal);
        }
        if (folderStack.size() > 0) {
            currentParentId = folderStack.pop();
            String last = pathSegments.removeLast().name;
            int len = last.length();
            CharSequence key = pathText.getText();
            pathText.setText(key.subSequence(0, key.length() - len - 3));
        } else {
            currentParentId = null;
        }
        loadFileList(currentParentId);
    }

    private void resetAfterDelete() {
        // After deleting, selection and the select-all label are reset and the folder is reloaded
        // so deleted rows drop out, since the per-item delete leaves fileList untouched.
        updateSelection(true, false, null, null);
        selectAllText.setTag(false);

        selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);

        selectedCountText.setText(StringUtil.format(getString(R.string.selected_count), String.valueOf(0)));
        //Update selected view
        adapter.notifyDataSetChanged();
        loadFileList(currentParentId);
    }

    private void clearSelection() {
        // Clears both the map and each row's flag, which toggleItemSelect reads to decide the next
        // state.
        updateSelection(true, false, null, null);
        for (FileMetaViewData d : fileList) {
            d.setSelect(false);
        }
    }

    private boolean setPageState(ManagerFilePageState state) {
        // pageState is written before the view switch, since showFolderState may change it again
        // to Normal. Returns false only for Normal; callers here ignore the result.
        this.pageState = state;
        switch (state) {
            case Select:
                showSelectState();
                return true;
            case Folder:
                showFolderState();
                return true;
            case Normal:
                showNormalState();
                return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in a folder goes up one level, in Select leaves selection for Folder, and in Normal
        // falls through to the default handling; other keys always go to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = true;
            switch (pageState) {
                case Folder:
                    goUp();
                    break;
                case Select:
                    clearSelection();
                    setPageState(ManagerFilePageState.Folder);
                    break;
                case Normal:
                    result = false;
                    break;
            }
            if (result) return result;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Breadcrumb entry: path is what the segment returns to, name is its visible text.
     */
    private static class PathSegment {
        private String path;
        private String name;

        private PathSegment(String p, String n) {
            path = p;
            name = n;
        }
    }

    private FileMetaViewData findFileById(String fileId) {
        // Linear scan returning the first row with that id; an empty or null id, or no match,
        // gives null.
        if (TextUtils.isEmpty(fileId)) return null;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileId.equals(fileList.get(i).getFileId())) {
                return fileList.get(i);
            }
        }
        return null;
    }

    /**
     * Same scan as findFileById, but removes the row from fileList and returns it.
     */
    private FileMetaViewData removeFileById(String fileId) {
        if (TextUtils.isEmpty(fileId)) return null;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileId.equals(fileList.get(i).getFileId())) {
                return fileList.remove(i);
            }
        }
        return null;
    }

    @Nullable
    private List<String> getSelectedNames() {
        // Returns the selected ids and, as a side effect, clears each selected row's flag, adds
        // its size to totalSize and empties the map; null when nothing is selected.
        if (selectedPaths == null || selectedPaths.size() == 0) return null;
        ArrayList<String> paths = new ArrayList<String>();
        for (Integer k : selectedPaths.keySet()) {
            paths.add(selectedPaths.get(k));
            fileList.get(k).setSelect(false);
            totalSize+=fileList.get(k).getSize();
            adapter.notifyItemChanged(k);
        }
        updateSelection(true, false, null, null);
        return paths;
    }

    @Override
    public void delete() {

    }

    @Override
    public void onDataLoaded(List<FileMetaData> dataList) {
        // A null list only stops the spinner. Otherwise each non-null item is converted and added
        // through the adapter, scrolling to currentPosition when set; then the caller's list is
        // emptied, the whole of fileList re-sorted by the current settings, and the empty state
        // and sort popup refreshed. Pages requested by the scroll listener arrive here too.
        if(dataList == null){
            setLoading(false);
        }else {
            for (FileMetaData data :
                    dataList) {
                if (data == null) continue;
                FileMetaViewData item = toViewData(data);
                imagePaths = null;
                adapter.addFile(item);
                if (currentPosition != -1)
                    recyclerView.scrollToPosition(currentPosition);
            }
            dataList.clear();
            FileSorter fileSorter = new FileSorter();
            fileSorter.sort(sortKind, fileList, sortAscending);
            setLoading(false);
            updateEmptyState();
            updateSortPopup();
        }
        super.stopTracking();
    }

    @SuppressLint("NewApi")
    private void setListener() {
        // Every bottom menu action reads selectedPaths; cancel leaves selection for Folder state.
        bottomMenu.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void cancel() {
                clearSelection();
                setPageState(ManagerFilePageState.Folder);
            }

            @Override
            public void share() {
                // URIs are built from the selected rows first, because getSelectedNames then
                // clears the selection it reads.
                ArrayList<Uri> uris = new ArrayList<>();
                for (Integer k : selectedPaths.keySet()) {
                    FileMetaViewData item = fileList.get(k);
                    Uri uri1 = toMediaUri(item.getFileId());
                    uris.add(uri1);
                }
                getSelectedNames();
                FilesActivity.super.shareUris(uris);
            }

            @Override
            public void createFlyShare() {
                CallBackBinder.bindCreateFlyShare(this);
            }

            @Override
            public void playTV() {
                CallBackBinder.bindPlayTV(this);
            }

            @Override
            public void rename() {
                // Acts only with at most one selection; the first map entry is the item to rename.
                if (selectedPaths.size() > 1) {
                    return;
                }
                FileMetaViewData meta =  null;
                for (Integer k : selectedPaths.keySet()) {
                    meta = findFileById(selectedPaths.get(k));
                    break;
                }
                new RenameFile<>(bottomMenu, selectedPaths.size(), meta, (item, name, path, oldpath)->{applyRename(item, name, path, oldpath);}).start();
            }

            private void applyRename(FileMetaViewData item, String name, String path, String oldpath) {
                // Only a changed path updates the row in place: name and id become the new ones,
                // both old and new paths are synced with FileUtils, and the page leaves selection
                // mode.
                if(!oldpath.equals(path)){
                    FileMetaViewData meta = findFileById(oldpath);
                    meta.setName(name);
                    meta.setFileId(path);
                    meta.setSelect(false);
                    FileUtils.syncToDevice(oldpath);
                    FileUtils.syncToDevice(path);
                    adapter.notifyItemChanged(fileList.indexOf(meta));
                    setPageState(ManagerFilePageState.Folder);
                }
            }

            @Override
            public void delete() {
                // Deletion is refused on the SD card with a snackbar. DeleteAsync is given the
                // selection; its delete(k) sends one DeleteRequest for key k, and complete()
                // resets selection and reloads.
                if (inExternalStorage) {
                    Snackbar.make(bottomMenu, R.string.can_not_delete_external, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                new DeleteAsync(FilesActivity.this, selectedPaths) {
                    @Override
                    public void delete(int k){
                        String path = selectedPaths.get(k);
                        // Runs on the delete worker thread, so the list is only read; the reload
                        // in complete() drops the deleted rows.
                        FileMetaViewData drm = findFileById(path);
                        if(drm == null) return;
                        DeleteRequest request = new DeleteRequest();
                        request.setFileId(drm.getFileId());
                        presenter.delete(request);
                    }

                    @Override
                    public void complete() {
                        resetAfterDelete();
                        updateEmptyState();
                    }

                    @Override
                    public void deleteConfirm() {
                    }
                }.ensureDelete();
            }

            @Override
            public void moveFile() {
                if (inExternalStorage) {
                    Snackbar.make(bottomMenu, R.string.can_not_move_external, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Opens the target picker at the current folder ("/" for the root), passing
                // selected paths that are directories on disk as ignoreParentId; the move itself
                // starts when a MoveFileMessage reaches onEvent.
                Intent intent = new Intent(FilesActivity.this, FileMoveTargetActivity.class);
                intent.putExtra("targetId", currentParentId == null ? "/" : currentParentId);
                List<String> filter = new ArrayList<>();
                for (Integer k : selectedPaths.keySet()) {
                    String p = selectedPaths.get(k);
                    File file = new File(p);
                    if (file.isDirectory()) {
                        filter.add(p);
                    }
                }
                intent.putExtra("ignoreParentId", filter.toArray(new String[0]));
                FilesActivity.this.startActivity(intent);
            }

        });

        // The back arrow shares goUp with the back key, so at the root it closes the activity.
        backButton.setOnClickListener((view) -> {
            goUp();
        });
        menuButton.setOnClickListener((view) -> {
            moreMenuPopup.showAsDropDown(menuButton, 40, DisplayUtil.dpToPx(26), 0);
        });
        sortButton.setOnClickListener((view) -> {
            // Shows the popup instance built by the most recent load.
            sortPopup.showAsDropDown(this.sortButton, DisplayUtil.dpToPx(22), DisplayUtil.dpToPx(118));
        });
        cancelText.setOnClickListener((view) -> {
            cancelSelect(view);
        });
        selectAllText.setOnClickListener((view) -> {
            toggleSelectAll(view);
        });
        storageIcon.setOnClickListener((view) -> {
            showStoragePopup(view);
        });
        // LinkMovementMethod lets the PathSpan segments receive taps; long presses are marked
        // handled so nothing else acts on them.
        pathText.setMovementMethod(LinkMovementMethod.getInstance());
        pathText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored; in Select state a tap toggles the row, otherwise
                // it opens it.
                if (position < 0) return;
                if (pageState == ManagerFilePageState.Select) {
                    toggleItemSelect(position);
                } else {
                    FilesActivity.this.onItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only on downward scrolls with no load pending, once the first
                // visible index plus the visible count reaches the item count. Example: 40 rows,
                // first visible 32 and 8 on screen give 40 >= 40, so a request starts at "40" for
                // 100 more. isLoading is set before sending so further scroll events don't repeat
                // it.
                if (dy > 0) {
                    if (layoutManager == null) return;
                    if (!isLoading) {
                        int visibleItemCount = layoutManager.getChildCount();//display
                        int totalItemCount = layoutManager.getItemCount();//total
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            //Scrolled to the end, request the next page
                            FileListRequestData data = new FileListRequestData();
                            data.setParentId(currentParentId);
                            data.setStart(String.valueOf(totalItemCount));
                            data.setCount("100");
                            sessionId = DeviceId.getDeviceId();
                            data.setSessionId(sessionId);
                            isLoading = true;
                            presenter.loadFileList(data);
                        }
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(() -> {
            onRefresh();
        });

        // Tapping the overlay opens an ExplorePopup pointing at the empty icon; a failure is only
        // logged.
        overlayView.setOnClickListener((v) -> {
            try {
                popupSelect = new ExplorePopup(FilesActivity.this);
                popupSelect.showWithArrow(topGuideline, "files", emptyIcon);
            } catch (Exception e) {
                Logger.d(TAG, "show popselect failed" + e.getMessage());
            }
        });
    }
    //endregion
}
