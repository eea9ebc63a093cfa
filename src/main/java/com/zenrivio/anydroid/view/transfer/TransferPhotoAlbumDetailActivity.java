/*
 * Shows the photos of one album, or of every album when the intent's albumId is "all_photos", in a
 * four-column grid split by date header rows, and passes the selected image ids on as "image".
 * onCreate runs initData, initView and loadPhotos. loadPhotos resets lastDate and requests from
 * offset 0; the presenter answers through onDataLoaded, which calls appendPhotos to add a header
 * whenever the day changes. Scrolling to the end requests more, with the offset counting photos
 * only. The adapter shares selectedImages and reports changes through onSelectEvent. lastDate,
 * sectionCount and loading carry state between loads.
 */
package com.zenrivio.anydroid.view.transfer;

import app.photolist.LocalPhotoLoader;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import app.util2.StringUtil;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferAlbumPhotoTimelineRecyclerviewAdapter;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;

import settings.AppSettings;

import request.LoadRequest;
import contract.DataCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

import loader.AppLoader;

/**
 * Photo pages arrive only through onDataLoaded; onBucketsLoaded is empty here.
 */
public class TransferPhotoAlbumDetailActivity extends TransferBaseActivity implements DataCallback<Collection<BucketResponseData>, ResponseListData> {
    private final static String TAG = TransferPhotoAlbumDetailActivity.class.getName();
    private Context context;

    private ImageButton backButton;
    private RecyclerView recyclerView;
    protected ThumbnailPresenter presenter8;
    private GridLayoutManager layoutManager;

    private TextView emptyView;
    private TextView selectedCountView;
    private TextView selectAllView;
    private TextView countView;

    private AppLoader dataManager;
    private TransferAlbumPhotoTimelineRecyclerviewAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Guards both swipe refresh and scroll paging against starting a second request while one is
     * in flight.
     */
    private boolean loading;
    private List<PhotoViewData> photos;

    private String albumId;
    /**
     * The same map is passed to the adapter in setupRecyclerView; in this class it is only read,
     * for counts and for the ids it sends.
     */
    private Map<Integer, String> selectedImages;
    /**
     * Number of date header rows currently in photos, subtracted wherever counts should cover
     * photos only.
     */
    private long sectionCount = 0L;
    /**
     * Formatted day of the last header added; null marks a fresh load, so the next response clears
     * the list before adding.
     */
    private String lastDate = null;
    /**
     * While this stays Select, onRefresh returns without loading.
     */
    private ManagerViewPageState pageState = ManagerViewPageState.Select;

