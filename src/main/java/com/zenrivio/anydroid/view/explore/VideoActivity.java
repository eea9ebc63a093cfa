/*
 * Shows a single-column list of videos, loaded page by page through a presenter and a loader,
 * sorted by a chosen kind and direction. Tapping a row plays it, or toggles its selection in
 * select mode; the bottom menu then deletes, shares, renames or builds a share list from the
 * selection. Three structures move together: videoList holds the rows, selectedPositions maps list
 * positions to ids, and idToUrl maps ids to urls. onCreate must run initData, then initView, then
 * initSortPopup, then reloadFirstPage, because each step uses objects the step before it creates.
 */
package com.zenrivio.anydroid.view.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zenrivio.anydroid.adpater.VideoRecylerviewAdapter;
import com.zenrivio.anydroid.bean.VideoBean;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.play.PlayVideoActivity;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.expore.DeleteAsync;
import com.zenrivio.anydroid.viewmodel.expore.RenameFile;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;

import app.video.VideoListLoader;

import request.DeleteRequest;
import request.LoadRequest;
import contract.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.FileSorter;
import app.util2.DisplayUtil;
import app.util2.StringUtil;
import app.util2.UrlUtils;
import app.util2.FileUtils;

import log.Logger;

import loader.AppLoader;

import ui.ExplorePopup;

/**
 * Receives loaded pages through onDataLoaded; the bucket and delete callbacks do nothing here.
 */
public class VideoActivity extends ExploreBaseActivity implements DataCallback<Collection<BucketResponseData>, List<VideoBean>> {

    private TextView titleText;
    private TextView selectedCountText;
    private TextView btnToggleAll;
    private TextView btnCancel;
    private TextView emptyView;

    private ImageButton btnBack;
    private ImageButton btnEnterSelect;
    private ImageButton btnMore;

    private ImageView selectHintImage;
    private View selectMenuTrigger;

    private Group normalModeGroup;
    private Group selectModeGroup;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private GridLayoutManager layoutManager;
    private VideoRecylerviewAdapter adapter;

    /**
     * The same list object is handed to the adapter and the sort popup, and this class only
     * changes it in place (clear, add, remove, set, sort) before notifying the adapter.
     */
    private List<VideoViewData> videoList;
    /**
     * Keys are positions in videoList and values are row ids. Iteration order is that of a
     * HashMap, so the "first" selected entry used by rename and playTV is whichever key the map
     * yields first.
     */
    private Map<Integer, String> selectedPositions;
    /**
     * Filled in onDataLoaded and rewritten by replaceItem after a rename, so a selected id can be
     * turned into a url and then into a row through findByUrl.
     */
    private Map<String, String> idToUrl;

    private Context context;
    private ThumbnailPresenter presenter;
    private AppLoader dataSource;

    private BottomSelectedMenuGridView selectedMenuView;
    private BubbleWithArrowPopup sortPopup;
    private ExplorePopup selectPopup;
    private SortKind type;
    /**
     * Passed, along with type, to FileSorter in onDataLoaded and to the sort popup; true means
     * ascending.
     */
    private boolean asc;

    private Guideline guideline;
    /**
     * Set just before each presenter.loadData call and cleared through setRefreshing(false) in
     * onDataLoaded. Pull-refresh and scroll paging both check it, so only one request is issued at
     * a time.
     */
    private boolean isDoLoading;
    /**
     * Running sum of the sizes of rows taken by takeSelectedUrls; each call adds to it.
     */
    private long selectedTotalSize = 0;
    /**
     * Decides whether a tap plays or toggles a row, whether pull-refresh runs, and whether the
     * back key leaves select mode.
     */
    private ManagerViewPageState containerPageState = ManagerViewPageState.Normal;
    private static final String TAG = VideoActivity.class.getName();

    /**
     * Runs after deleted rows have been removed, when the old positions no longer match. It
     * empties the selection, resets the toggle-all state and count, and redraws every row. If
     * nothing is left, it reloads from offset 0.
     */
    private void resetAfterDelete() {
        selectedPositions.clear();
        btnToggleAll.setTag(false);
        // The tag holds a Boolean meaning "every row is selected", and the label is always derived
        // from it.
        btnToggleAll.setText((boolean) btnToggleAll.getTag() ? R.string.deselect_all : R.string.select_all);

        selectedCountText.setText(StringUtil.format(getString(R.string.items_selected), "0"));
        adapter.notifyDataSetChanged();

        if (videoList.size() == 0) {
            reloadFirstPage();
        }
    }

