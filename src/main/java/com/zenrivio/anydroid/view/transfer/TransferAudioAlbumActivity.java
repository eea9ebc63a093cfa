/*
 * Shows the list of singers or audio albums and opens TransferAudioActivity for the tapped entry.
 * The category extra picks the title and decides whether ShareAudioMusicManager is asked for
 * singers or for albums; the results are appended to dataList and shown. The activity also listens
 * on EventBus for DeleteAudio and reloads the list with a refresh when one arrives.
 */
package com.zenrivio.anydroid.view.transfer;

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

public class TransferAudioAlbumActivity extends TransferBaseActivity {
    private TextView titleView;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AudioAlbumAdapter adapter;

    private ImageButton actionButton;//无用
    private String category;
    private List<AudioCategoryData> dataList;

    private void initData() {
        dataList = new ArrayList<>();
    }

    private void initView() {
        actionButton = findViewById(R.id.selectModeButton);
        actionButton.setVisibility(View.GONE);


        category = getIntent().getStringExtra("category");
        titleView = findViewById(R.id.title);
        // The raw category is the title unless it is singer or audio_album, which use localized
        // strings.
        titleView.setText(category);


        switch (category) {
            case "singer":
                titleView.setText(getText(R.string.audio_singer));
                break;
            case "audio_album":
                titleView.setText(getText(R.string.audio_albums));
                break;
            default:
                break;
        }

        backButton = findViewById(R.id.albumBackButton);
        recyclerView = findViewById(R.id.albumRecyclerView);
        setupRecyclerView();
    }

    /**
     * Both load callbacks append to dataList without clearing it, so a reload has to clear it
     * first; a null list leaves it unchanged.
     */
    private void onSingersLoaded(List<AudioCategoryData> list) {
        if (list != null) {
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void onAlbumsLoaded(List<AudioCategoryData> list) {
        if (list != null) {
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void setListenner() {
        backButton.setOnClickListener(view -> finish());
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("category", category);
                // The tapped entry's title becomes the name extra, which TransferAudioActivity
                // uses with category to fetch that singer's or album's audio.
                intent.putExtra("name", dataList.get(position).getTitle());
                intent.setClass(TransferAudioAlbumActivity.this, TransferAudioActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void loadData(boolean  isRefresh) {
        attachView();

        // Any category other than singer is loaded as albums.
        if ("singer".equals(category)) {
            ShareAudioMusicManager.getInstance().audioSinger(isRefresh, list -> TransferAudioAlbumActivity.this.onSingersLoaded(list), category);
        } else {
            ShareAudioMusicManager.getInstance().audioAlbum(isRefresh, list -> TransferAudioAlbumActivity.this.onAlbumsLoaded(list), category);
        }

        // detachView is called right after the request is issued, not from the load callbacks.
        detachView();
    }

    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioAlbumAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_album);
        initData();
        initView();
        setListenner();
        loadData(false);

        // The check is there because registering the same subscriber twice makes EventBus throw.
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

    /**
     * Runs on the main thread, so the list and adapter can be changed directly; the list is
     * cleared first because the load callbacks only append, and isRefresh true is passed to the
     * manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio deleteAudio) {
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadData(true);
    }
}
