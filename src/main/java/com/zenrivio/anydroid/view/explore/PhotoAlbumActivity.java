/*
 * Shows photo albums in a list and opens one in PhotoAlbumDetailActivity when tapped. loadAlbums
 * asks a ThumbnailPresenter, given a PhotoListService loader, for buckets. They come back in
 * onBucketsLoaded, are turned into PhotoAlbumViewData and handed to the adapter, with the first
 * one renamed to the camera label. A select mode marks albums by position in selectedAlbumIds, and
 * the counter sums the photo counts of the marked albums. Returning from an album (request 102)
 * reloads the whole list.
 */
package com.zenrivio.anydroid.view.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import app.photolist.PhotoListService;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.PhotoAlbumAdapter;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.viewmodel.manager.PhotoAlbumViewData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ResponseListData;

import contract.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.StringUtil;
import app.util2.UrlUtils;

import log.Logger;

import loader.AppLoader;

import ui.ExplorePopup;

public class PhotoAlbumActivity extends ExploreBaseActivity implements DataCallback<Collection<BucketResponseData>, ResponseListData> {
    private static final String TAG = PhotoAlbumActivity.class.getCanonicalName();
    protected ThumbnailPresenter albumPresenter;
    private Context context;
    private ManagerViewPageState pageState = ManagerViewPageState.Normal;

    /**
     * The list handed to the adapter; openAlbum and the selection code read rows from it by
     * position.
     */
    private List<PhotoAlbumViewData> albumList;
    private AppLoader albumModel;
    private PhotoAlbumAdapter albumAdapter;
    private GridLayoutManager layoutManager;
    private Handler handler;

    private TextView emptyView, selectAllButton, doneButton, selectedCountView, progressView, titleView;
    private RecyclerView recyclerView;

    /**
     * Row position to album id for the marked rows; positions are the keys, so they refer to the
     * current albumList order.
     */
    private Map<Integer, String> selectedAlbumIds;

    private Guideline guideline;
    private View bottomBar, moreButton;
    private Group selectGroup;

