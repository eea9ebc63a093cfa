/*
 * Shows the device's photo albums in a single-column list, lets the user pick albums, and hands
 * them on as transfer items of type "album". onCreate runs initData, then initView, then
 * loadAlbums. loadAlbums empties the list and asks the presenter for thumbnails; the presenter
 * answers through onBucketsLoaded, which converts and adds each bucket. Selection lives in
 * selectedAlbums, keyed by list position. The select-all view's tag holds a Boolean that is true
 * only when every album is selected.
 */
package com.zenrivio.anydroid.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import app.photolist.PhotoListService;

import app.util2.StringUtil;
import app.util2.UrlUtils;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferPhotoAlbumAdapter;
import com.zenrivio.anydroid.viewmodel.manager.PhotoAlbumViewData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ResponseListData;

import settings.AppSettings;

import contract.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.AppLoader;
import data.TransferItem;

/**
 * Albums arrive only through onBucketsLoaded; onDataLoaded is empty on this screen.
 */
public class TransferPhotoAlbumActivity extends TransferBaseActivity implements DataCallback<Collection<BucketResponseData>, ResponseListData> {
    private Context context;

    private ImageButton backButton;

    private TextView titleView;
    private TextView selectAllView;
    private TextView selectedCountView;
    private Guideline ensureSelect;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    protected ThumbnailPresenter presenter7;
    private AppLoader dataManager;
    private TransferPhotoAlbumAdapter adapter;
    private List<PhotoAlbumViewData> albums;
    private View bottomBar;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyHintView;

    /**
     * Maps a position in albums to that album's id, so an entry points at the right album only
     * while albums keeps its order.
     */
    private Map<Integer, String> selectedAlbums;
    /**
     * True from the request in loadAlbums until onBucketsLoaded, so a swipe during a load is
     * ignored.
     */
    private boolean refreshing;

    /**
     * Clears the map and then refills it or leaves it empty, depending on the tag. With three
     * albums and tag false, all three are marked selected and the map becomes {0, 1, 2};
     * updateSelectionState then sets the tag to true, so the next click deselects them all.
     */
    private void selectAllAlbums() {
        if (null == albums) {
            return;
        }

        selectedAlbums.clear();
        // The tag must already hold a Boolean; the click listener seeds it with false on the first
        // click.
        boolean tagState = (boolean) selectAllView.getTag();
        boolean selectState = !tagState;
        for (int i = 0; i < albums.size(); i++) {
            PhotoAlbumViewData c = albums.get(i);
            c.setSelect(selectState);

            if (selectState) {
                selectedAlbums.put(i, c.getAlbumId());
            }
        }
        adapter.notifyItemRangeChanged(0, albums.size());
        updateSelectionState();
    }

    /**
     * Builds one TransferItem per selected album, each holding a single id and the name found at
     * that position. HashMap iteration order decides the order of the items, not the list
     * positions.
     */
    private void shareSelectedAlbums() {
        if (null == selectedAlbums || selectedAlbums.size() == 0) {
            return;
        }

        List<TransferItem> data = new ArrayList<>();

        for (int selectedPosition : selectedAlbums.keySet()) {
            TransferItem faceItem = new TransferItem();
            faceItem.setType("album");

            List<String> faceIds = new ArrayList<>();
            faceIds.add(selectedAlbums.get(selectedPosition));
            faceItem.setIds(faceIds);
            faceItem.setName(albums.get(selectedPosition).getName());
            data.add(faceItem);
        }

        super.onPartialResult(data, "album");
    }

    private void setupRecyclerView() {
        // A span count of 1 lays the grid out as a single column.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TransferPhotoAlbumAdapter(context, albums);
        recyclerView.setAdapter(adapter);

        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations lets notifyItemRangeChanged rebind rows without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
    }

    private void updateEmptyView() {
        if (null == albums || albums.size() == 0) {
            emptyHintView.setVisibility(View.VISIBLE);
        } else {
            emptyHintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run before initView, because setupRecyclerView hands context and this albums list to
     * the adapter.
     */
    private void initData() {

        presenter7 = new ThumbnailPresenter<>(this);
        presenter7.setView(this);

        // The same list instance goes to the adapter, so clearAlbums empties it in place and then
        // notifies the adapter.
        context = this;
        dataManager = new PhotoListService();

        selectedAlbums = new HashMap<>();
        albums = new ArrayList<>();
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                TransferPhotoAlbumActivity.this.setRefreshing(true);
                loadAlbums();
            }
        });

