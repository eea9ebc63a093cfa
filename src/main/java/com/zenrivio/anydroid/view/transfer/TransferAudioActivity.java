/*
 * Lists the audio items for one category entry (songs, a singer, an album, ringtones or
 * recordings) and lets the user pick some to return as a transfer selection. The category and name
 * come from the launching Intent. loadAudio clears the list and the selection, then asks
 * ShareAudioMusicManager for the items; its callback reaches onDataLoaded through onAudioLoaded.
 * onDataLoaded drops zero-size items, converts the rest to AudioViewData, sorts them by name and
 * refreshes the list. Taps toggle rows, selectedUrls mirrors the rows' select flags by position,
 * and share returns the chosen URLs through finishSelection.
 */
package com.zenrivio.anydroid.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.SelectCategoryAdapter;
import com.zenrivio.anydroid.adpater.TransferAudioRecylerviewAdapter;
import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.explore.AudioActivity;
import com.zenrivio.anydroid.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.protocol.BucketResponseData;

import settings.AppSettings;

import contract.DataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.StringUtil;
import app.util2.FileSorter;

import log.Logger;

import app.image.ImageRequestOptions;

import loader.AppLoader;

import ui.ExplorePopup;

public class TransferAudioActivity extends TransferBaseActivity implements DataCallback<Collection<BucketResponseData>, List<AudioBean>> {

    private static final String audioActivityClassName = AudioActivity.class.getName();
    /**
     * Read from the Intent extra "category"; it picks both the title and what detailAudioList
     * fetches.
     */
    private String category;
    /**
     * Read from the Intent extra "name", which is the singer or album chosen on the album screen;
     * it is shown as the title for those categories.
     */
    private String name; //第二层名字
    //views
    private TextView selectAllView;
    private ImageView anchorView;
    private RecyclerView recyclerView;
    private TextView selectedCountView;//选中计数
    private TextView cancelView;//取消
    private TextView shareView;//分享
    private ImageButton selectModeButton;//编辑按钮
    private GridLayoutManager layoutManager;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private Group selectGroup;
    private Group normalGroup;
    private ImageButton backButton;
    private ImageButton moreButton;
    private TextView emptyView;
    private TransferAudioRecylerviewAdapter adapter;
    private ExplorePopup popupMenu;
    private SelectCategoryAdapter categoryAdapter;

    private Context context;
    private boolean loading;
    /**
     * Starts in Select; pull-to-refresh only reloads in Normal mode, which the cancel button
     * enters.
     */
    private ManagerViewPageState pageState = ManagerViewPageState.Select;
    /**
     * Maps a position in dataList to that row's URL; toggleSelect and toggleSelectAll keep it in
     * step with each row's select flag.
     */
    private Map<Integer, String> selectedUrls;
    private List<AudioViewData> dataList;

    private void clearData() {
        dataList.clear();
        adapter.notifyDataSetChanged();
    }





    /**
     * Created in initData with an ImageRequestOptions loader and handed to the adapter; it is
     * released and set to null in onDestroy.
     */
    protected ThumbnailPresenter presenter3;

    private AppLoader model;

    @Override
    public void delete() {

    }




    /*
    把后台的bean转成recycleview的数据类型
     */
    private AudioViewData toViewData(AudioBean audioBean) {
        // Only these fields are copied over; the select flag is not set here.
        AudioViewData viewData = new AudioViewData();
        viewData.setName(audioBean.getName());
        viewData.setThumbnailUrl(audioBean.getThumbnailUrl());
        viewData.setSize(audioBean.getSize());
        viewData.setCreateTime(audioBean.getCreateTime());
        viewData.setUrl(audioBean.getUrl());
        viewData.setId(audioBean.getId());

        return viewData;
    }

    /**
     * A null result ends the load and refreshes the empty view, and dataList stays as cleared by loadAudio.
     */
    private void onAudioLoaded(List<AudioBean> list) {
        if (list == null) {
           onDataLoaded(null);
        } else {
            onDataLoaded(list);
        }
    }