    private ImageButton backButton, cancelButton;
    private SwipeRefreshLayout refreshLayout;
    private ExplorePopup popupWindow;
    private ImageView anchorView;
    /**
     * Incremented by each updateProgress call and shown against totalCount.
     */
    private int loadedCount;
    private int totalCount;
    /**
     * True from loadAlbums until onBucketsLoaded; a pull-to-refresh is refused while it is set.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);

        initData();
        initView();

        loadAlbums();
    }

    private void initData() {
        albumPresenter = new ThumbnailPresenter(this);
        albumPresenter.attachView(this);

        context = this;
        albumModel = new PhotoListService();

        selectedAlbumIds = new HashMap<>();
        albumList = new ArrayList<>();

        // Handler(Callback) runs handleMessage on the thread that created it, which is the main
        // thread here.
        handler = new Handler(message -> handleMessage(message));
    }

    public void initView() {
        refreshLayout = findViewById(R.id.refresh_view);
        recyclerView = findViewById(R.id.photo_album_list);
        emptyView = findViewById(R.id.empty_album_view);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);

        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.header_images);

        selectedCountView = findViewById(R.id.selected_count);
        selectedCountView.setText(StringUtil.format(getString(R.string.count_album_selected), "0"));

        selectAllButton = findViewById(R.id.btn_select_all);
        doneButton = findViewById(R.id.btn_done);

        selectGroup = findViewById(R.id.group_select);
        bottomBar = findViewById(R.id.menu_bar);

        guideline = findViewById(R.id.album_line);
        anchorView = findViewById(R.id.anchor_more);
        anchorView.setVisibility(View.VISIBLE);
        moreButton = findViewById(R.id.btn_more);

        setupRecyclerView();
        setListener();
    }

    private void setListener() {
        // refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refused while a load is running or albums are being selected; the spinner is
                // reset at once.
                if (loading || ManagerViewPageState.Select == pageState) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                setRefreshingState(true);

                loadAlbums();
            }
        });

        // Item touch
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }

                // In select mode a tap marks or unmarks the row; otherwise it opens the album.
                if (pageState == ManagerViewPageState.Select) {
                    toggleSelection(position);
                } else {
                    openAlbum(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Selection done
        doneButton.setOnClickListener(v ->
                exitSelectMode()
        );

        // Select all
        selectAllButton.setOnClickListener(v -> {

            // The tag starts out null. It is set to false first because selectAll and the label
            // code below unbox it as a boolean.
            if (selectAllButton.getTag() == null) {
                selectAllButton.setTag(false);
            }


            this.selectAll();

            // selectAll has just set the tag through updateSelectionCount: it is true only when
            // every album is marked, and the button then offers to cancel all.
            selectAllButton.setText((boolean) selectAllButton.getTag() ? R.string.action_cancel_all : R.string.action_select_all);
        });

        // Back
        backButton.setOnClickListener(v ->
                finish()
        );

        cancelButton.setOnClickListener(v ->
                enterSelectMode()
        );
        // More
        moreButton.setOnClickListener(v -> {

            // A failure to show the popup is logged and not rethrown.
            try {
                popupWindow = new ExplorePopup(PhotoAlbumActivity.this);
                popupWindow.showWithArrow(guideline,"image", anchorView);
            } catch (Exception e) {
                Logger.d(TAG, "show popselect failed" + e.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 102 is the request code used by openAlbum, so returning from any album reloads the list,
        // whatever the result code.
        if (requestCode == 102) {
            this.loadAlbums();
        }
    }

    @Override
    public void delete() {
        // Posts message 1; handleMessage answers any message by calling updateProgress.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDataLoaded(ResponseListData fileMetaData) {

    }

    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> responseDatas) {
        // A null collection leaves the list as it is but still ends the loading and updates the
        // empty view.
        if (responseDatas != null) {
            boolean first = true;
            for (BucketResponseData d : responseDatas) {
                // Only the first bucket in iteration order gets the camera label.
                if (first) {
                    d.setName(getString(R.string.pathes_camera));
                    first = false;
                }

                PhotoAlbumViewData v = toViewData(d);

                this.albumAdapter.addAlbum(v);
            }
        }

        setRefreshingState(false);
        loading = false;

        updateEmptyState();
        // Pairs with startTracking in loadAlbums.
        super.stopTracking();
    }

    private PhotoAlbumViewData toViewData(BucketResponseData d) {
        PhotoAlbumViewData v = new PhotoAlbumViewData();
        v.setName(d.getName());
        v.setThumbnailUrl(UrlUtils.stripQuery(d.getThumbnailUrl()));
        v.setCount(d.getCount());
        v.setAlbumId(d.getAlbumId());
        return v;
    }

    private void clearAlbums() {
        albumList.clear();
        this.albumAdapter.notifyDataSetChanged();
    }

    private boolean handleMessage(Message message) {
        updateProgress();

        return true;
    }

    private void updateProgress() {
        // Does nothing while progressView is null; otherwise each call counts one more item, for
        // example "3" of "10".
        if (this.progressView == null) {
            return;
        }

        loadedCount++;
        progressView.setText(StringUtil.format(getString(R.string.download_progress), String.valueOf(loadedCount), String.valueOf(totalCount)));
    }

    private void loadAlbums() {
        super.startTracking();

        // Cleared first, so a reload does not append to the old rows.
        clearAlbums();

        // The loader is set again before every request.
        albumPresenter.setLoader(this.albumModel);

        loading = true;
        albumPresenter.requestThumbnails();
    }

    private void openAlbum(int position) {
        Intent intent = new Intent();

        intent.setClass(context, PhotoAlbumDetailActivity.class);
        intent.putExtra("albumId", this.albumList.get(position).getAlbumId());
        intent.putExtra("albumName", this.albumList.get(position).getName());

        // Request code 102 brings control back to onActivityResult.
        startActivityForResult(intent, 102);
    }

    private void exitSelectMode() {
        // Marks and selectedAlbumIds are left as they are; only the mode, the bars and the select
        // group change.
        pageState = ManagerViewPageState.Normal;
        albumAdapter.setSelectionMode(false);
        setBottomBarVisible(true);

        selectGroup.setVisibility(View.GONE);
    }

    private void enterSelectMode() {
        pageState = ManagerViewPageState.Select;
        albumAdapter.setSelectionMode(true);

        setBottomBarVisible(false);

        selectGroup.setVisibility(View.VISIBLE);
    }

    private void setRefreshingState(boolean refreshing) {
        // Keeps loading and the spinner in step.
        this.loading = refreshing;

        this.refreshLayout.setRefreshing(refreshing);
    }


    /**
     * Selects or deselects all albums
     */
    private void selectAll() {
        // No album list
        if (albumList == null) {
            return;
        }

        // Rebuilt from scratch: when selecting, every index is added; when clearing, the map stays
        // empty. With 3 albums and the tag false, all 3 rows are marked and the map holds indexes
        // 0 to 2.
        selectedAlbumIds.clear();

        boolean tag = (boolean) selectAllButton.getTag();
        boolean select = !tag;
        for (int i = 0; i < albumList.size(); i++) {
            PhotoAlbumViewData d = albumList.get(i);
            d.setSelect(select);

            if (select) {
                selectedAlbumIds.put(i, d.getAlbumId());
            }
        }

        albumAdapter.notifyItemRangeChanged(0, albumList.size());
        updateSelectionCount();
    }

