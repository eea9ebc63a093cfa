/*
 * Shows a one-column list of audio categories as ExploreVM items and hands the tapped item to
 * LauchExploreDetail.lauchAudio. onCreate builds the views, wires the sort popup, back button and
 * row taps, then calls loadCategories, which asks ShareAudioMusicManager for categories and
 * appends them through onCategoriesLoaded. The adapter is built on items, so every load changes
 * that list and then notifies the adapter. A DeleteAudio event from EventBus clears items and
 * reloads with readDB set to true.
 */
package com.zenrivio.anydroid.view.explore;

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

import log.Logger;

import ui.ExplorePopup;

public class AudioCategoryActivity extends ExploreBaseActivity {
    private static final String TAG = AudioCategoryActivity.class.getName();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AudioCategoryListAdapter adapter;
    private List<ExploreVM> items;
    private LauchExploreDetail detailLauncher;
    private TextView titleView;
    private ImageButton backButton,moreButton;
    private RelativeLayout sortLayout;
    private ExplorePopup popup;
    private Guideline guideline;
    private ImageView sortIcon;
    //初始化数据
    private void initData() {
        // Created before initView because setupRecyclerView passes items to the adapter.
        items = new ArrayList<>();
        detailLauncher = new LauchExploreDetail();
    }

    //initialize views
    private void initView() {
        moreButton = findViewById(R.id.menu_more);
        moreButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.audio_category);
        recyclerView = findViewById(R.id.audio_category_list);
        sortIcon = findViewById(R.id.sort_iv);
        // The sort icon is shown here and later serves as the arrow target when the sort popup
        // opens.
        sortIcon.setVisibility(View.VISIBLE);
        sortLayout = findViewById(R.id.sort_layout);
        guideline = findViewById(R.id.guideline);
        backButton = findViewById(R.id.back_btn);
        setupRecyclerView();
    }

    //recyclerview adapter
    private void setupRecyclerView() {
        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioCategoryListAdapter(this,this.items);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    //append loaded category data
    private void onCategoriesLoaded(List<ExploreVM> data) {
        if(data != null){
            // Appends rather than replaces, so a reload must clear items first to avoid duplicate
            // rows.
            this.items.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    //load audio categories
    private void loadCategories(boolean readDB) {
        // readDB is false on the first load from onCreate and true after a delete event.
        ShareAudioMusicManager.getInstance().audioCategory(readDB,(data)->{
            onCategoriesLoaded(data);
        });
    }

    //set click listeners
    private void setListenner() {
        sortLayout.setOnClickListener((v)->{
            try {
                // A new popup is built on each tap and anchored to the guideline with sortIcon;
                // any exception while showing it is logged instead of ending the activity.
                popup = new ExplorePopup(this);
                popup.showWithArrow(guideline,"audio",sortIcon);
            } catch (Exception e) {
                Logger.d(TAG,"show popselect failed"+e.getMessage());
            }
        });
        backButton.setOnClickListener((v)->{
            finish();
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback(){
            @Override
            public void onItemClick(View view, int position) {

                // A negative position cannot index items, so the tap is ignored.
                if(position < 0){
                    return;
                }
                ExploreVM data = items.get(position);
                // The whole ExploreVM is passed on, not just a title.
                detailLauncher.lauchAudio(AudioCategoryActivity.this,data);

            }

            @Override
            public void onItemLongClick(View view, int postion) {

            }
        }));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_catagory);
        initData();
        initView();
        setListenner();
        // Runs after setupRecyclerView, since onCategoriesLoaded notifies the adapter.
        loadCategories(false);
        // EventBus throws on a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops DeleteAudio delivery once the activity is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio event){
        // Clear and notify before reloading, so the adapter sees the empty list and the appended
        // fresh data does not follow stale rows.
        items.clear();
        adapter.notifyDataSetChanged();
        loadCategories(true);
    }
}