    private void onRefresh() {
        // A swipe is refused while a load runs or while in Select mode, and the spinner is turned
        // off; otherwise loading is marked and the list is fetched again with isRefresh false.
        if (loading||pageState == ManagerViewPageState.Select) {
            refreshLayout.setRefreshing(false);
        }else {
            setLoading(true);
            loadAudio(false);
        }
    }

    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> viewData) {

    }

    private static void onMoreClick(View view) {
    }

    private void showCategoryPopup(View view) {
        // The category adapter is refreshed before the popup is built; any exception from creating
        // or showing the popup is logged instead of thrown.
        categoryAdapter.refresh();
        try {
            popupMenu = new ExplorePopup(this);
            popupMenu.show(anchorView, "audio");
        } catch (Exception e) {
            Logger.d(audioActivityClassName, "show popselect failed" + e.getMessage());
        }
    }

    /**
     * 点击 分享
     */
    private void onShareClick(View view) {
      shareSelected();
    }



    private void loadAudio(boolean isRefresh) {
        attachView();
        clearData();
        // The selection is cleared together with the rows because its keys are positions in the
        // old list; updateCounts then shows zero.
        selectedUrls.clear();
        updateCounts();

        // The result arrives through onAudioLoaded, which passes it on to onDataLoaded.
        ShareAudioMusicManager.getInstance().detailAudioList(isRefresh, category, name, list -> TransferAudioActivity.this.onAudioLoaded(list));
    }
    private void setLoading(boolean value) {
        loading = value;
        refreshLayout.setRefreshing(value);
    }

    private void toggleSelectAll() {
        if (dataList == null) {
            return;
        }
        selectedUrls.clear();
        // The tag holds whether all rows are selected, and the select-all click handler sets it to
        // false if it is still null. Example: with the tag true, isSelected is false, so every row
        // is unmarked and selectedUrls stays empty.
        boolean isSelected = !(boolean) selectAllView.getTag();
        for (int i = 0; i < dataList.size(); i++) {
            AudioViewData data = dataList.get(i);
            data.setSelect(isSelected);
            if (isSelected) {
                selectedUrls.put(i, data.getUrl());
            }
        }
        adapter.notifyItemRangeChanged(0, dataList.size());
        updateCounts();
    }

    /**
     * Toggles one row. For example, tapping an unselected row at position 2 puts 2 and its URL
     * into selectedUrls, marks the row, and redraws only that item.
     */
    private void toggleSelect(int index) {
        AudioViewData data = dataList.get(index);
        boolean isSelected = data.isSelect();
        if (isSelected) {
            selectedUrls.remove(index);
        } else {
            selectedUrls.put(index, data.getUrl());
        }
        data.setSelect(!isSelected);
        adapter.notifyItemChanged(index);
        updateCounts();
    }
    /*
    选择完成
     */
    private void shareSelected() {
        if (selectedUrls == null || selectedUrls.size() == 0) {
            return;
        }

        List<String> list = new ArrayList<>();
        // Only the URLs are returned, in the map's iteration order rather than list order, and
        // they are tagged "audio" for finishSelection.
        list.addAll(selectedUrls.values());

      // 返回数据
        super.finishSelection(list, "audio");
    }

    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares dataList, so it has to be notified after every change to the list; it
        // also receives presenter3, which initData has already created.
        adapter = new TransferAudioRecylerviewAdapter(context, dataList, presenter3);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void updateEmptyView() {
        if (dataList == null || dataList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            selectAllView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            selectAllView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        presenter3 = new ThumbnailPresenter<>(this);
        presenter3.setCallback(this);
        context = this;
        // model is declared as an AppLoader, and the same object is cast back to
        // ImageRequestOptions for the presenter.
        model = new ImageRequestOptions();
        presenter3.setLoader((ImageRequestOptions) model);
        selectedUrls = new HashMap<>();
        dataList = new ArrayList<>();
        Intent intent = getIntent();
        // initView switches on category to pick the title, and loadAudio passes both values to the
        // manager.
        category = intent.getStringExtra("category");
        name = intent.getStringExtra("name");
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.noDataView);

        selectModeButton = findViewById(R.id.selectModeButton);//进入选中模式
        normalGroup = findViewById(R.id.normalGroup);

        selectedCountView = findViewById(R.id.selectTitleView);
        selectedCountView.setText(StringUtil.format(getString(R.string.AlreadySelected), "0"));

        selectAllView = findViewById(R.id.selectAllView);
        cancelView = findViewById(R.id.cancelView);
        selectGroup = findViewById(R.id.toolbarGroup);//选中模式

        moreButton = findViewById(R.id.moreButton);//更多
        shareView = findViewById(R.id.shareView);//分享
        shareView.setText(StringUtil.format(AppSettings.getInstance().getShareText() + "(%1$s)", "0"));

        titleView = findViewById(R.id.title);
        // The title defaults to name. song, ring and sound_recording replace it with fixed
        // strings, while singer, audio_album and any other category keep name.
        titleView = findViewById(R.id.title);
        titleView.setText(name);
        switch (category) {
            case "song":
                titleView.setText(R.string.song);
                break;
            case "singer":
                titleView.setText(name);
                break;
            case "ring":
                titleView.setText(R.string.audio_Ringtones);
                break;
            case "audio_album":
                titleView.setText(name);
                break;
            case "sound_recording":
                titleView.setText(R.string.Voice_recording);
                break;
            default:
        }
        anchorView = findViewById(R.id.anchorView);
        // This adapter is refreshed each time the category popup opens.
        categoryAdapter = new SelectCategoryAdapter(context);
        backButton = findViewById(R.id.backButton);
        setupRecyclerView();
        setListener();
    }
    private void setListener() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 ) {
                    return;
                }
                // Taps toggle selection whatever pageState is.
                toggleSelect(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        cancelView.setOnClickListener(view -> enterNormalMode());
        selectAllView.setOnClickListener(v -> {
            if (selectAllView.getTag() == null) {
                selectAllView.setTag(false);
            }
            toggleSelectAll();
            // updateCounts inside toggleSelectAll has already rewritten the tag, so the label
            // follows the new state.
            int res = (Boolean) selectAllView.getTag() ? R.string.All_Deselect : R.string.all;
            selectAllView.setText(res);
        });
        backButton.setOnClickListener(view -> finish());
        selectModeButton.setOnClickListener(v -> {
            enterSelectMode();
        });
        moreButton.setOnClickListener(view -> {
            onMoreClick(view);
        });
        titleView.setOnClickListener(view -> showCategoryPopup(view));
        shareView.setOnClickListener(view -> onShareClick(view));
    }

    /**
     * Swaps the two toolbar groups and takes the adapter out of select mode; pull-to-refresh
     * reloads only in this mode.
     */
    private void enterNormalMode() {
        pageState = ManagerViewPageState.Normal;
        adapter.setSelectMode(false);
        normalGroup.setVisibility(View.VISIBLE);
        selectGroup.setVisibility(View.GONE);
    }

    private void updateCounts() {
        selectedCountView.setText(StringUtil.format(getString(R.string.AlreadySelected), String.valueOf(selectedUrls.size())));
        shareView.setText(StringUtil.format(AppSettings.getInstance().getShareText() + "(%1$s)", String.valueOf(selectedUrls.size())));
        // True only when the list exists, is non-empty and every row is chosen; 5 rows with 5
        // selected gives true, and 0 rows gives false.
        selectAllView.setTag(dataList != null && selectedUrls.size() == dataList.size() && dataList.size() > 0);
        selectAllView.setText((boolean) selectAllView.getTag() ? R.string.All_Deselect : R.string.all);
    }
    private void enterSelectMode() {
        pageState = ManagerViewPageState.Select;
        adapter.setSelectMode(true);
        normalGroup.setVisibility(View.GONE);
        selectGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoaded(List<AudioBean> beanList) {
        if (beanList != null) {
            for (AudioBean audioBean : beanList) {
                // Zero-size items are skipped, so they never appear in the list or count toward
                // select-all.
                if (audioBean.getSize() == 0) {
                    continue;
                }
                AudioViewData data = toViewData(audioBean);
                dataList.add(data);
            }
            // The bean list is emptied after conversion.
            beanList.clear();
            FileSorter<AudioViewData> sorter = new FileSorter<>();
            // Rows are sorted by name before display, so selection positions refer to this order.
            sorter.sort(SortKind.name, dataList, true);
            adapter.notifyDataSetChanged();
        }
        // This also runs for null results: it ends the spinner, updates the empty view, and calls
        // detachView to pair with attachView in loadAudio.
        setLoading(false);
        updateEmptyView();
        detachView();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_audio);
        // initData must run first, because it reads the Intent extras and creates the list and
        // presenter that initView's adapter uses.
        initData();
        initView();
        loadAudio(false);
        enterSelectMode();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter3.destroy();
        presenter3 = null;
    }


}
