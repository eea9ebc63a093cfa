/*
 * Shows a one-column list of audio singers or albums, chosen by the "category" intent extra, and
 * opens AudioActivity for the tapped entry. onCreate builds the list, wires clicks and calls
 * loadData, which asks ShareAudioMusicManager for singers or albums and appends the result through
 * onSingersLoaded or onAlbumsLoaded. The adapter is built on dataList, so each load changes that
 * list and then notifies the adapter. A DeleteAudio event from EventBus empties the list and
 * reloads with readDB set to true.
 */
package com.zenrivio.anydroid.view.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.AudioAlbumAdapter;
import com.zenrivio.anydroid.eventbus.DeleteAudio;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.expore.audio.AudioCategoryData;
import com.zenrivio.anydroid.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioAlbumActivity extends ExploreBaseActivity {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AudioAlbumAdapter adapter;
    private List<AudioCategoryData> dataList;
    private String category;
    private TextView titleView;
    private ImageButton backButton,moreButton;

    //初始化数据
    private void initData() {
        // Must exist before setupRecyclerView hands it to the adapter, which is why initData runs
        // before initView.
        dataList = new ArrayList<>();
    }

    //初始化View控件
    private void initView() {
        moreButton = findViewById(R.id.menu_more);
        moreButton.setVisibility(View.GONE);
        category = getIntent().getStringExtra("category");
        titleView = findViewById(R.id.title);
        titleView.setText(category);
        // Only "singer" and "audio_album" get localized titles; any other category keeps the raw
        // extra set just above.
        switch (category){
            case "singer":
                titleView.setText(getText(R.string.singers));
                break;
            case "audio_album":
                titleView.setText(getText(R.string.albums));
                break;
        }
        backButton = findViewById(R.id.back_btn);
        recyclerView = findViewById(R.id.rl_list);
        setupRecyclerView();

    }

    //加载更多的音频歌手
    private void onSingersLoaded(List<AudioCategoryData> data){
        if(data != null){
            // Appends rather than replaces, so a reload has to clear dataList first, as onEvent
            // does.
            this.dataList.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    //加载更多的音频专辑
    private void onAlbumsLoaded(List<AudioCategoryData> data){
        if(data != null){
            this.dataList.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    //设置各控件的点击事件监听器
    private void setListenner() {
        backButton.setOnClickListener((v)->{
            finish();
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback(){
            @Override
            public void onItemClick(View view, int postion) {
                // A negative position cannot index dataList, so the tap is ignored.
                if(postion < 0){
                    return;
                }
                Intent intent = new Intent();
                // AudioActivity gets the same category plus the tapped entry's title as "name".
                intent.putExtra("category", category);
                intent.putExtra("name",dataList.get(postion).getTitle());
                intent.setClass(AudioAlbumActivity.this, AudioActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int postion) {

            }
        }));
    }

    //  音频专辑/歌手 统一数据加载接口
    private void loadData(boolean readDB){
        // Tracking brackets only the issuing of the request; stopTracking runs as soon as the
        // manager call returns.
        super.startTracking();
        // Any category other than "singer", including "audio_album", goes to the album query.
        if("singer".equals(category)){
            ShareAudioMusicManager.getInstance().audioSinger(readDB,(data)->{
                onSingersLoaded(data);
            },category);
        }else {
            ShareAudioMusicManager.getInstance().audioAlbum(readDB,(data)->{
                onAlbumsLoaded(data);
            },category);
        }
        super.stopTracking();
    }


    //初始化recylerView 加载adapter,
    private void setupRecyclerView() {
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioAlbumAdapter(this,this.dataList);
        // Change animations are switched off next, so changed rows redraw in place instead of
        // cross-fading; the cast expects the default animator to be a SimpleItemAnimator.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    //重写activity的生命周期
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        initData();
        initView();
        setListenner();
        // Runs after setupRecyclerView so the adapter exists when the loaders notify it; the first
        // load passes false, the delete handler passes true.
        loadData(false);
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio event){
        // Clearing before loadData keeps the appended reload from following the old rows.
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadData(true);
    }

}
