package com.zenrivio.anydroid.view.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferVideoRecylerviewAdapter;
import com.zenrivio.anydroid.bean.VideoBean;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;
import com.zenrivio.protocol.BucketResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.explore.ThumbnailPresenter;
import app.util2.StringUtil;
import app.video.VideoListLoader;
import contract.DataCallback;
import request.LoadRequest;
import settings.AppSettings;

/**
 * Video picker: lists the phone's videos in select mode and returns the picked paths to
 * finishSelection under kind "video".
 */
public class TransferVideoActivity extends TransferBaseActivity implements DataCallback<Collection<BucketResponseData>, List<VideoBean>> {
    private final List<VideoViewData> videos = new ArrayList<>();
    /** Picked paths by position, in the order they were picked. */
    private final Map<Integer, String> selectedUrls = new LinkedHashMap<>();
    private ThumbnailPresenter presenter;
    private TransferVideoRecylerviewAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    private TextView selectAllView;
    private TextView sendView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_video);
        presenter = new ThumbnailPresenter<>(this);
        presenter.setReference(this);
        presenter.setLoader(new VideoListLoader());

        titleView = findViewById(R.id.title);
        selectAllView = findViewById(R.id.select_all);
        sendView = findViewById(R.id.send);
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.refreshlayout);
        RecyclerView recyclerView = findViewById(R.id.video_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new TransferVideoRecylerviewAdapter(this, videos, presenter);
        adapter.setSelectMode(true);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        refreshLayout.setOnRefreshListener(this::load);
        selectAllView.setOnClickListener(v -> selectAll(selectedUrls.size() != videos.size() || videos.isEmpty()));
        sendView.setOnClickListener(v -> {
            if (!selectedUrls.isEmpty()) {
                finishSelection(new ArrayList<>(selectedUrls.values()), "video");
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < videos.size()) {
                    toggle(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        updateSelection();
        load();
    }

    private void load() {
        attachView();
        videos.clear();
        selectedUrls.clear();
        adapter.notifyDataSetChanged();
        LoadRequest request = new LoadRequest();
        request.setOffset("0");
        request.setLimit("10000");
        presenter.loadData(request);
    }

    private void toggle(int position) {
        VideoViewData video = videos.get(position);
        video.setSelect(!video.isSelect());
        if (video.isSelect()) {
            selectedUrls.put(position, video.getUrl());
        } else {
            selectedUrls.remove(position);
        }
        adapter.notifyItemChanged(position, "updateCheckBox");
        updateSelection();
    }

    private void selectAll(boolean select) {
        selectedUrls.clear();
        for (int i = 0; i < videos.size(); i++) {
            videos.get(i).setSelect(select);
            if (select) {
                selectedUrls.put(i, videos.get(i).getUrl());
            }
        }
        adapter.notifyItemRangeChanged(0, videos.size(), "updateCheckBox");
        updateSelection();
    }

    private void updateSelection() {
        boolean all = !videos.isEmpty() && selectedUrls.size() == videos.size();
        selectAllView.setText(all ? R.string.deselect_all : R.string.select_all);
        titleView.setText(StringUtil.format(getString(R.string.AlreadySelected), String.valueOf(selectedUrls.size())));
        sendView.setText(StringUtil.format(AppSettings.getInstance().getSendLabel() + "(%1$s)", String.valueOf(selectedUrls.size())));
        sendView.setEnabled(!selectedUrls.isEmpty());
        emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDataLoaded(List<VideoBean> data) {
        if (data != null) {
            for (VideoBean bean : data) {
                VideoViewData video = new VideoViewData();
                video.setId(bean.getId());
                video.setUrl(bean.getUrl());
                video.setName(bean.getName());
                video.setSize(bean.getSize());
                video.setDuration(bean.getDuration());
                videos.add(video);
            }
        }
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        updateSelection();
        detachView();
    }

    @Override
    public void delete() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.clearReference();
    }
}
