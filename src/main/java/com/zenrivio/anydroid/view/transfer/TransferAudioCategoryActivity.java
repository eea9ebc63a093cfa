/*
 * Shows the audio categories as a one-column list and opens the audio transfer screen for the
 * tapped category. ShareAudioMusicManager supplies the categories through a callback, and they are
 * appended to items, the list given to the adapter, so each change is followed by an adapter
 * notification. When a DeleteAudio event arrives, the list is emptied and the categories are
 * loaded again with refresh set to true. EventBus registration is checked after the first load is
 * requested and is removed in onDestroy.
 */
package com.zenrivio.anydroid.view.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.AudioCategoryListAdapter;
import com.zenrivio.anydroid.eventbus.DeleteAudio;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.anydroid.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferAudioCategoryActivity extends TransferBaseActivity {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ImageButton menuButton;
    private TextView titleView;
    private ImageView placeholderImage;
    private RelativeLayout bottomBar;
    private Guideline guideline;
    private ImageButton backButton;
    private LauchExploreDetail launcher;
    /**
     * Passed to the adapter and after initData only changed in place through addAll and clear,
     * never reassigned.
     */
    private List<ExploreVM> items;
    private AudioCategoryListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_audio_library_view);
        // initData must run before initView, because setupRecyclerView hands items to the adapter.
        initData();
        initView();
        setListenner();
        // The first load passes refresh false, and the DeleteAudio handler passes true.
        loadCategories(false);
        // TransferBaseActivity.onCreate has already registered this instance, and EventBus throws
        // when a subscriber registers twice, so this check stops the call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        items = new ArrayList<>();
        launcher = new LauchExploreDetail();
    }

    private void initView() {
        menuButton = findViewById(R.id.manage);
        menuButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.audio_tab);
        recyclerView = findViewById(R.id.transferAudioList);
        placeholderImage = findViewById(R.id.noFileView);
        placeholderImage.setVisibility(View.INVISIBLE);
        bottomBar = findViewById(R.id.cardMainMenuShowHide);
        guideline = findViewById(R.id.transferView);
        backButton = findViewById(R.id.back);
        setupRecyclerView();
    }

    private void loadCategories(boolean refresh) {
        // The callback may run after onCreate has returned, and its categories are added to the
        // existing list rather than replacing it.
        ShareAudioMusicManager.getInstance().audioCategory(refresh, categories -> appendItems(categories));
    }

    private void appendItems(List<ExploreVM> category) {
        // A null result leaves the list and the adapter unchanged.
        if (category != null) {
            items.addAll(category);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView() {
        // A single span per row makes the grid behave as a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioCategoryListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListenner() {
        backButton.setOnClickListener(v -> finish());
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                // A negative position cannot index items, so that touch is ignored.
                if (position < 0) return;
                ExploreVM vm = items.get(position);
                launcher.lauchTransferAudio(TransferAudioCategoryActivity.this, vm);
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already unregistered this instance, so this check prevents a second
        // unregister call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because it touches the adapter. Clearing before the reload
     * keeps the refreshed categories from being added after the stale ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio delete) {
        items.clear();
        adapter.notifyDataSetChanged();
        loadCategories(true);
    }

}
