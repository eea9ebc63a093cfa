/*
 * Lets the user browse folders and pick one as the destination of a copy, then posts a
 * CopyFileMessage with that folder's id and closes. Listings are requested through
 * FileOperationPresenter, backed by a FileCopyHandler, and arrive in onDataLoaded only while
 * loading is true. Opening a folder saves the current rows in prefs under "local_" plus the parent
 * id, pushes that id onto folderStack and appends a breadcrumb. Going back or tapping a breadcrumb
 * pops both and restores the saved rows without a new request. folderStack, pathSegments and the
 * text of pathView must stay in step: one stack entry for each breadcrumb after the root.
 */
package com.zenrivio.anydroid.view.explore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ManagerFileAdapter;
import com.zenrivio.anydroid.eventbus.CopyFileMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import contract.DataCallback;

import handler.FileCopyHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import app.util2.PrefsUtil;
import app.util2.JsonUtils;
import app.util2.FileSorter;

import model.FileBrowseModel;

public class FileCopyTargetActivity extends ExploreBaseActivity implements DataCallback<Collection<FileMetaData>, List<FileMetaData>> {
    /**
     * Grey used for the clickable breadcrumb labels.
     */
    private static final int linkColor = Color.parseColor("#979797");

    private FileOperationPresenter presenter;
    private List<FileMetaViewData> items;
    private ManagerFilePageState pageState;
    private GridLayoutManager layoutManager;

    /**
     * True from the moment a listing is requested until it arrives or is given up.
     */
    private boolean loading;
    private Context context;

    private TextView confirmButton;
    private RecyclerView recyclerView;
    private ManagerFileAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView pathView;
    /**
     * Holds parent folder ids, one for each folder level opened below the root. Its size is the
     * current depth.
     */
    private Stack<String> folderStack;

