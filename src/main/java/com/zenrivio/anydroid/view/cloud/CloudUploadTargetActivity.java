/*
 * Lets the user browse the folders of one cloud drive account, pick one as the destination of a
 * pending upload task, and then start that task there. Listings come page by page from
 * CloudClientManager.list through a shared PageQuery that carries the folder id and the next-page
 * token. Pulling down reloads the first page and pulling up fetches the next one. Entering a
 * folder caches the current rows and token in preferences, pushes the parent id on pageStack and
 * appends a clickable breadcrumb segment. Going back pops the stack, trims the breadcrumb and
 * restores the cached rows. Every path keeps pathItemList exactly one entry (the root) longer than
 * pageStack.
 */
package com.zenrivio.anydroid.view.cloud;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferCloudTargetFileAdapter;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.cloud.CloudDisplay;
import com.zenrivio.anydroid.cloud.CloudUploadTaskChache;
import com.zenrivio.anydroid.eventbus.CloudUploadTips;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.filter.CharFilter;
import com.zenrivio.anydroid.util.FastTransJson;
import app.util2.FileSorter;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.explore.ExploreBaseActivity;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.anydroid.widget.FileInputNameDialog;
import com.zenrivio.protocol.FileMetaData;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;

public class CloudUploadTargetActivity extends ExploreBaseActivity {
    private RecyclerView fileListView;
    private TransferCloudTargetFileAdapter managerFileAdapter;
    /**
     * New pages are appended here and sorted with folders first. loadCacheData swaps in a new list
     * object decoded from the cache, so code must read the field again rather than keep a
     * reference to it.
     */
    private List<FileMetaViewData> fileMetaDataViewDataList; //界面数据
    /**
     * Set by the refresh listener and cleared when a listing answers. While it is set, a second
     * refresh is refused.
     */
    private boolean loading;
    private Context mContext;
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Normal at the root and Folder below it. Select only arrives through selection events; it
     * blocks refreshes and breadcrumb clicks.
     */
    private ManagerFilePageState currentManagerFilePageState;
    private ImageView noselectBack;
    private TextView noData,tiltleTV;
    /**
     * currentParentId is the folder shown, null at the root; loadData and the breadcrumb handler
     * update it.
     */
    private String currentParentId, currentFolderName;
    /**
     * For each level entered, holds the parent id of the folder that was clicked, which is the id
     * of the folder that was left. Its size is the depth below the root.
     */
    private Stack<String> pageStack;
    private CloudUser cloudUser;
    private Guideline bottomGuideline;
    private GridLayoutManager layoutManager;
    /**
     * Carries the folder id and the next-page token between list calls. It is replaced with a
     * fresh instance whenever listing must restart at the first page.
     */
    private PageQuery pageQuery;
    private TextView transferTV;
    /**
     * Id of the upload task to run; it comes from the intent and goes to CloudUploadTaskChache.
     */
    private String taskId;
    private TextView mTextView;
    private HorizontalScrollView hsView;
    /**
     * Three characters long; backParent uses this length to cut a segment off the breadcrumb text.
     */
    private static final String DIV_STR = " ▸ ";
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    /**
     * Mirrors the breadcrumb text segment by segment. The first entry is the root with id "/".
     */
    private LinkedList<PathItem> pathItemList;
    // 进入活动时调用的初始化界面的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_upload_target);
        // initData must run first because initView reads cloudUser for the title and the root
        // breadcrumb.
        initData();