    /**
     * Needs the adapter, so it must run after initRecyclerView has created it.
     */
    private void initSortPopup() {
        sortPopup = new BubbleWithArrowPopup(this, asc, type, videoList, adapter, null);
    }

    /**
     * The refresh gesture is ignored while a load is running or in select mode, and the spinner it
     * started is stopped at once.
     */
    private void onPullRefresh() {
        if (!isDoLoading && ManagerViewPageState.Select != containerPageState) {
            setRefreshing(true);
            reloadFirstPage();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The null check makes the layout manager and adapter be created only once. Turning off change
     * animations keeps the payload updates from cross-fading a row each time its selection flips.
     */
    private void initRecyclerView() {
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new VideoRecylerviewAdapter(context, videoList, presenter, this::onSelectEvent);
            recyclerView.setAdapter(adapter);

            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Must run before initView, because initRecyclerView hands presenter, context and videoList to
     * the adapter. The default order is by name, ascending.
     */
    private void initData() {
        // The reference set here is cleared in onDestroy.
        presenter = new ThumbnailPresenter<>(this);
        presenter.setReference(this);

        context = this;
        dataSource = new VideoListLoader();

        selectedPositions = new HashMap<>();
        idToUrl = new HashMap<>();
        videoList = new ArrayList<>();
        type = SortKind.name;

        asc = true;
    }

    private void initView() {
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recycler_view_video);

        btnEnterSelect = findViewById(R.id.btn_enter_select);
        btnBack = findViewById(R.id.btnBack);
        normalModeGroup = findViewById(R.id.group_normal_mode);
        btnMore = findViewById(R.id.btnMore);

        titleText = findViewById(R.id.title);
        titleText.setText(R.string.videos_title);
        selectedCountText = findViewById(R.id.selected_count_text);
        btnToggleAll = findViewById(R.id.btn_toggle_all);
        btnCancel = findViewById(R.id.btn_cancel_select);

        selectModeGroup = findViewById(R.id.group_select_mode);

        selectedMenuView = findViewById(R.id.selected_menu);
        // The move action stays disabled in this screen's bottom menu.
        selectedMenuView.setMoveFileEnable(false);

        emptyView = findViewById(R.id.empty_view);
        guideline = findViewById(R.id.main_sub_guideline);

        selectHintImage = findViewById(R.id.select_image_hint);
        selectHintImage.setVisibility(View.VISIBLE);
        selectMenuTrigger = findViewById(R.id.select_actions_trigger_button);

        initRecyclerView();
        setListener();
    }

    private void showSortPopup(View view) {
        // The popup is anchored to btnMore and shifted by 22dp and 118dp.
        sortPopup.showAsDropDown(btnMore, DisplayUtil.dpToPx(22), DisplayUtil.dpToPx(118));
    }

    private void showSelectPopup(View view) {
        // A failure to show the popup is only logged, so the tap does not end the activity.
        try {
            selectPopup = new ExplorePopup(this);
            selectPopup.showWithArrow(guideline, "video", selectHintImage);
        } catch (Exception e) {
            Logger.d(TAG, "show popselect failed" + e.getMessage());
        }
    }

    private Boolean onSelectEvent(SelectViewEvent e) {
        return handleSelectEvent(e);
    }

    /**
     * startTracking is paired with stopTracking in onDataLoaded. The first request asks for up to
     * 10000 rows from offset 0, while later scroll pages ask for 100, with both values sent as
     * strings.
     */
    private void reloadFirstPage() {
        super.startTracking();
        clearAll();
        presenter.setLoader(dataSource);
        LoadRequest videoRequest = new LoadRequest();
        videoRequest.setOffset("0");
        videoRequest.setLimit("10000");
        isDoLoading = true;
        presenter.loadData(videoRequest);
    }

    private void playVideo(int position) {
        Intent playVideoIntent = new Intent();
        playVideoIntent.setClass(context, PlayVideoActivity.class);
        // The whole row is sent as a JSON string under the "play_video" extra.
        playVideoIntent.putExtra("play_video", new Gson().toJson(videoList.get(position)));
        context.startActivity(playVideoIntent);
    }

    /**
     * The pressed row is toggled before select mode is entered, so it becomes the first selected
     * item. Returning true reports the event as handled.
     */
    private Boolean handleSelectEvent(SelectViewEvent e) {
        toggleItemSelect(e.position);
        enterSelectMode();
        return true;
    }

    /**
     * Keeps the loading flag and the spinner in step.
     */
    private void setRefreshing(boolean loading) {
        isDoLoading = loading;
        refreshLayout.setRefreshing(loading);
    }

    /**
     * Does nothing when the selection is empty or checkShareLimit reports the limit reached. Each
     * selected row's encoded url gets a query suffix. For an encoded url E, the thumbnail is
     * E?filetype=video and the download link is E?category=download.
     */
    protected void buildFileMetaList() {

        if (selectedPositions == null || selectedPositions.size() == 0) {
            return;
        }

        boolean isReachLimit = checkShareLimit(selectedPositions.size());
        if (isReachLimit) {
            return;
        }

        List<FileMetaData> metaList = new ArrayList<>();
        for (Integer pos : selectedPositions.keySet()) {
            VideoViewData vd = videoList.get(pos);
            FileMetaData md = new FileMetaData();
            md.setFileName(vd.getName());
            md.setThumbnailUrl(UrlUtils.encodeUrl(vd.getUrl()) + "?filetype=video");
            md.setSize(vd.getSize());
            md.setCreateTime(vd.getCreateTime());
            md.setDownloadUrl(UrlUtils.encodeUrl(vd.getUrl()) + "?category=download");
            metaList.add(md);
        }
        // The list is shared under a new id: FlyShareActivity shows its page's link and QR.
        String shareId = app.util2.DeviceId.generateFallbackId();
        com.zenrivio.anydroid.model.flyshare.FlyShareModel flyShare = new com.zenrivio.anydroid.model.flyshare.FlyShareModel();
        // The share screen opens only if saving the list returned true.
        if (flyShare.saveFlyShare(shareId, metaList)) flyShare.skipToFlyShareActivity(this, shareId, metaList);
    }

    /**
     * Rebuilds the selection from scratch, using the negation of the current tag as the new state.
     * With 3 rows and the tag false, every row is marked and the map becomes {0,1,2}. With the tag
     * true, every row is unmarked and the map stays empty. refreshSelectUi then recomputes the tag
     * from the counts.
     */
    private void toggleSelectAll() {
        if (videoList == null) {
            return;
        }
        selectedPositions.clear();
        // The cast needs a non-null tag; the toggle-all click handler seeds it with false first.
        boolean selectAll = !(boolean) btnToggleAll.getTag();

        for (int i = 0; i < videoList.size(); i++) {
            VideoViewData vd = videoList.get(i);
            vd.setSelect(selectAll);
            if (selectAll) {
                selectedPositions.put(i, vd.getId());
            }
        }
        // The "updateSelectPart" payload lets the adapter redraw only the selection part of each
        // row.
        adapter.notifyItemRangeChanged(0, videoList.size(), "updateSelectPart");
        refreshSelectUi();
    }

    private void clearAll() {
        videoList.clear();
        idToUrl.clear();
        adapter.notifyDataSetChanged();

    }

    /**
     * Returns null when nothing is selected. Otherwise each url is resolved via id and then
     * idToUrl, each row is unmarked, its size is added to selectedTotalSize, and it is redrawn.
     * The url order follows map iteration, not list order, and the selection is emptied at the
     * end.
     */
    @Nullable
    private List<String> takeSelectedUrls() {
        if (selectedPositions == null || selectedPositions.size() == 0) {
            return null;
        }

        List<String> urls = new ArrayList<>();
        for (Integer k : selectedPositions.keySet()) {
            String videoId = selectedPositions.get(k);
            urls.add(idToUrl.get(videoId));
            videoList.get(k).setSelect(false);
            selectedTotalSize += videoList.get(k).getSize();
            adapter.notifyItemChanged(k, "updateSelectPart");
        }
        selectedPositions.clear();
        refreshSelectUi();
        return urls;
    }

    /**
     * An empty list first leaves select mode, which makes the header buttons visible, and only
     * then hides them again. INVISIBLE keeps their layout space.
     */
    private void updateEmptyState() {
        if (videoList == null || videoList.size() == 0) {
            exitSelectMode();
            emptyView.setVisibility(View.VISIBLE);
            btnEnterSelect.setVisibility(View.INVISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            // In select mode these buttons stay hidden, as enterSelectMode left them.
            if (containerPageState != ManagerViewPageState.Select) {
                btnEnterSelect.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListener() {
        selectedMenuView.setCallBack(new BottomSelectedMenuGridView.CallBack() {

            @Override
            public void delete() {
                deleteSelected();
            }

            @Override
            public void share() {
                // The media uris are gathered before takeSelectedUrls runs, because that call
                // empties selectedPositions and unmarks the rows.
                ArrayList shareList = new ArrayList<>();
                for (Integer pos : selectedPositions.keySet()) {
                    VideoViewData vd = videoList.get(pos);
                    shareList.add(toMediaUri(vd.getUrl()));
                }
                List<String> selectedVideoUrls = takeSelectedUrls();
                VideoActivity.super.shareUris(shareList);
            }

            @Override
            public void rename() {
                // Only the first key is read; refreshSelectUi enables rename only when exactly one
                // row is selected.
                VideoViewData selectedItem = null;
                for (Integer p : selectedPositions.keySet()) {
                    selectedItem = findByUrl(idToUrl.get(selectedPositions.get(p)));
                    break;
                }
                new RenameFile<>(selectedMenuView, selectedPositions.size(), selectedItem, (f, oldName, oUrl, nUrl) -> {
                    // When the urls differ, the row now holding nUrl is given oldName and oUrl.
                    // replaceItem then updates the list slot and idToUrl, both paths are synced,
                    // the row is redrawn, and select mode is left. Equal urls change nothing.
                    if (!nUrl.equals(oUrl)) {
                        f = findByUrl(nUrl);
                        f.setName(oldName);
                        f.setUrl(oUrl);
                        f.setSelect(false);
                        replaceItem(f);
                        FileUtils.syncToDevice(nUrl);
                        FileUtils.syncToDevice(oUrl);
                        adapter.notifyItemChanged(videoList.indexOf(f));
                        exitSelectMode();
                    }
                }).start();
            }

            @Override
            public void cancel() {
                exitSelectMode();
            }

            @Override
            public void playTV() {
                // Takes only the first selected key, unmarks and redraws that row, and drops it
                // from the selection. With an empty selection the loop never runs, removing key -1
                // changes nothing, and the method returns.
                Integer selectedPos = -1;
                VideoViewData selectedItem = null;
                for (Integer p : selectedPositions.keySet()) {
                    selectedPos = p;
                    selectedItem = findByUrl(idToUrl.get(selectedPositions.get(p)));
                    selectedItem.setSelect(false);
                    adapter.notifyItemChanged(selectedPos, "updateSelectPart");
                    break;
                }
                selectedPositions.remove(selectedPos);
                if (selectedItem == null) {
                    return;
                }


                FileMetaData md = new FileMetaData();
                md.setFileName(selectedItem.getName());
                md.setFileId(selectedItem.getId());
                md.setUrl(selectedItem.getUrl());

            }

            @Override
            public void moveFile() {
                com.zenrivio.anydroid.widget.bottommenu.CallBackBinder.bindMoveFile(this);
            }

            @Override
            public void createFlyShare() {
                buildFileMetaList();
            }
        });

        refreshLayout.setOnRefreshListener(this::onPullRefresh);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is checked only on downward scrolls and never while a load is running.
                if (dy > 0) {
                    if (layoutManager != null && !isDoLoading) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                        // load the next page once the end of the list is visible
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            LoadRequest photoRequest = new LoadRequest();
                            photoRequest.setOffset(String.valueOf(totalItemCount));
                            photoRequest.setLimit("100");
                            isDoLoading = true;
                            presenter.loadData(photoRequest);
                        }
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means no row was hit.
                if (position < 0) return;
                if (containerPageState == ManagerViewPageState.Select) {
                    toggleItemSelect(position);
                } else {
                    playVideo(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        btnCancel.setOnClickListener(v -> {
            exitSelectMode();
        });

        btnToggleAll.setOnClickListener(v -> {
            // Seeds the tag on first use so toggleSelectAll can cast it.
            if (btnToggleAll.getTag() == null) {
                btnToggleAll.setTag(false);
            }
            toggleSelectAll();
            btnToggleAll.setText((boolean) btnToggleAll.getTag() ? R.string.deselect_all : R.string.select_all);
            if ((boolean) btnToggleAll.getTag()) {
            } else {
            }
        });

        btnBack.setOnClickListener(v -> {
            finish();
        });

        btnEnterSelect.setOnClickListener(v -> {
            // The count label is refreshed from the current selection before the header switches.
            selectedCountText.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf(selectedPositions.size())));
            enterSelectMode();
        });

        btnMore.setOnClickListener(v -> {
            showSortPopup(v);
        });


        selectMenuTrigger.setOnClickListener((v) -> {
            showSelectPopup(v);
        });

    }

    /**
     * Returns null for a null or empty url, otherwise the first row whose url is equal, found by a
     * linear scan.
     */
    private VideoViewData findByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        VideoViewData tmp = null;
        for (int i = 0; i < videoList.size(); i++) {
            if (url.equals(videoList.get(i).getUrl())) {
                tmp = videoList.get(i);
                break;
            }
        }
        return tmp;
    }

    /**
     * Runs on the delete worker thread, so it only reads the list.
     */
    private VideoViewData findById(String id) {
        for (VideoViewData vd : videoList) {
            if (id != null && id.equals(vd.getId())) {
                return vd;
            }
        }
        return null;
    }

    /**
     * Removes and returns the first row with this id, or null if there is none or the id is empty.
     */
    private VideoViewData removeById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        VideoViewData tmp = null;
        for (int i = 0; i < videoList.size(); i++) {
            if (id.equals(videoList.get(i).getId())) {
                tmp = videoList.remove(i);
                break;
            }
        }
        return tmp;
    }

    /**
     * Replaces the row with the matching id and redraws that slot, then updates the url stored for
     * that id. The map entry changes only if the key already exists.
     */
    private void replaceItem(VideoViewData videoViewData) {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).getId().equals(videoViewData.getId())) {
                videoList.set(i, videoViewData);
                adapter.notifyItemChanged(i);
                break;
            }
        }

        for (String key : idToUrl.keySet()) {
            if (videoViewData.getId().equals(key)) {
                idToUrl.put(key, videoViewData.getUrl());
                break;
            }
        }
    }

    /**
     * Flips both the row's flag and its map entry, so the two always agree for this position.
     */
    private void toggleItemSelect(int position) {
        VideoViewData vd = videoList.get(position);
        boolean selected = vd.isSelect();
        if (selected) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.put(position, vd.getId());
        }
        vd.setSelect(!selected);
        adapter.notifyItemChanged(position, "updateSelectPart");
        refreshSelectUi();
    }

