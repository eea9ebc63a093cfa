/*
 * Shows storage categories as a one-column list under a storage capacity bar, and fills both from
 * MediaCategoryPresenter. The presenter answers loadDefaultCategories through showCategories,
 * which appends the categories and starts a load round. It then calls openCategory once per loaded
 * category; that call writes the category's size into the capacity bar, refreshes its row and
 * takes one off pendingCount. A new round starts on resume and on each
 * LoadClassifyDataAgainEventMessage. initData needs the views found in bindViews and the list and
 * presenter created in setupListeners(View).
 */
package com.zenrivio.anydroid.view.explore;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.explore.MediaCategoryPresenter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ExploreAdapter;
import com.zenrivio.anydroid.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.fragment.BaseFragment;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.anydroid.widget.SdcardCapacityView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import contract.ExploreView;
import contract.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util2.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreFragment extends BaseFragment implements ExploreView {

    private static final String TAG = ExploreFragment.class.getName();
    private ExploreAdapter adapter;
    /**
     * The adapter is given this same list instance, so each change to it must be followed by a
     * notify call on the adapter.
     */
    private List<ExploreVM> exploreItems;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private LauchExploreDetail detailLauncher;
    private TwinklingRefreshLayout refreshLayout;
    private SdcardCapacityView capacityView;
    /**
     * Set to null in onDestroy; onEvent checks for that and does nothing afterwards.
     */
    protected MediaCategoryPresenter presenter;

    // 当前等待数据加载完成的item数量
    private AtomicInteger pendingCount = new AtomicInteger(0);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_explore_view;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.RecycleView1);
        scrollView = view.findViewById(R.id.NestedScrollView);
        refreshLayout = view.findViewById(R.id.explore_refresh_layout);

        capacityView = view.findViewById(R.id.sdcardCapacityView);
        // Reads the bar's current data, sets the total and free space from storage, and writes it
        // back. The per-category sizes are filled in later by openCategory.
        SdcardCapacityView.SdcardData data = capacityView.getSdcardData();
        data.setTotalSpace(FileUtils.getTotalSpace());
        data.setFreeSpace(FileUtils.getAvailableSpace());
        capacityView.setData(data);
    }

    @Override
    protected void setupListeners(View view) {
        presenter = new MediaCategoryPresenter<>(this);
        presenter.attachView(this);

        detailLauncher = new LauchExploreDetail();
        exploreItems = new ArrayList<>();
        // Registration lets onEvent receive reload messages; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(View view) {
        // setupRecycler hands exploreItems to the adapter, so the list must already have been
        // created in setupListeners(View).
        setupRecycler();
        setupListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The categories come back through showCategories, which also starts the first load round.
        presenter.loadDefaultCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing while an earlier round still has answers pending.
        loadAllItems();
    }

    private void setupRecycler() {
        // A span count of 1 gives a single column, so the grid behaves as a plain list.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExploreAdapter(getContext(), exploreItems);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Starts no new round while any earlier request is unanswered. Each item adds one to the count
     * and each openCategory takes one off. An empty list sends nothing and leaves the count at 0.
     */
    private void loadAllItems() {
        if (pendingCount.get() != 0) {
            return;
        }
        for (ExploreVM item : exploreItems) {
            presenter.loadCategory(item);
            pendingCount.incrementAndGet();
        }
    }

    private void setupListeners() {
        recyclerView.addOnItemTouchListener(
            new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemLongClick(View view, int position) {

                }

                @Override
                public void onItemClick(View view, int position) {
                    // A negative position means the touch did not land on an item.
                    if (position < 0) {
                        return;
                    }

                    ExploreVM exploreVM = exploreItems.get(position);
                    detailLauncher.lauch(getContext(), exploreVM);
                }
            })
        );

        // Turns the refresh layout's pull gestures on or off as the content scrolls.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) ->
            updateRefreshState(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void showCategories(List<ExploreVM> items) {
        // Appends the new categories after any existing ones.
        this.exploreItems.addAll(items);
        this.adapter.notifyItemRangeInserted(0, items.size());
        loadAllItems();
    }

    @Override
    public void showItems(List list) {
        ShareHelper.onListLoaded(this, list);
    }

    @Override
    public void openCategory(ExploreVM dataSource) {
        if (dataSource == null) {
            return;
        }

        // The position in the list decides which capacity field gets the size. For example, the
        // item at index 2 sets the video capacity. Indexes other than 0, 1, 2, 4 and 5 change no
        // field.
        int index = exploreItems.indexOf(dataSource);
        SdcardCapacityView.SdcardData data = capacityView.getSdcardData();
        switch (index) {
            case 0: {
                data.setPhotoCapacity(dataSource.getSize());
                break;
            }
            case 1: {
                data.setAudioCapacity(dataSource.getSize());
                break;
            }
            case 2: {
                data.setVideoCapacity(dataSource.getSize());
                break;
            }
            case 4: {
                data.setDocumentCapacity(dataSource.getSize());
                break;
            }
            case 5: {
                data.setAppCapacity(dataSource.getSize());
                break;
            }
        }
        capacityView.setData(data);

        adapter.notifyItemChanged(index);
        // Balances the increment made for this item when its load was requested.
        pendingCount.decrementAndGet();
    }

    private void updateRefreshState(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Pulling is enabled only at the top or exactly at the bottom. For example, with a 1500 px
        // child inside a 1000 px view, the bottom is at scrollY 500.
        if ((scrollY == 0) ||
            // 当是刚好达到低端
            (scrollView.getChildAt(0).getHeight() - scrollView.getHeight() == scrollView.getScrollY())
        ) {
            refreshLayout.setEnableOverScroll(true);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadmore(true);
        } else {
            refreshLayout.setEnableOverScroll(false);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadmore(false);
        }

    }

    /**
     * EventBus delivers this on the main thread, so the list and the adapter are touched on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadClassifyDataAgainEventMessage msg) {

        if (presenter == null) {
            return;
        }

        if (exploreItems == null) {
            return;
        }

        // Unlike loadAllItems, this starts a round without checking pendingCount. Each item still
        // adds one to the count.
        for (ExploreVM item : exploreItems) {
            presenter.loadCategory(item);
            pendingCount.incrementAndGet();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches before dropping the reference, so the presenter no longer holds this view.
        presenter.detachView();
        presenter = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
