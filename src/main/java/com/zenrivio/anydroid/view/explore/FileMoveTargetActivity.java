/*
 * Lets the user browse folders and pick one as the destination of a move, then posts a
 * MoveFileMessage carrying that folder id and closes. Each folder is fetched through a
 * FileOperationPresenter backed by a FileCopyHandler. Results come back in onDataLoaded, where
 * entries named by the ignoreParentId extra are dropped and folders are sorted first. Opening a
 * folder saves the shown list in preferences under "local_" plus its parent id, pushes that id on
 * folderIdStack and appends a clickable breadcrumb. Going back, by key, button or breadcrumb, pops
 * the stack and redraws the saved list from preferences instead of asking the presenter again. The
 * page state is Normal at the root and Folder below it, and the back key acts on it.
 */
package com.zenrivio.anydroid.view.explore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.explore.FileOperationPresenter;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ManagerFileAdapter;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MoveFileMessage;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import contract.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import app.util2.FileSorter;
import app.util2.JsonUtils;
import app.util2.PrefsUtil;

import model.FileBrowseModel;

import handler.FileCopyHandler;

/**
 * Implements DataCallback so the presenter can hand each requested folder listing to onDataLoaded.
 */
public class FileMoveTargetActivity extends ExploreBaseActivity implements DataCallback<Collection<FileMetaData>, List<FileMetaData>> {

    private FileOperationPresenter presenter;

    private Context context;



    private List<FileMetaViewData> fileList;
    /**
     * Breadcrumb entries, root first, always exactly one more than folderIdStack holds; each
     * name's length is what gets cut from pathView when its entry is removed.
     */
    private LinkedList<PathSegment> pathSegments;
    // Parent folder ids of the folders opened so far
    private Stack<String> folderIdStack;

    private FileBrowseModel dataSource;
    private GridLayoutManager layoutManager;

    private TextView emptyView;
    private RecyclerView recyclerView;
    private ManagerFileAdapter adapter;
    private Guideline guideline;
    private ImageView backButton;
    private TextView headerView;
    private TextView titleView;

    private TextView pathView;

    private HorizontalScrollView pathScrollView;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Id of the folder being shown; null stands for the root, which onCreate requests with
     * loadFolder(null) and confirmMove turns into "/".
     */
    private String currentFolderId;

    /**
     * Ids to leave out of every listing; never null after initData.
     */
    private String[] ignoredIds;

    /**
     * True from loadFolder until a result arrives or the spinner is stopped; onDataLoaded drops
     * anything that arrives while it is false, and pull-to-refresh is refused while it is true.
     */
    private boolean refreshing;
    private ManagerFilePageState pageState;