    private void deleteSelected() {
        new DeleteAsync(this, selectedPositions) {
            @Override
            public void complete() {
                // Rows leave the list here, on the main thread, after the files are gone.
                for (String id : selectedPositions.values()) {
                    // Rows are removed by id, not by position, because positions shift during
                    // removal. For selected positions 1 and 3, removing position 1 first would
                    // move the old row 3 to position 2.
                    removeById(id);
                }
                resetAfterDelete();
                // The selection is empty now, so this hides the bottom menu and resets the labels.
                refreshSelectUi();
            }

            @Override
            public void delete(int p) {
                String id = selectedPositions.get(p);
                VideoViewData vd = findById(id);
                if (vd == null) {
                    return;
                }
                DeleteRequest deleteRequest = new DeleteRequest();
                deleteRequest.setId(vd.getId());
                deleteRequest.setUrl(vd.getUrl());

                presenter.delete(deleteRequest);
            }

            @Override
            public void deleteConfirm() {

            }
        }.ensureDelete();
    }

    private void refreshSelectUi() {
        // The menu appears only when something is selected and the list is not empty. If the last
        // row is already visible, the list is scrolled to it again.
        if (selectedPositions.size() != 0 && videoList.size() > 0) {
            selectedMenuView.setVisibility(View.VISIBLE);

            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (lastPos == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        } else {
            selectedMenuView.setVisibility(View.GONE);
        }

        selectedMenuView.setRenameEnable(selectedPositions.size() == 1);
        selectedCountText.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf(selectedPositions.size())));
        // The tag is true only when every row of a non-empty list is selected. With 4 of 4
        // selected the label reads deselect all; with 3 of 4 it reads select all.
        btnToggleAll.setTag((videoList != null && selectedPositions.size() == videoList.size() && videoList.size() > 0));
        btnToggleAll.setText((boolean) btnToggleAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void enterSelectMode() {
        // Switches the header and the adapter into select mode but leaves the current selection as
        // it is.
        containerPageState = ManagerViewPageState.Select;

        adapter.setSelectMode(true);
        normalModeGroup.setVisibility(View.GONE);
        selectModeGroup.setVisibility(View.VISIBLE);
        selectHintImage.setVisibility(View.INVISIBLE);
        btnMore.setVisibility(View.INVISIBLE);
        btnEnterSelect.setVisibility(View.INVISIBLE);
    }

    private void exitSelectMode() {
        containerPageState = ManagerViewPageState.Normal;

        adapter.setSelectMode(false);
        // The rows' flags and the map are cleared after the adapter leaves select mode.
        clearSelection();
        normalModeGroup.setVisibility(View.VISIBLE);
        selectModeGroup.setVisibility(View.GONE);
        selectedMenuView.setVisibility(View.GONE);

        selectHintImage.setVisibility(View.VISIBLE);
        btnMore.setVisibility(View.VISIBLE);
        btnEnterSelect.setVisibility(View.VISIBLE);
    }

    private void clearSelection() {
        selectedPositions.clear();
        btnToggleAll.setTag(false);
        btnToggleAll.setText((boolean) btnToggleAll.getTag() ? R.string.deselect_all : R.string.select_all);
        for (VideoViewData vd : videoList) {
            vd.setSelect(false);
        }
    }

    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> buckets) {
    }