    /**
     * Updates the number of selected items and the select-all state
     */
    private void updateSelectionCount() {
        // Counts photos, not albums: marking albums holding 12 and 5 photos shows 17.
        int totalCount = 0;
        for (Integer index : selectedAlbumIds.keySet()) {
            PhotoAlbumViewData album = albumList.get(index);
            totalCount += (int) album.getCount();
        }

        selectedCountView.setText(StringUtil.format(getString(R.string.count_album_selected), String.valueOf(totalCount)));

        // The tag becomes true only when every album is marked and at least one exists.
        if ((albumList.size() != selectedAlbumIds.size() || selectedAlbumIds.size() == 0) ) {
            selectAllButton.setTag(false);
        } else {
            selectAllButton.setTag(true);
        }
    }

    private void toggleSelection(int position) {
        PhotoAlbumViewData album = albumList.get(position);
        boolean wasSelect = album.isSelect();
        // The map entry and the row flag are flipped together, so they stay in step.
        if (wasSelect) {
            selectedAlbumIds.remove(position);
        } else {
            selectedAlbumIds.put(position, album.getAlbumId());
        }
        album.setSelect(!wasSelect);

        albumAdapter.notifyItemChanged(position);

        updateSelectionCount();
    }

    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);

        albumAdapter = new PhotoAlbumAdapter(context, albumList);
        recyclerView.setAdapter(albumAdapter);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void setBottomBarVisible(boolean visible) {
        // Select mode hides the back button, title and bottom bar; the cancel button is hidden in
        // both cases.
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);

            bottomBar.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);

            bottomBar.setVisibility(View.GONE);
        }
        cancelButton.setVisibility(View.GONE);

    }

    /**
     * Handles an empty album list
     */
    private void updateEmptyState() {
        // An empty list also leaves select mode.
        if (albumList == null || albumList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);

            cancelButton.setVisibility(View.INVISIBLE);
            exitSelectMode();

        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detached and dropped, so the presenter no longer holds this activity.
        this.albumPresenter.detachView();
        this.albumPresenter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In select mode, back leaves select mode instead of closing the page.
            if (pageState == ManagerViewPageState.Select) {
                exitSelectMode();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