    private TextView emptyView;
    private Guideline guideline;
    /**
     * Null means the root; confirmCopyTarget turns null into "/".
     */
    private String currentFolderId;
    private HorizontalScrollView pathScroll;
    private LinkedList<PathSegment> pathSegments;
    /**
     * Stays -1 until a folder is opened, then holds the row tapped. reloadList scrolls back to
     * that row.
     */
    private int scrollPosition = -1;
    private FileBrowseModel browseModel;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_copy_filepath);

        // initData runs first because initView uses context and items, and setRootPath adds to
        // pathSegments.
        initData();
        initView();

        onDataReady();

        // A null parent id requests the root listing.
        loadFolder(null);
    }

    /**
     * Returns true for every state except Normal. Folder runs setFolderState and then falls
     * through to the Select branch. At depth 0, setFolderState switches the state to Normal, but
     * this call still returns true.
     */
    private boolean setPageState(ManagerFilePageState state) {
        this.pageState = state;
        boolean select = false;
        switch (state) {
            case Normal: {
                resetSelection();
                break;
            }
            case Folder:
                setFolderState();
            case Select:
            default: {
                select = true;
                break;
            }
        }

        return select;
    }

    private void updateEmptyState() {
        // An empty list at the root also drops the page back to Normal through setFolderState.
        if (items == null || items.size() == 0) {
            setFolderState();
            emptyView.setVisibility(View.VISIBLE);
            guideline.setGuidelinePercent(1f);
        } else {
            // In Select mode the empty view's visibility is left as it is.
            if (pageState != ManagerFilePageState.Select) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {

    }

    @Override
    public void onDataLoaded(List<FileMetaData> data) {
        // A null answer only stops the spinner and leaves the rows as they are.
        if (data == null) {
            setLoading(false);
            return;
        }
        // A listing that arrives after going back or tapping a breadcrumb is no longer wanted.
        if (!loading) {
            return;
        }

        FileMetaViewData viewData;
        for (FileMetaData item : data) {
            if (item == null) {
                continue;
            }
            viewData = toViewData(item);
            items.add(viewData);
        }

        FileSorter<FileMetaViewData> sorter = new FileSorter<>();
        // Moves folders ahead of files in the row order.
        sorter.moveFoldersFirst(items);

        if (scrollPosition != -1) {
            recyclerView.scrollToPosition(0);
        }

        // Empties the caller's list once its entries have been copied into rows.
        data.clear();
        setLoading(false);
        updateEmptyState();

        onDataReady();

        super.stopTracking();
    }

    @NonNull
    private FileMetaViewData toViewData(FileMetaData item) {
        FileMetaViewData viewData;
        viewData = new FileMetaViewData();
        viewData.setParentId(item.getParentId());
        viewData.setFileId(item.getFileId());
        viewData.setFolder(item.isFolder());
        viewData.setSize(item.getSize());
        viewData.setName(item.getFileName());
        // FileMetaData holds seconds; the rows show milliseconds.
        viewData.setCreateTime(item.getCreateTime() * 1000L);
        viewData.setThumbnailUrl(item.getThumbnailUrl());
        return viewData;
    }

    private void onDataReady() {
        adapter.notifyDataSetChanged();
    }

    private void confirmCopyTarget() {
        // Returns without posting anything, and the page stays open, in two cases: the destination
        // equals the intent's "targetId", or the user is at the root and "targetId" is the
        // external storage path.
        String destination = currentFolderId == null ? "/" : currentFolderId;
        if (destination.equals(this.getIntent().getStringExtra("targetId"))
            || (currentFolderId == null &&
            Environment.getExternalStorageDirectory().getAbsolutePath().equals(this.getIntent().getStringExtra("targetId")))) {
            return;
        }

        CopyFileMessage msg = new CopyFileMessage();
        msg.setFolderId(destination);
        // The message is posted before finish(), so it is sent before this page closes.
        EventBusSendMsg.post(msg);
        finish();
    }

    private void setFolderState() {
        pageState = ManagerFilePageState.Folder;
        // At the root there is no folder to leave, so the Folder state becomes Normal.
        if (folderStack.size() == 0) {
            setPageState(ManagerFilePageState.Normal);
        }
    }

    private void resetSelection() {
        clearSelection();
    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        // While a load is running or in Select mode, a pull only hides the spinner.
        if (loading || pageState == ManagerFilePageState.Select) {
            refreshLayout.setRefreshing(false);
        } else {
            setLoading(true);
            loadFolder(currentFolderId);
        }
    }

    private void reloadList() {
        // Paired with stopTracking at the end of this method.
        super.startTracking();
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        items.clear();
        // Reads the rows that cacheFolder saved under this folder's id. A missing or empty entry
        // shows the empty view.
        List<FileMetaViewData> data = JsonUtils.fromJsonList(PrefsUtil.getString(this, "local_" + currentFolderId), FileMetaViewData.class);
        // Copied into the list the adapter holds, so the rows follow.
        if (data != null) {
            items.addAll(data);
        }
        onDataReady();

        if (data == null || data.size() <= 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            if (scrollPosition != -1) {
                recyclerView.scrollToPosition(scrollPosition);
            }
        }

        // Clearing loading makes onDataLoaded drop any listing that is still on its way.
        setLoading(false);
        updateEmptyState();
        super.stopTracking();
    }

    private void loadFolder(String id) {
        super.startTracking();

        // Clears the old rows at once, so they are not shown while the new listing loads.
        clearItems();

        currentFolderId = id;

        FileListRequestData data = new FileListRequestData();
        data.setParentId(currentFolderId);
        // Asks for one page starting at entry 0 with up to 10000 entries.
        data.setStart("0");
        data.setCount("10000");

        // Set before the request so that onDataLoaded accepts the answer.
        loading = true;
        presenter.loadFileList(data);

    }

    private void setLoading(boolean value) {
        loading = value;
        refreshLayout.setRefreshing(value);
    }

    private void cacheFolder(String currentFolderId) {
        // Stores the whole current row list as JSON, for reloadList to read back when the user
        // returns here.
        PrefsUtil.put(this, "local_" + currentFolderId, JsonUtils.toJson(items));
    }

    private void clearSelection() {
        if (items != null && items.size() > 0) {
            for (FileMetaViewData item : items) {
                item.setSelect(false);
            }
        }
    }

    private void setupLayoutManager() {
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Rows only open folders here, so a long press selects nothing.
        adapter = new ManagerFileAdapter(context, items, new HashMap<>(), event -> true);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * For example, tapping row 3, a folder named Music whose parentId is p, saves the current rows
     * under "local_p" and pushes p. It then appends " ▸ Music" to the path and requests Music's
     * listing. At the root the stack grows to size 1, so the page enters the Folder state.
     */
    private void openFolder(int position) {
        scrollPosition = position;
        FileMetaViewData folderData = items.get(position);

        cacheFolder(folderData.getParentId());

        folderStack.push(folderData.getParentId());

        appendPathSegment(folderData.getFileId(), folderData.getName());

        items.clear();
        loadFolder(folderData.getFileId());

        // Only the first step below the root changes the page state; deeper levels are already in
        // Folder.
        if (folderStack.size() == 1) {
            setPageState(ManagerFilePageState.Folder);
        }
    }

    private void initData() {
        context = this;

        presenter = new FileOperationPresenter<>(this);
        presenter.attachView(this);

        // The same FileCopyHandler serves both as the browse model and as the presenter's file
        // operations.
        browseModel = new FileCopyHandler();
        presenter.setFileOperations((FileCopyHandler) browseModel);

        items = new ArrayList<>();
        folderStack = new Stack<>();
        pageState = ManagerFilePageState.Normal;
        pathSegments = new LinkedList<>();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(androidx.media.R.id.title);

        pathScroll = findViewById(R.id.path_scroll);
        pathView = findViewById(R.id.path_view);

        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.RecyclerView);

        setupLayoutManager();

        emptyView = findViewById(R.id.empty_view);

        guideline = findViewById(R.id.guideline);
        // 1f places the guideline at the far edge of the layout.
        guideline.setGuidelinePercent(1f);

        confirmButton = findViewById(R.id.confirm_button);

        // The root breadcrumb has the id "/", which PathSpan compares against.
        setRootPath("[/]");

        setListener();

    }

    @SuppressLint("NewApi")
    private void setListener() {

        backButton.setOnClickListener(v -> goBack());

        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan
        // breadcrumbs.
        pathView.setMovementMethod(LinkMovementMethod.getInstance());

        // Returning true consumes the long press.
        pathView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {

                if (position < 0) {
                    return;
                }

                FileMetaViewData file = items.get(position);
                // Tapping a file does nothing; only folders can be opened.
                if (!file.isFolder()) {
                    return;
                }

                openFolder(position);
            }

        }));

        refreshLayout.setOnRefreshListener(direction -> onRefresh(direction));

        confirmButton.setOnClickListener(v -> confirmCopyTarget());

    }

    private void goBack() {
        // At the root, going back closes the page.
        if (folderStack.size() == 0) {
            finish();
        } else {
            if (folderStack.size() == 1) {
                setPageState(ManagerFilePageState.Normal);
            }
            if (folderStack.size() > 0) {
                // Trims the separator and the label from the path text. For example, "[/] ▸ Music"
                // has 11 characters; 11 − 5 − 3 = 3 keeps "[/]".
                currentFolderId = folderStack.pop();
                String label = pathSegments.removeLast().label;
                CharSequence text = pathView.getText();
                pathView.setText(text.subSequence(0, text.length() - label.length() - 3));
            } else {
                currentFolderId = null;
            }
            // Shows the saved rows of the folder that was just popped.
            reloadList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean keyHandled = true;

            // Normal leaves the key to the default handling. Folder goes up one level. Select
            // clears the selection and returns to Folder.
            switch (pageState) {
                case Normal: {
                    keyHandled = false;
                    break;
                }
                case Folder: {
                    goBack();
                    break;
                }
                case Select: {
                    clearSelection();
                    setPageState(ManagerFilePageState.Folder);
                    break;
                }
            }

            if (keyHandled) {
                return keyHandled;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void appendPathSegment(String id, String text) {
        // The separator is exactly 3 characters, which both trimming steps subtract.
        pathView.append(" ▸ ");
        pathView.append(buildPathSpan(id, text));
        pathSegments.addLast(new PathSegment(id, text));
        // After 100 ms, scrolls the breadcrumb bar to its right end so the newest segment is in
        // view.
        pathScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                pathScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    public void popPathSegment() {
        String label = pathSegments.removeLast().label;
        CharSequence text = pathView.getText();
        // the extra 3 characters are the " ▸ " separator in front of the label
        pathView.setText(text.subSequence(0, text.length() - label.length() - 3));
    }

    private SpannableString buildPathSpan(String id, String label) {
        final SpannableString span = new SpannableString(label);
        span.setSpan(new PathSpan(id), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(linkColor), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    public void setRootPath(String name) {
        // Clears the text and starts the path with the root breadcrumb.
        pathView.setText("");
        pathView.append(buildPathSpan("/", name));

        pathSegments.addLast(new PathSegment("/", name));
    }

    private class PathSpan extends ClickableSpan {
        private String folderId;

        PathSpan(String folderId) {
            this.folderId = folderId;
        }

        @Override
        public void onClick(View widget) {
            // Pops every breadcrumb after the tapped one, then pops the same number of folderStack
            // entries. The last pop yields the tapped folder's id. Tapping the last segment pops
            // nothing and leaves the current list as it is.
            if (pageState != ManagerFilePageState.Select) {
                int count = 0;
                // Compares ids with != on String references. It walks back from the end and stops
                // at the first segment whose id is the same object as this span's folderId.
                while (pathSegments.getLast().id != this.folderId) {
                    popPathSegment();
                    count++;
                }
                if (count == 0) {
                    return;
                }
                while (count > 0) {
                    currentFolderId = folderStack.pop();
                    count--;
                }

                reloadList();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The breadcrumbs are shown without an underline.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Keeps each breadcrumb's id for PathSpan matching and its label, whose length tells how many
     * characters to trim.
     */
    private class PathSegment {
        private String id;
        private String label;

        private PathSegment(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