    @Override
    public void delete() {
    }

    /**
     * Each bean becomes a row and has its id-to-url pair recorded, and then the caller's list is
     * emptied. The whole list is re-sorted, so a page added by scrolling is merged into order: 100
     * existing rows plus 100 new ones are sorted as 200. Whether or not data is null, loading
     * ends, the popup gets the list, and the empty state is updated.
     */
    @Override
    public void onDataLoaded(List<VideoBean> data) {
        if (data != null) {
            for (VideoBean vb : data) {
                idToUrl.put(vb.getId(), vb.getUrl());
                VideoViewData vd = toViewData(vb);
                videoList.add(vd);
            }
            data.clear();
            FileSorter<VideoViewData> sorter = new FileSorter<>();
            sorter.sort(type, videoList, asc);
            adapter.notifyDataSetChanged();
        }
        int cc = recyclerView.getChildCount();
        sortPopup.updateData(videoList);
        setRefreshing(false);
        updateEmptyState();
        super.stopTracking();
    }

    private VideoViewData toViewData(VideoBean bean) {
        VideoViewData vd = new VideoViewData();
        // The album id field receives the bean's thumbnail url.
        vd.setAlbumId(bean.getThumbnailUrl());
        vd.setId(bean.getId());
        vd.setUrl(bean.getUrl());
        vd.setName(bean.getName());
        vd.setSize(bean.getSize());
        vd.setDuration(bean.getDuration());
        vd.setCreateTime(bean.getCreateTime());
        return vd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initData();
        initView();
        initSortPopup();
        reloadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference set in initData and releases the presenter.
        this.presenter.clearReference();
        this.presenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In select mode the back key only leaves that mode and consumes the event; otherwise
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && containerPageState == ManagerViewPageState.Select) {
            this.exitSelectMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