    /**
     * Resets sectionCount together with the list so later counts stay in step with the rows.
     */
    private void clearPhotos() {
        photos.clear();
        sectionCount = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns a response into rows, adding a header row before the first photo of each new day.
     * Photos timed on day A, day A and day B give [header A, p1, p2, header B, p3] with
     * sectionCount 2. A null response or null data list only stops the spinner. The method always
     * returns true.
     */
    private boolean appendPhotos(ResponseListData response) {
        if (null == lastDate) {
            clearPhotos();
        }

        if (response == null || response.getDataList() == null) {
            refreshLayout.setRefreshing(false);
            loading = false;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.set2DigitYearStart(new Date(1970, 1, 1));

            List list = response.getDataList();
            for (PhotoData photo : (List<PhotoData>) list) {
                // createTime is treated as seconds; multiplying by the long 1000L yields
                // milliseconds for the formatter without int overflow.
                long mills = photo.getCreateTime() * 1000L;
                if (null == lastDate) {
                    PhotoViewData p = new PhotoViewData();
                    p.setImage(false);
                    lastDate = sdf.format(mills);
                    p.setTime(lastDate);
                    p.setId(lastDate);
                    p.setDateAdded(photo.getCreateTime());
                    photos.add(p);

                    sectionCount = 1L;
                } else {
                    String currentDate = sdf.format(mills);
                    // Each photo is compared only with the previous day, so the response must
                    // arrive sorted by date; unsorted photos produce repeated headers for the same
                    // day.
                    if (!currentDate.equals(lastDate)) {
                        PhotoViewData p = new PhotoViewData();
                        p.setImage(false);

                        lastDate = currentDate;
                        p.setTime(lastDate);
                        p.setId(lastDate);
                        p.setDateAdded(photo.getCreateTime());

                        adapter.addPhoto(p);
                        sectionCount++;
                    }
                }

                PhotoViewData item = new PhotoViewData();
                item.setId(photo.getId());
                item.setSize(photo.getSize());
                item.setUrl(photo.getUrl());
                item.setThumbnail_id(photo.getThumbnailId());
                item.setThumbnail_url(photo.getThumbnailUrl());
                item.setDateAdded(photo.getCreateTime());

                adapter.addPhoto(item);
            }
            // Empties the response's own data list once its photos are copied into rows.
            list.clear();
            setLoading(false);
        }

        // The count includes header rows, so the hint shows only when there are no rows at all.
        emptyView.setVisibility(photos.size() == 0 ? View.VISIBLE : View.INVISIBLE);

        return true;
    }

    private Boolean onSelectEvent(SelectViewEvent event) {
        return handleSelectEvent(event);
    }

    /**
     * attachView here pairs with detachView in onDataLoaded. Resetting lastDate makes the arriving
     * page replace the list rather than extend it.
     */
    private void loadPhotos() {
        super.attachView();

        lastDate = null;
        presenter8.setLoader(dataManager);

        LoadRequest request = new LoadRequest();
        request.setOffset("0");
        request.setLimit("10000");
        request.setAlbumId(albumId);

        loading = true;
        presenter8.loadData(request);
    }

    /**
     * Only changeSelectedCount is handled, and the method returns true for every event type.
     * Header rows cannot be selected, so they are added back before comparing: with 2 headers and
     * 5 photos, photos.size() is 7, and selecting all 5 gives 5 + 2 == 7, which sets the tag to
     * true.
     */
    private boolean handleSelectEvent(SelectViewEvent event) {
        switch (event.type) {
            case changeSelectedCount:
                if (selectedImages.size() != 0 && photos.size() != 0) {
                }

                selectedCountView.setText(StringUtil.format(getString(R.string.selected_count), String.valueOf(selectedImages.size())));
                countView.setText(StringUtil.format(AppSettings.getInstance().getAlbumLabel() + "(%1$s)", String.valueOf(selectedImages.size())));

                // date header rows are not selectable, so they count towards "all selected"
                if (photos != null && selectedImages.size() + sectionCount == photos.size()) {
                    selectAllView.setTag(true);
                } else {
                    selectAllView.setTag(false);
                }

                break;
        }

        return true;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        refreshLayout.setRefreshing(loading);
    }

    /**
     * Sends the map's values, the image ids, in HashMap iteration order.
     */
    private void shareSelectedImages() {
        if (null == selectedImages || selectedImages.size() == 0) {
            return;
        }

        List<String> data = new ArrayList<>();
        data.addAll(selectedImages.values());

        super.finishSelection(data, "image");
    }

    private void setupRecyclerView() {
        // Four columns per row.
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TransferAlbumPhotoTimelineRecyclerviewAdapter(context, photos, selectedImages, this::onSelectEvent);
        recyclerView.setAdapter(adapter);

        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
    }

    private void initData() {
        presenter8 = new ThumbnailPresenter<>(this);
        presenter8.setView(this);

        context = this;
        dataManager = new LocalPhotoLoader();

        selectedImages = new HashMap<>();
        photos = new ArrayList<>();

        albumId = getIntent().getStringExtra("albumId");
        if ("all_photos".equals(albumId)) {
            // "all_photos" becomes null, so the request carries no album id.
            albumId = null;
        }
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores the swipe while a load is running or while the screen is in Select
                // state.
                if (loading || pageState == ManagerViewPageState.Select) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                setLoading(true);
                loadPhotos();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging is considered only on downward scrolls and never while a load is running.
                if (dy > 0 && layoutManager != null && !loading) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    // The end counts as reached when the first visible position plus the visible
                    // count covers every row: with 40 rows, first visible 32 and 8 visible, 32 + 8
                    // >= 40 triggers a load.
                    if ((visibleItemCount + layoutManager.findFirstVisibleItemPosition()) >= totalItemCount) {
                        // the offset counts photos only, not date header rows
                        LoadRequest request = new LoadRequest();
                        request.setAlbumId(albumId);
                        // With 40 rows, 3 of them headers, the offset is 37. lastDate is not reset
                        // here, so the page is appended to the existing rows.
                        request.setOffset(String.valueOf(totalItemCount - sectionCount));
                        request.setLimit("10000");

                        loading = true;
                        presenter8.loadData(request);
                    }
                }
            }
        });

        // Flips the tag, has the adapter select or clear every photo, and switches the label to
        // match.
        selectAllView.setOnClickListener(v -> {
            if (null == selectAllView.getTag()) {
                selectAllView.setTag(false);
            }

            boolean tagState = (boolean) selectAllView.getTag();
            selectAllView.setTag(!tagState);

            adapter.selectAll((boolean) selectAllView.getTag());

            selectAllView.setText((boolean) selectAllView.getTag() ? R.string.deselect_all : R.string.select_all);
        });

        backButton.setOnClickListener(v -> {
            finish();
        });

        countView.setOnClickListener(v -> {
            shareSelectedImages();
        });
    }

    /**
     * Any exception from appendPhotos is logged rather than thrown, and the finally block clears
     * loading so scroll paging is not blocked afterwards.
     */
    @Override
    public void onDataLoaded(ResponseListData response) {
        try {
            appendPhotos(response);
        } catch (Exception ex) {
            Logger.d(TAG, "handle photo list result ex:" + ex.getMessage());
        } finally {
            loading = false;
        }

        // Pairs with the attachView call in loadPhotos.
        super.detachView();
    }

    @Override
    public void delete() {

    }

    public void initView() {
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.managerAlbumPhotoRecycler);
        backButton = findViewById(R.id.btnBack);

        selectedCountView = findViewById(R.id.title);
        selectedCountView.setText(StringUtil.format(getString(R.string.selected_count), "0"));

        selectAllView = findViewById(R.id.tvAlbumSelectAction);
        selectAllView.setVisibility(View.GONE);

        countView = findViewById(R.id.tvSelectedCount);
        countView.setText(StringUtil.format(AppSettings.getInstance().getAlbumLabel() + "(%1$s)", "0"));
        emptyView = findViewById(R.id.tvRecyclerViewEmptyHint);
        setupRecyclerView();
        setListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity_photo_album_detail_manager);

        initData();
        initView();
        loadPhotos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter8.destroy();
        presenter8 = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left entirely to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> response) {

    }
}
