/*
 * Browses one cloud drive account as a paged, sortable file list with a clickable breadcrumb path,
 * and lets the user upload, create folders, rename, delete, share, move and open files. Navigation
 * keeps three things in step: pageStack holds the parent id pushed on each folder entry,
 * pathItemList and the breadcrumb TextView hold one segment per level, and currentParentId names
 * the folder being listed. loadData asks CloudClientManager for one page at a time into
 * fileMetaDataViewDataList. Leaving a folder caches its listing and next-page token in
 * SavePreference, so loadCacheData can restore it on the way back. A page state decides which
 * toolbar shows and what back presses and item taps do: Normal at the root, Folder below it, and
 * Select while choosing items, with selectedItems mapping list positions to chosen rows.
 */
package com.zenrivio.anydroid.view.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferCloudFileAdapter;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.cloud.CloudDisplay;
import com.zenrivio.anydroid.eventbus.CloudUploadItemFinished;
import com.zenrivio.anydroid.eventbus.CloudUploadTips;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MoveFileMessage;
import com.zenrivio.anydroid.filter.CharFilter;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.model.device.DeviceStorage;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.play.WebPlayModel;
import app.util2.DisplayUtil;
import com.zenrivio.anydroid.util.FastTransJson;
import app.util2.FileSorter;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.view.connect.OnlineDevicesActivity;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.explore.ExploreBaseActivity;
import com.zenrivio.anydroid.view.transfer.SelectFilesManager;
import com.zenrivio.anydroid.view.transfer.UploadSelectContentActivity;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anydroid.widget.FileInputNameDialog;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.anydroid.widget.SwitchCloudPopup;
import com.zenrivio.anydroid.widget.ToastUIView;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bottommenu.MenuGridViewData;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.anydroid.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class CloudActivity extends ExploreBaseActivity {

    /**
     * Separator placed between breadcrumb segments. It is three characters long, which is why
     * backParent and backToParentFolder subtract 3 beyond a segment's text length when trimming.
     */
    private final String DIV_STR = " \u25B8 ";
    private static final int TEXT_COLOR = Color.parseColor("#979797");

    // 显示路径须要的view
    private HorizontalScrollView hsView;
    private TextView mTextView;
    /**
     * One entry per breadcrumb segment, with the root first. It stays one longer than pageStack:
     * entering a folder pushes one id and appends one segment, and each step back removes one of
     * each.
     */
    private LinkedList<PathItem> pathItemList;

    //用于界面显示的文件
    private List<FileMetaViewData> fileMetaDataViewDataList;
    //选中的item
    private Map<Integer, FileMetaViewData> selectedItems;
    //用于记录父目录以及当前目录
    private Stack<String> pageStack;
    //标志当前所浏览的目录下的id
    private String currentParentId;
    //记录点击的item位置
    private int recordPosition = -1;
    //记录查询文件用的的参数
    private PageQuery pageQuery;
    //标识是否在添加数据
    private boolean loading;
    DeviceStorage deviceStorage;

    private CloudUser cloudUser;

    //------------- UI ---------------
    //1. Normal状态 未选中
    private ImageView noselectBack;
    private TextView noselectTitle;
    private ImageButton noselectSort;
    private Group noselectTopGroup;
    //新建文件
    private ImageButton addButton;
    /**
     * Drop-down opened by the add button. It is built in initData, where position 0 starts an
     * upload, position 1 creates a folder, and the popup is dismissed after either.
     */
    private BubbleWithArrowPopup addView;

    private TextView noData;

    //2. Select状态 选中时
    private Group selectTopGroup;
    private TextView selectedCountTV;
    private TextView selectCancel;
    private TextView selectAll;
    private BottomSelectedMenuGridView gridView;
    /**
     * Pull-to-refresh that works from both ends. A pull from the top reloads the folder from the
     * first page, and a pull from the bottom fetches the next page. The direction is narrowed to
     * TOP once no next-page token remains.
     */
    private SwipyRefreshLayout swipeRefreshLayout;

    private RecyclerView fileListView;
    private TransferCloudFileAdapter managerFileAdapter;
    /**
     * Normal at the root, Folder inside a subfolder, and Select while items are being chosen. It
     * is set through changePageState, which also applies the matching toolbar.
     */
    private ManagerFilePageState currentManagerFilePageState;
    /**
     * Held at 1.0 while the bottom menu is hidden and at 0.933 while items are selected, so the
     * list ends above the menu.
     */
    private Guideline bottomGuideline;

    /**
     * Created on the first file open and reused for later ones. Its callback is replaced on every
     * open.
     */
    private WebPlayModel playModel;

    /**
     * Sort kind and order flag, passed to FileSorter after each load and to the sort popup.
     */
    private SortKind mSortKind;
    private boolean mSortModel;
    private View progressDialogView;
    private TextView progressCountTV;
    private AlertDialog progressDialog;
    /**
     * Progress of one delete batch. The total is fixed when the batch starts, and the deleted
     * count advances once per item callback that still finds its row.
     */
    private int deletingTotalCount, deletedCount;

    private SwitchCloudPopup switchCloudPopup;
    private ImageView ivArrow;
    private View viewTitleBg;
    /**
     * Non-cancelable dialog shown during a move. It closes when the move answers null, or when the
     * listing loaded after the move returns in loadData.
     */
    private ProgressDialog movingDialog;

    /**
     * Callback handed to the adapter. It routes selection events to nofityFromManagerFileAdpter.
     */
    private IFunction<SelectViewEvent, Boolean> nofifyPhotoFragment;
    private Context mContext;
    private BubbleWithArrowPopup sortView;
    /**
     * Single-column grid. It is read by the scroll paging check and by changeCount to keep the
     * last row in view.
     */
    private GridLayoutManager layoutManager;

    /**
     * Order matters here. initData must run first because initView reads cloudUser and binds the
     * adapter to the list initData creates, and pageQuery must exist before loadData(null) lists
     * the drive root.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_explorer);
        initData();
        initView();
        pageQuery = new PageQuery();
        loadData(null);
    }

    private void initData() {
        // The account arrives as JSON in the cloudUser extra, the same form cloudMove writes when
        // opening the move-target screen.
        cloudUser = FastTransJson.fromToJson(getIntent().getStringExtra("cloudUser"), CloudUser.class);
        mContext = this;
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        selectedItems = new HashMap<>();
        // Adapter events reach this activity through this lambda.
        nofifyPhotoFragment = param -> nofityFromManagerFileAdpter(param);
        pathItemList = new LinkedList<>();
        deviceStorage = new DeviceStorage();
        mSortKind = SortKind.name;
        mSortModel = true;

        //添加顶部popup菜单
        List<MenuData> dataList = new ArrayList<>();
        dataList.add(new MenuData(getString(R.string.upload), R.mipmap.selectbox_upload));
        dataList.add(new MenuData(getString(R.string.new_folder), R.mipmap.selectbox_newfolder));
        // Position 0 opens the local file picker for an upload into the current folder, and
        // position 1 asks for a new folder name.
        addView = new BubbleWithArrowPopup(this, dataList, (view, parentView, position, id) -> {
            switch (position) {
                case 0:
                    chooseLocalFilesUpload();
                    break;
                case 1:
                    createFolderDialog();
                    break;
            }
            addView.dismiss();
        });

    }

    private void initView() {
        noselectBack = findViewById(R.id.back);
        noselectTitle = findViewById(R.id.title);
        // The title comes from the account's cloud tag. The account-switch callback sets it the
        // same way.
        noselectTitle.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));
        addButton = findViewById(R.id.add_button);

        noselectSort = findViewById(R.id.sort);
        noselectSort.setImageResource(R.mipmap.topright_icon_more);
        noselectTopGroup = findViewById(R.id.group_top_noselect);

        selectAll = findViewById(R.id.select_all);
        selectedCountTV = findViewById(R.id.selected_count);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectCancel = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);

        hsView = findViewById(R.id.path_hs);
        mTextView = findViewById(R.id.path_tv);
        swipeRefreshLayout = findViewById(R.id.refresh);
        fileListView = findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(true);

        //选中后底部菜单项初始化
        List<MenuGridViewData> menuDatas = new ArrayList<>();
        menuDatas.add(new MenuGridViewData(getString(R.string.move), R.mipmap.toolbar_move));

        // 没有数据的 提示
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // A percent of 1.0 puts the guideline at the bottom edge, so the selection menu starts
        // with no room.
        bottomGuideline.setGuidelinePercent(1.0f);
        ivArrow = findViewById(R.id.iv_arrow);
        // The switch arrow shows only when more than one account is signed in. The title click
        // handler checks this visibility before opening the account popup.
        ivArrow.setVisibility(CloudAuth2Manager.getInstance().getUsers().size() > 1 ? View.VISIBLE : View.GONE);
        // Switching accounts resets everything tied to the old one: the list, the paging query,
        // the folder stack and the breadcrumb. It also returns to Normal before listing the new
        // account's root and updating the title.
        switchCloudPopup = new SwitchCloudPopup(this, cloudUser -> {
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
            CloudActivity.this.cloudUser = cloudUser;
            pageQuery = new PageQuery();
            pageStack.clear();
            changePageState(ManagerFilePageState.Normal);
            loadData(null);
            initRoot("[/]");
            noselectTitle.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));
        });
        viewTitleBg = findViewById(R.id.title_bg);
        initRoot("[/]");
        setListener();

        // Shown from onEvent(MoveFileMessage). Being non-cancelable keeps the user from acting
        // while a move runs.
        movingDialog = new ProgressDialog(this);
        movingDialog.setCancelable(false);
        movingDialog.setTitle(R.string.cloud_files_moving_wait);
    }

    private void setListener() {
        // Tapping the title opens the account switcher below the top guide, with the current
        // account hidden from the choices. When the arrow is not visible, the tap does nothing.
        viewTitleBg.setOnClickListener(view -> {
            if (ivArrow.getVisibility() != View.VISIBLE){
                return;
            }
            switchCloudPopup.hideCurrentUser(cloudUser);
            switchCloudPopup.showAsDropDown(findViewById(R.id.guide_top_group));
        });
        gridView.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // Deletion runs only after the user confirms in the dialog. Cancel leaves the
                // selection untouched.
                new SetDialogView(CloudActivity.this).setDialog(CloudActivity.this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View view) {
                        cloudDelete();
                    }

                    @Override
                    public void cancel(View view) {
                    }
                }, getString(R.string.photodelete_dialog_tv_notice),
                        getString(R.string.photodelete_dialog_tv_ensuredelete),
                        getString(R.string.cancel), getString(R.string.delete));
            }

            @Override
            public void rename() {
                // Rename handles a single item. With more than one item selected, it returns
                // without doing anything.
                if (selectedItems.size() > 1) {
                    return;
                }
                FileMetaViewData selectedFile = null;
                for (int key : selectedItems.keySet()) {
                    selectedFile = selectedItems.get(key);
                    if (selectedFile.isSelect()){
                        break;
                    }
                }
                if (selectedFile == null) {
                    return;
                }

                // The file type taken from the name is mapped to an index, and the index to an
                // analytics label. For example, "video" gives 4 and then "Video". Any type not
                // listed keeps -1 and is sent as "File".
                int contentTypeIndex = -1;
                String contentTypeStr = FileClassification.getInstance().getFileTypeFromUrl(selectedFile.getName());
                switch (contentTypeStr) {
                    case "video":
                        contentTypeIndex = 4;
                        break;
                    case "image":
                        contentTypeIndex = 0;
                        break;
                    case "audio":
                        contentTypeIndex = 2;
                        break;
                    case "apkFile":
                        contentTypeIndex = 1;
                        break;
                    case "contact":
                        contentTypeIndex = 3;
                        break;
                }

                String contentType = "File";
                switch (contentTypeIndex) {
                    case 0:
                        contentType = "Photo";
                        break;
                    case 1:
                        contentType = "Apk";
                        break;
                    case 2:
                        contentType = "Audio";
                        break;
                    case 3:
                        contentType = "Contact";
                        break;
                    case 4:
                        contentType = "Video";
                        break;
                }
                FirebaseClient.send("clouddriver_rename_file", "content_type", contentType);

                // The extension is kept out of the edit box and added back later. For "report.pdf"
                // the last dot is at index 6, so the suffix is ".pdf" and the dialog shows
                // "report"; typing "final" sends "final.pdf". Folders and names without a dot get
                // an empty suffix, so the full name is edited.
                String newName = selectedFile.getName();
                int dotIndex = newName.lastIndexOf(".");
                String suffix = selectedFile.isFolder() || dotIndex < 0 ? "" : newName.substring(dotIndex);
                FileMetaViewData renamedFile = selectedFile;
                FileInputNameDialog.start(CloudActivity.this, new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()}, R.string.rename, newName.substring(0, newName.length() - suffix.length()), R.string.rename, result -> {
                    if (TextUtils.isEmpty(result)) {
                        return false;
                    }
                    // A new name equal to any name in the current listing, extension included, is
                    // refused with a toast. In that case the lambda returns false without sending
                    // a request.
                    for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
                        if ((result + suffix).equals(fileMetaViewData.getName())) {
                            ToastUIView.makeText(mContext, getResources().getString(R.string.file_exists), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    // The create time is read before the call and written back onto the row
                    // afterwards, so the renamed row keeps the time it showed before.
                    final long tempTime = renamedFile.getCreateTime();
                    CloudClientManager.getInstance().rename(cloudUser.getCloudUserAuth(), renamedFile, result + suffix, fileMetaViewData -> {
                        if (fileMetaViewData != null) {
                            // The returned item is looked up in the list with indexOf. If it is
                            // not found, no row is changed.
                            int indext = fileMetaDataViewDataList.indexOf(fileMetaViewData);
                            if (indext != -1) {
                                fileListView.scrollToPosition(indext);
                                fileMetaDataViewDataList.get(indext).setName(fileMetaViewData.getName());
                                fileMetaDataViewDataList.get(indext).setCreateTime(tempTime);
                                // After a rename the selection is cleared and the page leaves
                                // Select mode through Folder, which falls back to Normal at the
                                // root. Only the renamed row is redrawn.
                                setNoSeleted();
                                changePageState(ManagerFilePageState.Folder);
                                managerFileAdapter.notifyItemChanged(indext);
                            }
                        }
                    });
                    return true;
                });
            }

            @Override
            public void moveFile() {
                // Collects the file ids of the selection and opens the target picker. The move
                // itself runs later in onEvent(MoveFileMessage), which reads selectedItems, so the
                // selection must still be in place then.
                if (selectedItems.size() > 0) {
                    ArrayList<String> selectedIds = new ArrayList<>();
                    for (int key : selectedItems.keySet()) {
                        selectedIds.add(selectedItems.get(key).getFileId());
                    }
                    cloudMove(selectedIds);
                }
            }

            @Override
            public void share() {
                // Like rename, sharing goes on only when a single item is selected. The link is
                // then requested by that item's file id.
                FirebaseClient.send("clouddriver_share_item", "content_type", selectedItems.values().iterator().next().getMimeType());
                if (selectedItems.size() > 1) {
                    return;
                }
                FileMetaViewData selectedFile = null;
                for (int key : selectedItems.keySet()) {
                    selectedFile = selectedItems.get(key);
                    if (selectedFile.isSelect()) {
                        break;
                    }
                }
                if (selectedFile == null) {
                    return;
                }
                CloudClientManager.getInstance().share(cloudUser.getCloudUserAuth(), selectedFile.getFileId(), url -> {
                    if (TextUtils.isEmpty(url)) {
                    }
                });
            }

            @Override
            public void cancel() {
                changePageState(ManagerFilePageState.Normal);
            }

            @Override
            public void createFlyShare() {
            }

            @Override
            public void playTV() {
            }
        });

        // The back arrow goes up one folder, or closes the activity at the root.
        noselectBack.setOnClickListener(v -> {
            backToParentFolder();
        });

        // The add popup is anchored under the add button, shifted 10 px sideways and 26 dp down.
        addButton.setOnClickListener(v ->
                addView.showAsDropDown(addButton, 10, DisplayUtil.dpToPx(26f), 0));

        noselectSort.setOnClickListener(v -> {
            // When no load has built the sort popup yet, or the list is empty, it is built here.
            if (sortView == null || fileMetaDataViewDataList.size() == 0){
                initSortView();
            }
            sortView.showAsDropDown(noselectSort, DisplayUtil.dpToPx(22f),DisplayUtil.dpToPx(118f));
        });

        selectCancel.setOnClickListener(v -> {
            changePageState(ManagerFilePageState.Normal);
        });

        // The view's tag holds the select-all toggle. A missing tag counts as false, so the first
        // tap sets it to true and selects every row. The next tap clears them, and the label
        // always follows the tag.
        selectAll.setOnClickListener(v -> {
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!((boolean) selectAll.getTag()));
            managerFileAdapter.selectAll((boolean) selectAll.getTag());
            selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        });

        // LinkMovementMethod lets the clickable spans in the breadcrumb receive taps. The
        // long-click listener returns true, so a long press is consumed here.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps at a negative position or past the end of the list are ignored.
                if (position < 0) {
                    return;
                }
                if (position >= fileMetaDataViewDataList.size()){
                    return;
                }
                // In Select mode a tap toggles the row's selection. Otherwise the tap opens the
                // folder or file.
                if (currentManagerFilePageState == ManagerFilePageState.Select) {
                    selectedPatternItemClick(position);
                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls check for another page, and only when no load is already
                // running.
                if (dy > 0) {
                    if (layoutManager == null) {
                        return;
                    }
                    if (loading) {
                        return;
                    }
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // The bottom is reached when the visible rows reach the item count. For
                    // example, with 8 rows visible from position 12 and 20 items, 8 + 12 >= 20
                    // asks for the next page. When the query reports no more pages, pulling is
                    // limited to the top instead.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        // 滚到了底部
                        if (pageQuery.isPageOver()) {
                            swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        } else {
                            loading = true;
                            // loadData stores the folder id in pageQuery, so this call continues
                            // the same folder using the saved page token.
                            loadData(pageQuery.getFileId());
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(direction -> {
            // Refresh is ignored while a load is running or while items are being selected. The
            // spinner is stopped at once.
            if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // A pull from the top starts over: a fresh PageQuery and an empty list make loadData
            // fetch the first page again. A pull from the bottom keeps the query and its token, so
            // the next page is appended.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                pageQuery = new PageQuery();
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
            }
            recordPosition = 0;
            resetLoading(true);
            loadData(currentParentId);
        });
    }

    /**
     * Opens the online-devices screen for a group id, passed as the groupId extra. An empty id
     * opens nothing.
     */
    private void openDeviceSelectPage(String targetGroupId) {
        if (TextUtil.isEmpty(targetGroupId)) {
            return;
        }
        Intent intent = new Intent(this, OnlineDevicesActivity.class);
        intent.putExtra("groupId", targetGroupId);
        startActivity(intent);
    }

    /**
     * Selection flags are cleared first. The batch total and the progress dialog are then set up
     * while selectedItems still holds the batch. The map's values are copied into a new list for
     * the request before the map is cleared at the end of this method.
     */
    private void cloudDelete() {
        for (int key : selectedItems.keySet()) {
            selectedItems.get(key).setSelect(false);
        }
        deletingTotalCount = selectedItems.size();
        showProgressDialog();
        deletedCount = 0;

        CloudClientManager.getInstance().delete(cloudUser.getCloudUserAuth(), new ArrayList<>(selectedItems.values()), fileMetaViewData -> {
            if (fileMetaViewData != null) {
                // Each finished item is looked up by indexOf. An item no longer in the list is
                // skipped without counting. Otherwise the counter advances and the row is removed
                // by position, so the adapter animates only that row.
                int indext = fileMetaDataViewDataList.indexOf(fileMetaViewData);
                if (indext == -1) {
                    return;
                }
                updateDeleteProgressCount();
                fileMetaDataViewDataList.remove(fileMetaViewData);
                managerFileAdapter.notifyItemRemoved(indext);
            }
        }, result -> {
            // When the batch ends, the dialog is dismissed unless the activity is finishing.
            // progressCountTV is set to null so that late item callbacks stop writing to it.
            if (progressDialog != null) {
                progressCountTV = null;
                try {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If the delete emptied the list, the current folder is listed again. An empty result
            // then shows the no-data view.
            if (0 == managerFileAdapter.getItemCount()) {
                loadData(currentParentId);
            }
        });
        // This runs right after the delete request is issued, not when it finishes, so the counter
        // drops to zero and the bottom menu hides at once.
        selectedItems.clear();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        changeCount();
    }

    /**
     * Builds a non-cancelable dialog showing 0 of N, where N is the current size of selectedItems.
     * cloudDelete calls it before the map is cleared, so N is the batch size.
     */
    private void showProgressDialog() {
        progressDialogView = View.inflate(mContext, R.layout.manager_delete_photo_progress_dialog, null);
        progressCountTV = progressDialogView.findViewById(R.id.delete_photo_process_count_id);
        progressCountTV.setText(StringUtils.format(getString(R.string.manager_photo_delete_progress), String.valueOf(0), String.valueOf(selectedItems.size())));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(progressDialogView);
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Each call advances the count and redraws "deleted of total". After the batch dialog is
     * closed, the view is null and calls change nothing.
     */
    private void updateDeleteProgressCount() {
        if (progressCountTV == null) {
            return;
        }
        deletedCount++;
        progressCountTV.setText(StringUtils.format(getString(R.string.manager_photo_delete_progress),
                String.valueOf(deletedCount), String.valueOf(deletingTotalCount)));
    }

    /**
     * Runs on the main thread once a move target is chosen. The items moved are the ones still
     * held in selectedItems.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoveFileMessage messageEvent) {
        movingDialog.show();
        CloudClientManager.getInstance().move(cloudUser.getCloudUserAuth(), new ArrayList<>(selectedItems.values()), messageEvent.getFolderId(), result -> {
            // A drive without a move operation answers null: the dialog closes.
            if (result == null) {
                movingDialog.dismiss();
            }
            if (result != null) {
                // The source folder id is taken from the moved items' parent id, and those items
                // are dropped from the listing. That reduced listing is then cached under the
                // source folder, so returning there shows the folder without them.
                String parentId = "";
                for (int key : selectedItems.keySet()) {
                    FileMetaViewData metaData = selectedItems.get(key);
                    if (metaData != null && metaData.getParentId() != null) {
                        parentId = metaData.getParentId();
                    }
                    fileMetaDataViewDataList.remove(metaData);
                }
                saveCacheData(parentId);
                // The path is rebuilt from the root. Stack, breadcrumb and paging are reset before
                // moving on to the target folder.
                pageStack.clear();
                initRoot("[/]");
                pageQuery = new PageQuery();
                // When the target is the root, its listing is loaded directly with no path to
                // rebuild.
                if ("/".equals(messageEvent.getFolderId())) {
                    fileMetaDataViewDataList.clear();
                    managerFileAdapter.notifyDataSetChanged();
                    loadData(null);
                    return;
                }
                // The message carries parallel lists that describe the path to the target, read at
                // the same index. For a two-level target it pushes parentId[0] and appends
                // currentId[0], then pushes parentId[1] and appends currentId[1]. Only on that
                // last entry does it clear the list and load the target folder.
                for (int i = 0; i < messageEvent.getCurrentId().size(); i++) {
                    pageStack.push(messageEvent.getParentId().get(i));
                    append(messageEvent.getCurrentId().get(i), messageEvent.getName().get(i));
                    if (i == messageEvent.getCurrentId().size() - 1) {
                        fileMetaDataViewDataList.clear();
                        managerFileAdapter.notifyDataSetChanged();
                        loadData(messageEvent.getCurrentId().get(i));
                        if (pageStack.size() == 1) {
                            changePageState(ManagerFilePageState.Folder);
                        }
                    }
                }
                // Once the target is loaded, the selection is cleared and Select mode ends in
                // Folder state.
                setNoSeleted();
                changePageState(ManagerFilePageState.Folder);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadItemFinished messageEvent) {
        // An upload is added only when it landed in the folder now shown.
        // CloudCheckUtil.compareParentId decides the match.
        if (CloudCheckUtil.compareParentId(currentParentId, messageEvent.getParentId())) {
            CloudClientManager.getInstance().getMetaData(cloudUser.getCloudUserAuth(), messageEvent.getParentId(), messageEvent.getFileId(), fileMetaData -> {
                if (fileMetaData == null) {
                    return;
                }
                // The file is skipped if a row with the same file id is already listed. Its parent
                // is checked again against currentParentId because the user may have changed
                // folders while the metadata request ran.
                boolean isExist = false;
                for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
                    if (fileMetaViewData.getFileId().equals(fileMetaData.getFileId())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist && CloudCheckUtil.compareParentId(currentParentId, fileMetaData.getParentId())) {
                    noData.setVisibility(View.GONE);
                    // New uploads go to the top of the list, and the list scrolls there so they
                    // are visible.
                    fileMetaDataViewDataList.add(0, getFileMetaViewData(fileMetaData));
                    managerFileAdapter.notifyItemInserted(0);
                    fileListView.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Opens the move-target screen with the account as JSON, the current folder as targetId and
     * the selected file ids. At the root, where currentParentId is null, the folder is sent as
     * "/".
     */
    private void cloudMove(ArrayList<String> selectedIds) {
        Intent intent = new Intent(this, CloudMoveTargetActivity.class);
        intent.putExtra("cloudUser", FastTransJson.toJson(cloudUser));
        intent.putExtra("targetId", currentParentId == null ? "/" : currentParentId);
        intent.putStringArrayListExtra("selected", selectedIds);
        startActivity(intent);
    }

    /**
     * The adapter receives the list, the selection map and the callback. Change animations are
     * turned off so that rows updated with a payload redraw in place instead of cross-fading.
     */
    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        managerFileAdapter = new TransferCloudFileAdapter(mContext, fileMetaDataViewDataList, selectedItems, nofifyPhotoFragment);
        fileListView.setAdapter(managerFileAdapter);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) fileListView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * Toggles one row. The map is updated first: the row is removed if it was selected, or added
     * with its data if not. Then the row's flag is flipped, only that row is redrawn with a
     * payload, and the counter and menu follow.
     */
    private void selectedPatternItemClick(int position) {
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);
        boolean isSelect = fileMetaViewData.isSelect();
        if (isSelect) {
            updateSelectItems(false, false, position, null);
        } else {
            updateSelectItems(false, true, position, fileMetaViewData);
        }
        fileMetaViewData.setSelect(!isSelect);
        managerFileAdapter.notifyItemChanged(position, "slecetAllPartUpdate");
        changeCount();
    }

    /**
     * Updates the counter, and shows the bottom menu only when something is selected in a
     * non-empty list. In that case the guideline moves to 0.933 to make room for the menu.
     */
    private void changeCount() {
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        if (selectedItems.size() == 0 || fileMetaDataViewDataList.size() <= 0) {
            bottomGuideline.setGuidelinePercent(1.0f);
            gridView.setVisibility(View.GONE);
        } else {
            bottomGuideline.setGuidelinePercent(0.933f);
            gridView.setVisibility(View.VISIBLE);
            // 在滑动的时候条目数量发生变化时，需要重新定位到底部
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }

        // The select-all tag is true only when every listed row is in selectedItems, for example 5
        // of 5. In every other case it is false, so the button offers "select all".
        if (fileMetaDataViewDataList == null || selectedItems.size() != fileMetaDataViewDataList.size() || fileMetaDataViewDataList.size() <= 0) {
            selectAll.setTag(false);
        } else {
            selectAll.setTag(true);
            for (int i = 0; i < selectedItems.size(); i++) {
                FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(i);
                updateSelectItems(false, true, i, fileMetaViewData);
                if (fileMetaViewData.isFolder()) {
                    return;
                }
            }
        }
        selectAll.setText(((boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
    }

    private void noSelectedPatternItemClick(int position) {
        // A local copy of the position is captured for the player callback, because that callback
        // runs later when the field may hold another tap.
        int recordPosition = position;
        this.recordPosition = position;
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);

        // Entering a folder caches the current listing under the folder's parent id, which is the
        // folder being left. A new query then starts from the first page. The parent id is pushed
        // and a breadcrumb segment appended before the list is cleared and the child folder
        // loaded.
        if (fileMetaViewData.isFolder()) {
            saveCacheData(fileMetaViewData.getParentId());
            pageQuery = new PageQuery();
            pageStack.push(fileMetaViewData.getParentId());
            append(fileMetaViewData.getFileId(), fileMetaViewData.getName());
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
            loadData(fileMetaViewData.getFileId());
            // Only the first step down from the root changes the state to Folder. Deeper levels
            // are already in Folder.
            if (pageStack.size() == 1) {
                changePageState(ManagerFilePageState.Folder);
            }
        } else {
            // A file shows a waiting animation on its row until the player's callback clears it.
            // The redraw inside that callback is posted with runOnUiThread so that it touches the
            // adapter on the main thread.
            fileMetaViewData.setOpenPreviewAnim(true);
            managerFileAdapter.notifyItemChanged(recordPosition, "updateWaitingAnim");
            if (playModel == null) {
                playModel = new WebPlayModel();
            }
            playModel.setCallBack(() -> {
                fileMetaViewData.setOpenPreviewAnim(false);
                runOnUiThread(() -> managerFileAdapter.notifyItemChanged(recordPosition, "updateWaitingAnim"));
            });
            playModel.play(this, fileListView, R.id.recylerview_file_item_id, cloudUser.getCloudUserAuth(), fileMetaViewData, fileMetaDataViewDataList);
        }
    }


    /**
     * Sets the state first, then applies the matching UI. The result is false only for Normal.
     */
    private boolean changePageState(ManagerFilePageState currentState) {
        currentManagerFilePageState = currentState;
        boolean result = true;
        switch (currentState) {
            case Select:
                intoSelect();
                break;
            case Folder:
                intoFolder();
                break;
            case Normal:
                intoNormal();
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void intoSelect() {
        setSelectStateLocation();
    }

    /**
     * Clears the selection and leaves Select mode. At the root, with an empty stack, it switches
     * to Normal instead of keeping Folder.
     */
    private void intoFolder() {
        updateSelectItems(true, false, null, null);
        selectAll.setTag(false);
        managerFileAdapter.changeToSelect(false);
        currentManagerFilePageState = ManagerFilePageState.Folder;
        if (pageStack.size() == 0) {
            changePageState(ManagerFilePageState.Normal);
        } else {
            setCancelSelectStateLocation();
        }
    }

    /**
     * Clears every selection, ends select mode in the adapter, refreshes the counter and menu, and
     * restores the normal toolbar.
     */
    private void intoNormal() {
        setNoSeleted();
        managerFileAdapter.changeToSelect(false);
        changeCount();
        setCancelSelectStateLocation();
    }

    /**
     * Swaps the normal toolbar for the selection toolbar. The account arrow becomes INVISIBLE
     * rather than GONE, so it keeps its space in the title.
     */
    private void setSelectStateLocation() {
        managerFileAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        noselectSort.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
    }


    private void setCancelSelectStateLocation() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            noselectSort.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
        }
        managerFileAdapter.changeToSelect(false);
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        // The account arrow comes back only when more than one account exists, matching the check
        // in initView.
        ivArrow.setVisibility(CloudAuth2Manager.getInstance().getUsers().size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * With an empty stack the user is at the root, and the activity closes. Otherwise one level is
     * popped, and the popped id becomes the folder to show. The last breadcrumb segment is trimmed
     * with its separator; for example, removing "Work" (4 characters) cuts 4 + 3 = 7 characters
     * from the end.
     */
    private void backToParentFolder() {
        if (pageStack.size() == 0) {
            finish();
        } else {
            // The state changes before the pop because a size of 1 means this step returns to the
            // root.
            if (pageStack.size() == 1) {
                changePageState(ManagerFilePageState.Normal);
            }
            if (pageStack.size() > 0) {
                currentParentId = pageStack.pop();
                int length = pathItemList.removeLast().text.length();
                CharSequence mCharSequence = mTextView.getText();
                mTextView.setText(mCharSequence.subSequence(0, mCharSequence.length() - length - 3));
            } else {
                currentParentId = null;
            }
            loadCacheData();
        }
    }


    /**
     * Shows a folder reached by going back without a network call, when saveCacheData stored its
     * listing on the way in.
     */
    private void loadCacheData() {
        //显示dialog
        startTracking();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        fileMetaDataViewDataList.clear();
        pageQuery.setFileId(currentParentId);
        // 加载缓存
        fileMetaDataViewDataList = FastTransJson.fromToListJson(SavePreference.getStr(this, "cloud_" + currentParentId), FileMetaViewData.class);
        if (fileMetaDataViewDataList != null && fileMetaDataViewDataList.size() > 0) {
            managerFileAdapter.addItems(fileMetaDataViewDataList);
            FileSorter<FileMetaViewData> sorter = new FileSorter<FileMetaViewData>();
            sorter.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
            // Scrolls back to the last tapped position so the folder the user left is in view
            // again.
            if (recordPosition != -1) {
                fileListView.scrollToPosition(recordPosition);
            }
            resetLoading(false);
            this.checkItemsCount();
            stopTracking();

            // The token was saved with this folder's cache. An empty string means no further page.
            String nextToken = SavePreference.getStr(this, "next_token_" + currentParentId);
            pageQuery.setNextPageToken(!nextToken.equals("") ? nextToken : null);
            if (pageQuery.getNextPageToken() == null) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            } else {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            }
            initSortView();
        } else {
            // Nothing cached for this folder: it is listed again from the drive.
            fileMetaDataViewDataList = new ArrayList<>();
            managerFileAdapter.addItems(fileMetaDataViewDataList);
            // With no cache, the query is reset so the listing starts from the first page.
            pageQuery = new PageQuery();
            loadData(currentParentId);
        }
    }

    /**
     * Stores the listing as JSON under "cloud_" plus the id, and the next-page token under
     * "next_token_" plus the id. A missing token is saved as an empty string, which loadCacheData
     * reads back as no further page.
     */
    private void saveCacheData(String parentId) {
        SavePreference.save(this, "next_token_" + parentId, pageQuery.getNextPageToken() == null ? "" : pageQuery.getNextPageToken());
        SavePreference.save(this, "cloud_" + parentId, FastTransJson.toJson(fileMetaDataViewDataList));
    }

    /**
     * Handles events from the adapter. A count change refreshes the counter and menu.
     * changeToSelectPattern enters Select mode and then toggles the row that triggered it.
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent event) {
        switch (event.type) {
            case changeSelectedCount:
                changeCount();
                break;
            case changeToSelectPattern:
                changePageState(ManagerFilePageState.Select);
                selectedPatternItemClick(event.position);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Requests one page of the folder's children through pageQuery, which carries the folder id
     * and page token between calls. Results are appended to the current list, so callers clear the
     * list themselves when a folder starts fresh. Without an account, nothing is requested.
     */
    private void loadData(String parentId) {
        startTracking();
        if (cloudUser == null) {
            return;
        }
        currentParentId = parentId;
        pageQuery.setFileId(currentParentId);
        CloudClientManager.getInstance().list(cloudUser.getCloudUserAuth(), pageQuery, fileMetaDataList -> {
            // When the query holds no next-page token, only a pull from the top stays available.
            if (pageQuery.getNextPageToken() == null || pageQuery.getNextPageToken().equals("")) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
            // A move ends by listing its target folder, so the move dialog is closed here.
            if (movingDialog.isShowing()) {
                movingDialog.dismiss();
            }
            if (fileMetaDataList != null && fileMetaDataList.size() > 0) {
                String parentId1 = fileMetaDataList.get(0).getParentId();
                // A page whose first item belongs to a folder other than currentParentId is
                // dropped, because the user has gone elsewhere since the request was sent.
                if (parentId1 != null && currentParentId != null && !currentParentId.equals(parentId1)) {
                    return;
                }
                for (FileMetaData metaData : fileMetaDataList) {
                    FileMetaViewData mViewData = getFileMetaViewData(metaData);
                    fileMetaDataViewDataList.add(mViewData);
                }
                // After appending, the whole list is sorted with FileSorter by the current kind
                // and order, so a new page is merged into the sorted order.
                managerFileAdapter.notifyDataSetChanged();
                FileSorter<FileMetaViewData> sorter2 = new FileSorter<FileMetaViewData>();
                sorter2.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
                resetLoading(false);
                checkItemsCount();
                // The sort popup is rebuilt so that it works on the list as now loaded.
                initSortView();
                stopTracking();
            } else {
                // The no-data view shows only when nothing is listed at all. An empty extra page
                // leaves the existing rows visible.
                findViewById(R.id.no_data).setVisibility(fileMetaDataViewDataList.size() == 0 ? View.VISIBLE : View.GONE);
                resetLoading(false);
                checkItemsCount();
                stopTracking();
            }
        });
    }


    /**
     * An empty list clears any selection through intoFolder, shows the no-data view and hides the
     * bottom menu. A non-empty list hides the no-data view unless items are being selected.
     */
    private void checkItemsCount() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1.0f);
            gridView.setVisibility(View.GONE);
        } else {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                noData.setVisibility(View.GONE);
                noselectSort.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the fields the list shows from the drive's metadata into a new row object. The row's
     * selection and animation flags are left at their defaults.
     */
    private FileMetaViewData getFileMetaViewData(FileMetaData metaData) {
        FileMetaViewData mViewData = new FileMetaViewData();
        mViewData.setParentId(metaData.getParentId());
        mViewData.setFileId(metaData.getFileId());
        mViewData.setFolder(metaData.isFolder());
        mViewData.setMimeType(metaData.getMimeType());
        mViewData.setSize(metaData.getSize());
        mViewData.setName(metaData.getFileName());
        mViewData.setCreateTime(metaData.getCreateTime());
        mViewData.setThumbnailUrl(metaData.getThumbnailUrl());
        return mViewData;
    }

    /**
     * Keeps the loading flag and the refresh spinner together: the flag blocks scroll paging and
     * refresh while a load runs.
     */
    private void resetLoading(boolean b) {
        loading = b;
        swipeRefreshLayout.setRefreshing(b);
    }

    /**
     * Back in Select clears the choice and returns to Folder, which becomes Normal at the root. In
     * Folder it goes up one level. In Normal it falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean hasKeyCodeBack = true;
            switch (currentManagerFilePageState) {
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;
                case Folder:
                    backToParentFolder();
                    break;
                case Normal:
                    hasKeyCodeBack = false;
                    break;
                default:
                    break;
            }
            if (hasKeyCodeBack) {
                return hasKeyCodeBack;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties the map through updateSelectItems and resets each row's flag. No adapter
     * notification is made here.
     */
    private void setNoSeleted() {
        updateSelectItems(true, false, null, null);
        for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
            fileMetaViewData.setSelect(false);
        }
    }

    /**
     * Shows the root of the path
     *
     * @param text
     */
    public void initRoot(String text) {
        // Resets the breadcrumb to a single root segment with id "/". The text and pathItemList
        // are cleared together so the two stay in step.
        mTextView.setText("");
        pathItemList.clear();
        mTextView.append(createSpannableString("/", text));
        pathItemList.addLast(new PathItem("/", text));
    }

    /**
     * Appends a folder to the path
     *
     * @param id
     * @param text
     */
    public void append(String id, String text) {
        mTextView.append(DIV_STR);
        mTextView.append(createSpannableString(id, text));
        pathItemList.addLast(new PathItem(id, text));
        // The scroll is delayed by 100 ms so the longer path is laid out before the view scrolls
        // to its right end.
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Returns to the previous directory
     */
    public void backParent() {
        // Trims the last segment plus its three-character separator from the path text, in step
        // with removing the segment from pathItemList.
        int length = pathItemList.removeLast().text.length();
        CharSequence mCharSequence = mTextView.getText();
        mTextView.setText(mCharSequence.subSequence(0, mCharSequence.length() - length - 3));
    }

    /**
     * The id given here is also stored in the matching PathItem, and MyClickableSpan looks for
     * that same id string to find its segment.
     */
    private SpannableString createSpannableString(String id, String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new MyClickableSpan(id), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Breadcrumb segment that jumps to its folder when tapped. Taps are ignored in Select mode.
     */
    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                int count = 0;
                // Trims segments until the tapped one is last, then pops the stack the same number
                // of times; the last pop becomes the folder to show. For root, A, B with stack
                // [p0, p1], tapping A trims B once and pops p1, the id pushed when B was entered,
                // which is A's id. Tapping the last segment trims and pops nothing and reloads the
                // current folder.
                while (pathItemList.getLast().id != id) {
                    backParent();
                    count++;
                }
                for (; count > 0; count--) {
                    currentParentId = pageStack.pop();
                }
                // The target folder is always listed again from the first page rather than
                // restored from the cache.
                pageQuery = new PageQuery();
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
                loadData(currentParentId);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link colour rule from underlining the breadcrumb; the colour comes
            // from the span set in createSpannableString.
            ds.setUnderlineText(false);
        }
    }

    /**
     * One breadcrumb segment: the folder id it leads to and the text shown for it.
     */
    private class PathItem {
        private String id;
        private String text;

        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * With clear set, the map is emptied and the counter refreshed. Otherwise add puts mViewData
     * under index, and remove drops index. Rename is enabled only while exactly one item is
     * selected.
     */
    public void updateSelectItems(boolean clear, boolean add, Integer index, FileMetaViewData mViewData) {
        if (clear) {
            selectedItems.clear();
            changeCount();
        } else {
            if (add) {
                selectedItems.put(index, mViewData);
                if (!fileMetaDataViewDataList.get(index).isFolder()) {
                    for (int key : selectedItems.keySet()) {
                        FileMetaViewData mViewData1 = fileMetaDataViewDataList.get(key);
                        if (mViewData1.isFolder()) {
                            break;
                        }
                    }
                }
            } else {
                selectedItems.remove(index);
                for (int key : selectedItems.keySet()) {
                    FileMetaViewData mViewData1 = fileMetaDataViewDataList.get(key);
                    if (mViewData1.isFolder()) {
                        break;
                    }
                }
            }
            gridView.setRenameEnable(selectedItems.size() == 1);
        }
    }

    /**
     * Starts downloads of the given rows for the current account and posts a CloudUploadTips event
     * carrying how many were queued.
     */
    private void downloadFile(List<FileMetaViewData> selectedValues) {
        CloudClientManager.getInstance().download(selectedValues, cloudUser.getCloudUserAuth());
        CloudUploadTips uploadTips = new CloudUploadTips();
        uploadTips.setCount(selectedValues.size());
        EventBusSendMsg.post(uploadTips);
    }

    /**
     * Builds the sort popup over the current list, adapter, sort kind and order. The popup's last
     * argument is a callback that runs changeSelect.
     */
    private void initSortView() {
        sortView = new BubbleWithArrowPopup(this, mSortModel, mSortKind, fileMetaDataViewDataList, managerFileAdapter, () -> {
            changeSelect();
        });
    }


    /**
     * Records the account and target folder with SelectFilesManager before the picker opens, so
     * the chosen files upload into the folder now shown.
     */
    private void chooseLocalFilesUpload() {
        SelectFilesManager.getInstance().uploadCloudPrepare(cloudUser, currentParentId);
        startActivity(new Intent(this, UploadSelectContentActivity.class));
    }

    /**
     * Sends an analytics event, clears any previous selection, resets the counter and enters
     * Select mode.
     */
    private void changeSelect() {
        FirebaseClient.send("clouddriver_enter_action_mode");
        this.setNoSeleted();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        changePageState(ManagerFilePageState.Select);
    }

    private void createFolderDialog() {
        FileInputNameDialog.start(CloudActivity.this, new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()}, R.string.new_folder, "", R.string.new_folder, result -> {
            // A name equal to any name in the current listing is refused with a toast. In that
            // case the lambda returns false without sending a request.
            for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
                if (result.equals(fileMetaViewData.getName())) {
                    ToastUIView.makeText(mContext, getResources().getString(R.string.cloud_folder_exist), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // The new folder is marked with setInsertFolder, appended at the end of the list and
            // scrolled into view. The no-data view is hidden since the list is no longer empty.
            CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(), result, currentParentId, fileMetaViewData -> {
                if (fileMetaViewData != null) {
                    fileMetaViewData.setInsertFolder(true);
                    fileMetaDataViewDataList.add(fileMetaViewData);
                    noData.setVisibility(View.GONE);
                    managerFileAdapter.notifyItemInserted(fileMetaDataViewDataList.size() - 1);
                    layoutManager.scrollToPosition(fileMetaDataViewDataList.size() - 1);
                }
            });
            return true;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkreturnNewCloudProgressActivity();
    }

    /**
     * The static flag is read once per start. When set, it opens the progress screen and is reset,
     * so the screen opens only once for each time the flag is raised.
     */
    private void checkreturnNewCloudProgressActivity(){
        if (CloudProgressActivity.returnNewCloudProgressActivity){
            startActivity(new Intent(this, CloudProgressActivity.class));
            CloudProgressActivity.returnNewCloudProgressActivity = false;
        }
    }
}
