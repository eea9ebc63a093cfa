package com.zenrivio.anydroid.view.transfer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ExploreAdapter;
import com.zenrivio.anydroid.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.expore.LauchExploreDetail;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.explore.MediaCategoryPresenter;
import contract.ExploreView;

/**
 * The categories to send from (as the explore tab lists them); a tap opens that kind's picker.
 * When a picker finishes, the selection is handed to SelectFilesManager and this screen closes
 * with the pickers.
 */
public class TransferSelectContentActivity extends TransferBaseActivity implements ExploreView {
    private final List<ExploreVM> items = new ArrayList<>();
    private ExploreAdapter adapter;
    private MediaCategoryPresenter presenter;
    private final LauchExploreDetail launcher = new LauchExploreDetail();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_select_content);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.select_content_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new ExploreAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < items.size()) {
                    launcher.lauchTransfer(TransferSelectContentActivity.this, items.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        presenter = new MediaCategoryPresenter<>(this);
        presenter.loadDefaultCategories();
    }

    /** Whether a category is offered here. */
    protected boolean offers(ExploreVM category) {
        return true;
    }

    @Override
    public void showCategories(List<ExploreVM> categories) {
        for (ExploreVM category : categories) {
            if (offers(category)) {
                items.add(category);
                presenter.loadCategory(category);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openCategory(ExploreVM category) {
        int index = items.indexOf(category);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void showItems(List list) {
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectFilesFinishedEventMessage msg) {
        SelectFilesManager.getInstance().selectFinished(this);
        finish();
    }
}