    /**
     * -1 until a folder is opened, then the position of the last opened row, used to scroll back
     * to it when a cached list is redrawn.
     */
    private int selectedPosition = -1;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_move_target);

        // initData must run first: setRootPath in initView adds to pathSegments, and the adapter
        // wraps fileList, both of which are created there.
        initData();
        initView();
        clearState();

        loadFolder(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In Select the first back press only clears the marks and returns to Folder; in Folder it
        // climbs one level; at the root (Normal) the press falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = true;
            switch (pageState) {
                case Select:
                    clearSelection();
                    applyPageState(ManagerFilePageState.Folder);
                    break;
                case Folder:
                    navigateBack();
                    break;
                case Normal:
                    handled = false;
                    break;
            }

            if (handled) {
                return handled;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void delete() {

    }

    @Override
    public void onDataLoaded(List<FileMetaData> fileMetaData) {
        // A result that arrives after the pending load was left behind is dropped.
        if (!refreshing) {
            return;
        }
        // A null result still resets refreshing and the spinner, so another refresh can start.
        if (fileMetaData == null) {
            setRefreshingState(false);
            return;
        }

        // Appends to fileList, which loadFolder emptied before the request. Null entries and
        // entries whose id is among ignoredIds (the ignoreParentId extra) are skipped.
        for (FileMetaData d : fileMetaData) {
            if (d == null) {
                continue;
            }

            boolean needIgnore = false;
            for (String id : ignoredIds) {
                if (id.equals(d.getFileId())) {
                    needIgnore = true;
                    break;
                }
            }

            if (!needIgnore) {
                fileList.add(toViewData(d));
            }
        }

        FileSorter<FileMetaViewData> sorter = new FileSorter<FileMetaViewData>();
        // Folders are moved ahead of files in place, on the same list the adapter shows.
        sorter.moveFoldersFirst(this.fileList);
        adapter.notifyDataSetChanged();

        // Once a folder has been opened, its new listing is shown from the top rather than at the
        // old row's position.
        if (this.selectedPosition != -1) {
            this.recyclerView.scrollToPosition(0);
        }

        // The caller's list is emptied after its entries have been copied into view data.
        fileMetaData.clear();
        setRefreshingState(false);
        updateEmptyState();

        clearState();
        // Ends the tracking started in loadFolder.
        super.stopTracking();
    }

    @NonNull
    private FileMetaViewData toViewData(FileMetaData d) {
        FileMetaViewData v = new FileMetaViewData();
        v.setParentId(d.getParentId());
        v.setFileId(d.getFileId());
        v.setFolder(d.isFolder());
        v.setSize(d.getSize());
        v.setName(d.getFileName());
        // FileMetaData holds seconds; the rows show milliseconds.
        v.setCreateTime(d.getCreateTime() * 1000L);
        v.setThumbnailUrl(d.getThumbnailUrl());
        return v;
    }

    private void clearState() {

    }

    /**
     * Marks the page as inside a folder, but with an empty stack (the root) it drops to Normal
     * through applyPageState, which also clears any selection.
     */
    private void enterFolderState() {
        pageState = ManagerFilePageState.Folder;

        if (folderIdStack.size() == 0) {
            applyPageState(ManagerFilePageState.Normal);
        }
    }

    private void resetSelectMode() {
        clearSelection();
    }

    /**
     * Refused while a load is pending or rows are being selected, and the spinner is put back at
     * once. Otherwise the current folder is fetched again from the presenter rather than from the
     * cache.
     */
    private void onRefreshRequested(SwipyRefreshLayoutDirection direction) {
        if (refreshing || pageState == ManagerFilePageState.Select) {
            refreshLayout.setRefreshing(false);
            return;
        }

        setRefreshingState(true);
        loadFolder(currentFolderId);
    }

    // Shows the cached list of the current folder
    private void reloadFileList() {
        // Redraws the folder in currentFolderId from the JSON that saveFolderCache stored when a
        // child was opened; no request goes out.
        super.startTracking();

        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        fileList.clear();

        // The key matches saveFolderCache: openFolder saves under the clicked row's parent id and
        // pushes that same id, so the id popped later finds the list saved before descending.
        List<FileMetaViewData> cachedFolderItems = JsonUtils.fromJsonList(PrefsUtil.getString(this, "local_" + currentFolderId), FileMetaViewData.class);

        // Copied into the list the adapter holds, so the rows follow.
        if (cachedFolderItems != null) {
            fileList.addAll(cachedFolderItems);
        }
        adapter.notifyDataSetChanged();

        if (fileList != null && fileList.size() > 0) {
            // Scrolls back to the row last opened, so the user lands near the place they descended
            // from.
            if (this.selectedPosition != -1) {
                this.recyclerView.scrollToPosition(this.selectedPosition);
            }

        } else {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }

        setRefreshingState(false);
        updateEmptyState();

        super.stopTracking();
    }

    // Opens a folder
    private void loadFolder(String folderId) {
        // Paired with stopTracking in onDataLoaded.
        super.startTracking();

        // Emptied first so the appends in onDataLoaded start from nothing.
        clearFileList();

        currentFolderId = folderId;

        FileListRequestData requestData = new FileListRequestData();
        requestData.setParentId(currentFolderId);
        // One request covers entries from offset 0 up to 10000, given as strings as the request
        // type takes them.
        requestData.setStart("0");
        requestData.setCount("10000");

        // Set before the call, so a result delivered straight away is not dropped by onDataLoaded.
        refreshing = true;

        // Request the file list
        presenter.loadFileList(requestData);
    }

    private void confirmMove() {
        // The folder on screen is the destination, with "/" used for the root.
        String targetId = currentFolderId;
        if (targetId == null) {
            targetId = "/";
        }

        // Refuses the folder named by the "targetId" extra, and at the root also refuses when that
        // extra equals the external storage directory path; the user gets a hint and stays on the
        // page.
        if (targetId.equals(getIntent().getStringExtra("targetId")) || (this.currentFolderId == null && Environment.getExternalStorageDirectory().getAbsolutePath().equals(getIntent().getStringExtra("targetId")))) {
            Snackbar.make(this.recyclerView, R.string.select_target_hint, Snackbar.LENGTH_SHORT).show();
            return;
        }

        MoveFileMessage message = new MoveFileMessage();
        message.setFolderId(targetId);
        // The chosen id goes out on the event bus, and then the page closes.
        EventBusSendMsg.post(message);

        finish();
    }

    private void setRefreshingState(boolean refreshing) {
        // Keeps the flag and the spinner in step.
        this.refreshing = refreshing;
        this.refreshLayout.setRefreshing(refreshing);
    }

    private void saveFolderCache(String folderId) {
        // Stores the shown list as JSON under "local_" plus the id, so reloadFileList can redraw
        // it without a request.
        PrefsUtil.put(this, "local_" + folderId, (JsonUtils.toJson(this.fileList)));
    }

    private void clearSelection() {
        // Only the flags change here; the adapter is not notified.
        if (fileList == null || fileList.size() <= 0) {
            return;
        }

        for (FileMetaViewData item : fileList) {
            item.setSelect(false);
        }
    }

    private void initData() {
        // MVP: the presenter delivers the file list
        context = this;
        presenter = new FileOperationPresenter(this);
        presenter.attachView(this);

        dataSource = new FileCopyHandler();
        presenter.setFileOperations((FileCopyHandler) dataSource);

        // A missing extra becomes an empty array, so the filter loop in onDataLoaded needs no null
        // check.
        ignoredIds = getIntent().getStringArrayExtra("ignoreParentId");
        if (ignoredIds == null) {
            ignoredIds = new String[0];
        }

        fileList = new ArrayList<>();
        folderIdStack = new Stack<>();

        pageState = ManagerFilePageState.Normal;

        pathSegments = new LinkedList<>();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        backButton = findViewById(R.id.back_button);

        titleView = findViewById(R.id.title);
        titleView.setText(R.string.operation_move);

        pathScrollView = findViewById(R.id.pathScrollView);
        pathView = findViewById(R.id.tv_path);

        refreshLayout = findViewById(R.id.refresh_view);
        recyclerView = findViewById(R.id.file_list);
        setupRecyclerView();
        emptyView = findViewById(R.id.empty_view);

        guideline = findViewById(R.id.normal_line);
        guideline.setGuidelinePercent(1);

        headerView = findViewById(R.id.select_path);

        // The root breadcrumb has the label "[/]" and the id "/". It is never removed:
        // navigateBack closes the page at an empty stack, and PathSpan stops at the tapped
        // segment.
        setRootPath("[/]");

        setListener();
    }

    @SuppressLint("NewApi")
    private void setListener() {
        // Back
        backButton.setOnClickListener(v -> {
            navigateBack();
        });

        // LinkMovementMethod lets the PathSpan breadcrumbs receive taps.
        pathView.setMovementMethod(LinkMovementMethod.getInstance());
        pathView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Long presses on the path are consumed with no action.
                return true;
            }
        });

        // Item click
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }

                FileMetaViewData selected = fileList.get(position);
                // Files are ignored, so only folders can be entered and only a folder can become
                // the target.
                if (!selected.isFolder()) {
                    return;
                }
                openFolder(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        //refreshLayout
        refreshLayout.setOnRefreshListener(direction -> onRefreshRequested(direction));

        // Done
        headerView.setOnClickListener(v -> {
            // Tapping the header, which names the current folder, confirms the move.
            confirmMove();
        });
    }

    private void openFolder(int position) {
        this.selectedPosition = position;
        FileMetaViewData folderData = fileList.get(position);

        // Cache the current list under its folder id
        saveFolderCache(folderData.getParentId());
        // Push the folder id
        folderIdStack.push(folderData.getParentId());

        // The breadcrumb gains the child's id and name, and the header now names the child.
        appendPathSegment(folderData.getFileId(), folderData.getName());

        fileList.clear();
        loadFolder(folderData.getFileId());

        // Leaving the root for the first time switches Normal to Folder; deeper steps keep Folder.
        if (folderIdStack.size() == 1) {
            applyPageState(ManagerFilePageState.Folder);
        }
    }

    // Returns false only for the Normal state
    private boolean applyPageState(ManagerFilePageState newState) {
        boolean handled = false;
        pageState = newState;
        switch (pageState) {
            case Normal:
                handled = false;

                resetSelectMode();
                break;
            case Folder:
                handled = true;

                enterFolderState();

                break;
            default:
                handled = true;
                break;
        }

        return handled;
    }

    private void updateEmptyState() {
        // An empty folder resets the state from the stack depth and shows the empty view; when
        // rows exist, the empty view is hidden except in Select.
        if (fileList == null || fileList.size() == 0) {
            enterFolderState();
            emptyView.setVisibility(View.VISIBLE);

            guideline.setGuidelinePercent(1);

        } else {
            if (pageState != ManagerFilePageState.Select) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void setupRecyclerView() {
        // A single column, so the grid acts as a plain list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Rows only open folders here, so a long press selects nothing.
        adapter = new ManagerFileAdapter(context, fileList, new HashMap<>(), event -> true);
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    // Back
    private void navigateBack() {
        // At the root, a back step closes the page.
        if (folderIdStack.size() == 0) {
            finish();
            return;
        }

        // Stepping up from the first level returns to the root, so the state goes back to Normal
        // before the pop.
        if(folderIdStack.size() == 1){
            applyPageState(ManagerFilePageState.Normal);
        }
        if(folderIdStack.size() > 0){
            currentFolderId = folderIdStack.pop();

            // Trims the last name plus the three-character " ▸ " separator: "[/] ▸ Docs" is 10
            // characters, minus 4 and 3 leaves "[/]". The header then names the new last segment.
            int lengthToRemove = pathSegments.removeLast().name.length();
            headerView.setText(getString(R.string.move_to) + "\"" + pathSegments.getLast().name + "\"");

            CharSequence text = pathView.getText();
            pathView.setText(text.subSequence(0, text.length()-lengthToRemove-3));
        }else{
            currentFolderId = null;
        }

        // The parent is redrawn from its cached list, not fetched again.
        reloadFileList();

    }

    private void clearFileList() {
        fileList.clear();
        adapter.notifyDataSetChanged();
    }

    private static final int spanColor = Color.parseColor("#979797");

    /**
     * Starts the breadcrumb text afresh with the given label and points the header at it.
     */
    public void setRootPath(String path) {
        pathView.setText("");

        headerView.setText(getString(R.string.move_to) + "\"" + path + "\"");
        pathView.append(buildPathSpan("/", path ));
        pathSegments.addLast(new PathSegment("/", path));
    }

    /**
     * Both spans cover the whole name: PathSpan makes it tappable and carries the segment id, and
     * the colour span greys it.
     */
    private SpannableString buildPathSpan(String id, String name) {
        SpannableString spannableString = new SpannableString(name);
        spannableString.setSpan(new PathSpan(id), 0, name.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan pathColorSpan = new ForegroundColorSpan(spanColor);
        spannableString.setSpan(pathColorSpan, 0, name.length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void appendPathSegment(String id, String name) {
        // The separator is three characters, the same 3 that navigateBack and removePathSegment
        // subtract.
        pathView.append(" \u25b8 ");
        pathView.append(buildPathSpan(id, name));
        pathSegments.addLast(new PathSegment(id, name));
        headerView.setText(getString(R.string.move_to) + "\"" + name + "\"");

        // Deferred by 100 ms, so the scroll to the right end happens after the longer text has
        // been set and the newest segment is in view.
        pathScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pathScrollView.fullScroll(View.FOCUS_RIGHT);
            }

        }, 100);
    }

    /**
     * Tapping a breadcrumb climbs straight back to that folder, however many levels up it is.
     */
    private class PathSpan extends ClickableSpan {

        private String id;

        PathSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {

            if (pageState != ManagerFilePageState.Select) {

                // The span and its segment share the same id instance
                int popCount = 0;
                // Trims trailing segments until the tapped one is last. For "[/] ▸ A ▸ B", a tap
                // on "[/]" removes B and A, giving popCount 2; a tap on B removes nothing.
                while (pathSegments.getLast().id != id) {
                    removePathSegment();
                    popCount++;
                }

                if (popCount == 0) {
                    return;
                }
                // Pops the stack once per removed segment; the last popped id is the folder to
                // show. With stack [p0, pA] and a tap on "[/]", two pops leave currentFolderId =
                // p0.
                while (popCount > 0) {
                    popCount--;
                    currentFolderId = folderIdStack.pop();
                }

                reloadFileList();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // No underline, so the breadcrumbs read as plain path text.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Same trimming arithmetic as navigateBack; callers pop folderIdStack themselves.
     */
    public void removePathSegment() {
        int lengthToRemove = pathSegments.removeLast().name.length();
        headerView.setText(getString(R.string.move_to) + "\"" + pathSegments.getLast().name + "\"");

        CharSequence text = pathView.getText();
        pathView.setText(text.subSequence(0,
                text.length()-lengthToRemove-3));

    }

    /**
     * One breadcrumb entry: the folder id its span carries and the name shown in pathView.
     */
    private class PathSegment {
        private PathSegment(String id, String name) {
            this.id = id;
            this.name = name;
        }

        private String id;
        private String name;
    }
}