        initView();
        initSortView();
        pageQuery = new PageQuery();
        // A null id lists the drive's root; loadData stores it as currentParentId.
        loadData(null);
    }

    private void initData() {
        // The account arrives as a JSON string extra. loadData does nothing when it decodes to
        // null.
        cloudUser = FastTransJson.fromToJson(getIntent().getStringExtra("cloudUser"), CloudUser.class);
        taskId = getIntent().getStringExtra("taskId");
        mContext = this;
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        pathItemList = new LinkedList<>();
    }
    private void initView() {
        noselectBack = findViewById(R.id.back);
        tiltleTV=findViewById(R.id.title);
        tiltleTV.setText(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag()));
        hsView = findViewById(R.id.path_hs);
        mTextView = findViewById(R.id.path_tv);
        swipeRefreshLayout = findViewById(R.id.refresh);
        fileListView = findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        bottomGuideline.setGuidelinePercent(1f);
        transferTV = findViewById(R.id.transfer);
        // The cloud's display title becomes the text of the root breadcrumb segment.
        initRoot(getString(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag())));
        setListener();
    }

    private void setListener() {

        // Opens a name dialog; the folder is created in the folder currently shown.
        findViewById(R.id.create_folder).setOnClickListener(v -> createFolderDialog());

        //返回按钮监听事件
        noselectBack.setOnClickListener((v) -> {
            backToParentFolder();
        });

        //路径选择监听事件
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Consumes the long press so that nothing else reacts to it on the breadcrumb.
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //单击事件监听
        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch hit no item.
                if (position < 0) {
                    return;
                }
              // Only folders can be opened; tapping a file does nothing because a file can't be an
              // upload target.
              if(!fileMetaDataViewDataList.get(position).isFolder()){
                  return;
              }
                singleSelectItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // 下拉刷新事件监听
        swipeRefreshLayout.setOnRefreshListener(direction -> {

            // The spinner is stopped at once so that a refused refresh doesn't leave it spinning.
            if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Pulling down restarts at the first page. Pulling up keeps the current pageQuery with
            // its token, so the next page is appended to the rows.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH); //设置下拉刷新有下拉和上拉
                pageQuery = new PageQuery(); //第一次加载
                fileMetaDataViewDataList.clear();//清除数据
                managerFileAdapter.notifyDataSetChanged();
            }

            resetLoading(true);
            loadData(currentParentId);
        });

        //上传监听
        transferTV.setOnClickListener((v)->{
            upload();
        });

    }

    private void createFolderDialog() {

        // The filters block newline and point characters in the typed name.
        FileInputNameDialog.start(CloudUploadTargetActivity.this,new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()}, R.string.new_folder,
                "",R.string.new_folder, name -> {
                        // Duplicates are checked only against rows loaded so far; names on pages
                        // not yet fetched aren't compared.
                        for (FileMetaViewData fileMetaData : fileMetaDataViewDataList) {
                            if (name.equals(fileMetaData.getName())) {
                                Toast.makeText(mContext, getResources().getString(R.string.cloud_folder_exist), Toast.LENGTH_SHORT).show();
                                // Returning false rejects the name. Returning true happens as soon
                                // as the request is sent, before the server answers.
                                return false;
                            }
                        }


                        // At the root currentParentId is null. A non-null result is appended at
                        // the end rather than sorted, and the list scrolls to it.
                        CloudClientManager.getInstance().create(cloudUser.getCloudUserAuth(), name, currentParentId, result -> {
                            if (result != null) {
                                FileMetaViewData fileMetaViewData = result;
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

    private void setRecyclerViewAdapter() {
        // A grid with one column, so it lays out as a plain list.
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        managerFileAdapter = new TransferCloudTargetFileAdapter(mContext, fileMetaDataViewDataList);
        fileListView.setAdapter(managerFileAdapter);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void singleSelectItemClick(int position) {
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);

        // The cache key is the clicked item's parentId, the folder being left. The same id is
        // pushed next, so backToParentFolder can pop it and find this cache.
        saveCacheData(fileMetaViewData.getParentId());

        // A fresh query makes the child folder start at its first page, without the parent's
        // token.
        pageQuery = new PageQuery();

        pageStack.push(fileMetaViewData.getParentId()); //添加父ID
        append(fileMetaViewData.getFileId(), fileMetaViewData.getName());
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
        loadData(fileMetaViewData.getFileId());
        // Only the first step down from the root moves the state from Normal to Folder.
        if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Folder);
        }
    }
    /**
     * Normal clears every selection flag and returns false, and Folder goes through intoFolder;
     * both return true otherwise. Select only records the new state.
     */
    private boolean changePageState(ManagerFilePageState newState) {

        boolean isGoToNextState = true;
        currentManagerFilePageState = newState;
        switch (currentManagerFilePageState) {
            case Normal:    //普通模式
                intoNormal();
                isGoToNextState = false;//不用切换到下一页面
                break;
            case Folder:  //文件夹模式
                intoFolder();
                break;
        }
        return isGoToNextState;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void intoFolder() {
        currentManagerFilePageState = ManagerFilePageState.Folder;
        // An empty listing at the root calls this through checkItemsCount, so the state falls back
        // to Normal there.
        if (pageStack.size() == 0)  //如果进入分类目录
            changePageState(ManagerFilePageState.Normal);
    }

    private void intoNormal() {
        setNoSeleted();
    }

    /**
     * 返回上一级
     */
    private void backToParentFolder() {

        // At the root there is no parent to show, so going back closes the activity.
        if(pageStack.size()==0){
            finish();
            return;
        }

        // Leaving the first level returns to Normal, so the next back press is passed to the
        // system.
        if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Normal);
        }
        if(pageStack.size()>0){
            // The popped id is the folder's parent, which now becomes the folder shown.
            currentParentId = pageStack.pop();
            // Same trimming as backParent: leaving "Docs" removes 4 plus 3 separator characters
            // from the breadcrumb.
            int size = pathItemList.removeLast().text.length();
            transferTV.setText(StringUtils.format(getString(R.string.upload_to),pathItemList.getLast().text));
            CharSequence sequence = mTextView.getText();
            mTextView.setText(sequence.subSequence(0, sequence.length() - size - DIV_STR.length()));
        }else {
            currentParentId=null;
        }

        loadCacheData();
    }

    /**
     * Restores a folder from the cache written by saveCacheData. With no cached items it lists
     * the folder again from the drive.
     */
    private void loadCacheData() {
        // Keys are built by string concatenation, so a null id reads "cloud_null", matching what
        // saveCacheData wrote for the same null id.
        startTracking();
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH); //设置下拉刷新有下拉和上拉
        fileMetaDataViewDataList.clear();
        pageQuery.setFileId(currentParentId);
        //读取缓存数据
        fileMetaDataViewDataList = FastTransJson.fromToListJson(SavePreference.getStr(this, "cloud_"+currentParentId),
                FileMetaViewData.class);

        if (fileMetaDataViewDataList != null && fileMetaDataViewDataList.size() > 0) {
            managerFileAdapter.addItems(fileMetaDataViewDataList);
            resetLoading(false);
            checkItemsCount();
            stopTracking();

            String nextToken = SavePreference.getStr(this, "next_token_" + currentParentId);
            pageQuery.setNextPageToken(nextToken.equals("") ? null : nextToken);

            // Without a stored token only pull-down is allowed; with one, pull-up can fetch the
            // next page.
            if(pageQuery.getNextPageToken()==null){
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }else {
                swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            }

            return;
        }
        // Nothing cached for this folder: it is listed again from the drive.
        fileMetaDataViewDataList = new ArrayList<>();
        managerFileAdapter.addItems(fileMetaDataViewDataList);
        // A fresh query so the uncached folder is listed from its first page.
        pageQuery = new PageQuery();
        loadData(currentParentId);
    }

    /**
     * Stores the rows shown as JSON together with the paging token, both under keys built from the
     * folder being left.
     */
    private void saveCacheData(String parentId) {
        // Preferences hold strings, so a null token is stored as "" and mapped back to null on
        // read. The token is kept per folder, beside the folder's cache.
        SavePreference.save(this, "next_token_" + parentId, pageQuery.getNextPageToken() == null ? "" : pageQuery.getNextPageToken());
        SavePreference.save(this, "cloud_" + parentId, FastTransJson.toJson(fileMetaDataViewDataList));
    }

    /**
     * Only changeToSelectPattern has an effect: it enters Select unless Select is already active.
     * The method always returns true.
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent selectViewEvent) {
        switch (selectViewEvent.type) {
            case changeToSelectPattern:
                if (currentManagerFilePageState != ManagerFilePageState.Select) {
                    changePageState(ManagerFilePageState.Select);
                }
                break;
        }

        return true;
    }

    private void loadData(String folderId) {
        startTracking();
        if (cloudUser==null) {
            return;
        }
        // currentParentId is set before the request goes out, so loadCloudItems can tell a reply
        // for an earlier folder from one for this folder.
        this.currentParentId = folderId;
        pageQuery.setFileId(folderId);
        loadCloudItems();
    }

    private void loadCloudItems() {
        CloudClientManager.getInstance().list(cloudUser.getCloudUserAuth(), pageQuery, list -> {

                // The token is read when the reply arrives; when none is left, pull-up is turned
                // off.
                if(pageQuery.getNextPageToken()==null){
                    swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }

                // An empty page shows the empty view only when no rows at all are listed, so an
                // empty second page keeps earlier rows visible.
                if (list == null || list.size() <= 0) {
                    findViewById(R.id.no_data).setVisibility((fileMetaDataViewDataList.size() == 0) ? View.VISIBLE : View.GONE);

                    resetLoading(false);
                    checkItemsCount();
                    stopTracking();
                    return;
                }
                // For example, if folder A is opened and then folder B before A's reply arrives,
                // A's items carry parentId A, not B, and are dropped. The check runs only when
                // both ids are non-null.
                String fileId = list.get(0).getParentId();
                if (fileId != null && currentParentId != null) {
                    if (!currentParentId.equals(fileId)) {
                        return;
                    }
                }

                for (FileMetaData fileMetaData : list) {
                    fileMetaDataViewDataList.add(getFileMetaViewData(fileMetaData));
                }

                // Folders are moved ahead of files after every page, including the rows appended
                // earlier.
                FileSorter<FileMetaViewData> fileSortUtil = new FileSorter<>();
                fileSortUtil.moveFoldersFirst(fileMetaDataViewDataList);
                managerFileAdapter.notifyDataSetChanged();

                resetLoading(false);
                checkItemsCount();
                stopTracking();
        });
    }

    /**
     * Shows the empty view and resets the state when there are no rows. In Select state a
     * non-empty list leaves noData untouched.
     */
    private void checkItemsCount() {
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1f);
        } else {
            if(currentManagerFilePageState != ManagerFilePageState.Select){
                noData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the protocol record's fields into a view row; the file name becomes the row's name.
     */
    static FileMetaViewData getFileMetaViewData(FileMetaData fileMetaData) {
        FileMetaViewData fileMetaViewData = new FileMetaViewData();
        fileMetaViewData.setParentId(fileMetaData.getParentId());
        fileMetaViewData.setFileId(fileMetaData.getFileId());
        fileMetaViewData.setFolder(fileMetaData.isFolder());
        fileMetaViewData.setSize(fileMetaData.getSize());
        fileMetaViewData.setName(fileMetaData.getFileName());
        fileMetaViewData.setCreateTime(fileMetaData.getCreateTime());
        fileMetaViewData.setThumbnailUrl(fileMetaData.getThumbnailUrl());
        return fileMetaViewData;
    }

    /**
     * Keeps the loading flag and the refresh spinner in step.
     */
    private void resetLoading(boolean b) {
        loading = b;
        swipeRefreshLayout.setRefreshing(b);
    }

    /**
     * In Folder, back goes up one level. In Select, it clears the selection and returns to Folder.
     * In Normal, the system handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handle = true;
            switch (currentManagerFilePageState) {
                case Folder:
                    backToParentFolder();
                    break;
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;
                case Normal:
                    handle = false;
                    // 如果没有处理事件，继续将事件传递要系统默认处理
                    break;
            }
            if (handle) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setNoSeleted() {
        for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
            fileMetaViewData.setSelect(false);
        }
    }

    /**
     * The root segment's id is "/", which is the same id upload sends when no folder is entered.
     */
    public void initRoot(String text) {
        mTextView.setText("");
        transferTV.setText(StringUtils.format(getString(R.string.upload_to),text));
        mTextView.append(createSpannableString("/", text));
        pathItemList.addLast(new PathItem("/", text));
    }

    public void append(String id, String text) {
        mTextView.append(DIV_STR);
        mTextView.append(createSpannableString(id, text));
        pathItemList.addLast(new PathItem(id, text));
        transferTV.setText(StringUtils.format(getString(R.string.upload_to),text));
        // The scroll runs after a short delay rather than at once, so it acts on the text after
        // the append and shows the newest segment.
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * For example, "Drive ▸ Docs" loses "Docs" (4) plus " ▸ " (3), that is 7 characters, and the
     * upload label then names "Drive".
     */
    public void backParent() {
        int size = pathItemList.removeLast().text.length();
        transferTV.setText(StringUtils.format(getString(R.string.upload_to),pathItemList.getLast().text));
        CharSequence sequence = mTextView.getText();
        mTextView.setText(sequence.subSequence(0, sequence.length() - size - DIV_STR.length()));
    }

    private SpannableString createSpannableString(String id, String text) {
        SpannableString spannableString = new SpannableString(text);
        // The span gets the same id String object that append or initRoot puts in PathItem, which
        // the identity check in MyClickableSpan relies on.
        spannableString.setSpan(new MyClickableSpan(id), 0, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void upload(){
        //开始上传任务
        int count = CloudUploadTaskChache.getInstance().getSendCount(taskId);
        String parentId = currentParentId==null?"/":currentParentId;
        // The upload runs only with a task id and credentials, but the tip is posted and the
        // activity closes in either case.
        if(!TextUtils.isEmpty(taskId)&&null!=cloudUser&&cloudUser.getCloudUserAuth()!=null){
            CloudUploadTaskChache.getInstance().uploadExcute(taskId,parentId,cloudUser.getCloudUserAuth());
        }
        CloudUploadTips fileOpTips = new CloudUploadTips();
        fileOpTips.setCount(count);
        fileOpTips.setOperation(1);
        EventBusSendMsg.post(fileOpTips);
        // CloudActivity shows the transfer list when it is back in front.
        CloudProgressActivity.returnNewCloudProgressActivity = true;
        finish();
    }

    /**
     * A breadcrumb segment that, when tapped, jumps straight back to its folder.
     */
    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            // Tapping the breadcrumb is ignored while items are being selected.
            if (currentManagerFilePageState == ManagerFilePageState.Select) {
                return;
            }
            // 回退
            int count = 0;
            // 获取到最后一个
            while (pathItemList.getLast().id != id) {
                // Segments are removed from the end until the tapped one is last; ids are compared
                // by reference. Tapping the last segment removes nothing.
                backParent();
                count++;
            }

            // For the path root ▸ A ▸ B, the stack holds [R, A]. Tapping A pops once and A becomes
            // current; tapping the root pops twice, leaving R.
            for (int i = 0; i < count; i++){
                currentParentId = pageStack.pop();
            }

            // The target folder is listed again from its first page rather than from the cache.
            pageQuery = new PageQuery();
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
            loadData(currentParentId);

        }

        /**
         * super isn't called, so the default link colour isn't applied and the grey from
         * ForegroundColorSpan shows.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); // 去掉下划线
        }
    }

    /**
     * The id and text of one breadcrumb segment; the text's length is used to trim the breadcrumb.
     */
    private class PathItem {
        private String id;
        private String text;

        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    private void initSortView() {
    }
}