        selectAllView.setOnClickListener(v -> {
            // Seeds the tag on the first click so the Boolean cast in selectAllAlbums cannot meet
            // null.
            if (null == selectAllView.getTag()) {
                selectAllView.setTag(false);
            }

            selectAllAlbums();

            // With every album selected the action offers to deselect them.
            boolean tagState = (boolean) selectAllView.getTag();
            selectAllView.setText(tagState ? R.string.deselect_all : R.string.select_all);
        });

        backButton.setOnClickListener(v -> {
            finish();
        });

        selectedCountView.setOnClickListener(v -> {
            shareSelectedAlbums();
        });
    }

    /**
     * The label totals photos, not albums: two selected albums holding 10 and 5 photos show
     * "(15)". The tag is true only when every album is selected and there is at least one, so an
     * empty list never counts as all selected.
     */
    private void updateSelectionState() {
        int selectedCount = 0;
        for (int selectedPosition : selectedAlbums.keySet()) {
            selectedCount += albums.get(selectedPosition).getCount();
        }

        selectedCountView.setText(StringUtil.format(AppSettings.getInstance().getAlbumLabel() + "(%1$s)", String.valueOf(selectedCount)));

        if (albums.size() == selectedAlbums.size() && selectedAlbums.size() != 0) {
            selectAllView.setTag(true);
        } else {
            selectAllView.setTag(false);
        }
    }

    private void clearAlbums() {
        albums.clear();
        adapter.notifyDataSetChanged();
    }

    private PhotoAlbumViewData toViewData(BucketResponseData response) {
        PhotoAlbumViewData body = new PhotoAlbumViewData();
        body.setName(response.getName());
        // The thumbnail URL is stored after passing through UrlUtils.stripQuery.
        body.setThumbnailUrl(UrlUtils.stripQuery(response.getThumbnailUrl()));
        body.setCount(response.getCount());
        body.setAlbumId(response.getAlbumId());

        return body;
    }

    /**
     * attachView here pairs with detachView at the end of onBucketsLoaded. The list is cleared
     * first so that a refresh does not stack a second copy of the albums.
     */
    private void loadAlbums() {
        super.attachView();

        clearAlbums();

        presenter7.setLoader(dataManager);
        refreshing = true;
        presenter7.requestThumbnails();
    }

    private void setRefreshing(boolean b) {
        refreshing = b;
        refreshLayout.setRefreshing(b);
    }

    @Override
    public void delete() {

    }

    public void initView() {
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.managerAlbumRecycler);
        emptyHintView = findViewById(R.id.tvRecyclerViewEmptyHint);

        titleView = findViewById(R.id.title);
        titleView.setText(R.string.photo_create_album);

        selectAllView = findViewById(R.id.tvAlbumSelectAction);
        selectAllView.setVisibility(View.GONE);

        bottomBar = findViewById(R.id.exploreAlbumSelectView);
        bottomBar.setVisibility(View.GONE);
        selectedCountView = findViewById(R.id.tvSelectedCount);
        // Starts the label at zero before any selection exists.
        selectedCountView.setText(StringUtil.format(AppSettings.getInstance().getAlbumLabel() + "(%1$s)", "0"));
        selectedCountView.setVisibility(View.GONE);

        ensureSelect = findViewById(R.id.guideline);
        ensureSelect.setGuidelinePercent(1.0f);

        backButton = findViewById(R.id.btnBack);

        setupRecyclerView();
        setListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity_photo_album_manager);

        initData();
        initView();
        // Called after initView, since clearAlbums notifies the adapter that setupRecyclerView
        // creates.
        loadAlbums();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter7.destroy();
        // Clearing the field releases the presenter once it is destroyed.
        presenter7 = null;
    }

    /**
     * The first bucket in iteration order is renamed to the all_photos string; with buckets
     * [Camera, Screenshots] the list shows the all-photos label and then Screenshots. A null
     * response adds nothing, but the spinner still stops and the empty hint still shows.
     */
    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> response) {
        // the first bucket is shown as the all-photos entry
        boolean needRenameAllPhotosFolder = true;
        if (response != null) {
            for (BucketResponseData r : response) {
                if (needRenameAllPhotosFolder) {
                    r.setName(getString(R.string.all_photos));
                    needRenameAllPhotosFolder = false;
                }

                PhotoAlbumViewData album = toViewData(r);
                adapter.addAlbum(album);
            }
        }

        setRefreshing(false);
        refreshing = false;
        updateEmptyView();
        // Pairs with the attachView call in loadAlbums.
        super.detachView();
    }

    @Override
    public void onDataLoaded(ResponseListData response) {

    }
}
