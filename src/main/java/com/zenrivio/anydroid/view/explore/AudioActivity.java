/*
 * Shows the local audio files of one category, named by the launching intent, as a list with a
 * normal mode and a select mode. onCreate runs initData, initView, createSortPopup and loadAudio
 * in that order: the popup needs the adapter built by initView, and onDataLoaded calls sortPopup,
 * so the popup must exist before the first load. Loading goes loadAudio → ShareAudioMusicManager →
 * applyLoadedAudio → onDataLoaded, which fills audioList and urlById, sorts, and refreshes the
 * adapter. audioList is handed to the adapter, the playback controller and the sort popup.
 * selectedIds links adapter positions to ids for the share, delete, rename and play menu actions,
 * while tapping a row outside select mode opens PlayAudioActivity.
 */
package com.zenrivio.anydroid.view.explore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.AudioRecylerviewAdapter;
import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.anydroid.eventbus.DeleteAudio;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MusicPlayEventMessage;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.play.PlayAudioActivity;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.expore.DeleteAsync;
import com.zenrivio.anydroid.viewmodel.expore.RenameFile;
import com.zenrivio.anydroid.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.widget.ToastUIView;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bottommenu.CallBackBinder;
import com.zenrivio.anydroid.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;

import contract.DataCallback;
import request.DeleteRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.DisplayUtil;
import app.util2.FileSorter;
import app.util2.FileUtils;
import app.util2.StringUtil;
import app.util2.UrlUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.image.ImageRequestOptions;

import playback.AudioPlaybackController;


/**
 * Registers itself as the presenter's callback in initData. The category loader also feeds its
 * results into onDataLoaded, through applyLoadedAudio.
 */
public class AudioActivity extends ExploreBaseActivity implements DataCallback<Collection<BucketResponseData>, List<AudioBean>> {

    /**
     * Created in initData and released and nulled in onDestroy.
     */
    protected ThumbnailPresenter<AudioActivity> presenter;
    /**
     * Set once a delete batch completes; onDestroy reads it to post a DeleteAudio event.
     */
    private boolean deleted;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * In Select, taps toggle rows, the back key leaves select mode and pull-to-refresh is ignored;
     * in Normal, taps play the row.
     */
    private ManagerViewPageState pageState = ManagerViewPageState.Normal;
    private BubbleWithArrowPopup sortPopup;
    private SwipeRefreshLayout refreshLayout;
    private TextView selectedCountText;
    /**
     * Key is a row position in audioList at the time it was selected and value is that row's id,
     * so entries match rows only while the list order is unchanged; delete and reload clear the
     * map.
     */
    private Map<Integer, String> selectedIds;
    /**
     * Maps item id to file path, filled in onDataLoaded; rename and playTV use it to get from a
     * selected id back to a row through findByUrl.
     */
    private Map<String, String> urlById;
    private TextView cancelText;
    private TextView selectAllText;
    private ImageButton selectButton;
    private ImageButton backButton;
    private ImageButton sortButton;
    private TextView emptyText;
    private List<AudioViewData> audioList;
    private AudioRecylerviewAdapter audioAdapter;
    private AudioPlaybackController playerManager;
    private Group normalGroup;
    private Group selectGroup;
    /**
     * Guards onRefreshRequested so a second pull does not start a load while one is running.
     */
    private boolean refreshing;
    private String category;
    private String categoryName;
    private BottomSelectedMenuGridView bottomMenu;
    private TextView titleText;
    /**
     * Set when playback is stopped after a delete, so the controller is given the remaining rows
     * as its playlist.
     */
    private boolean needsPlaylistReload = false;
    private ImageView playIcon;
    /**
     * Last track reported by a MusicPlayEventMessage, or taken from the controller when none has
     * arrived yet.
     */
    private AudioViewData playingAudio;
    /**
     * Row of the playing track, found in updatePlayingState and redrawn in onResume.
     */
    private int playingIndex;
    /**
     * Sort settings start as name, ascending in initData and are applied on every load.
     */
    private SortKind sortKind;
    private boolean sortAscending;
    /**
     * Running sum of the sizes of rows passed through collectSelectedUrls.
     */
    private long totalSelectedSize = 0;

    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> deletedFiles) {

    }

    /**
     * Undoes enterSelectMode: it clears the selection map and every row's flag, then restores the
     * normal toolbar and hides the bottom menu.
     */
    private void exitSelectMode() {
        pageState = ManagerViewPageState.Normal;
        audioAdapter.setSelectPattern(false);
        resetSelection();
        normalGroup.setVisibility(View.VISIBLE);
        selectGroup.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
    }

    /**
     * The bottom menu appears only when something is selected and the list is non-empty; if the
     * last row is visible at that moment, the list is scrolled to that row.
     */
    private void refreshSelectionUi() {
        if (selectedIds.size() != 0 && audioList.size() > 0) {
            bottomMenu.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        } else {
            bottomMenu.setVisibility(View.GONE);
        }
        // Rename needs exactly one selected row, which is why rename() can take the first map
        // entry.
        bottomMenu.setRenameEnable(selectedIds.size() == 1);
        selectedCountText.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf(selectedIds.size())));
        // The select-all tag is true only when every row is selected: with 3 rows and 3 selected
        // it becomes true and the label reads deselect all; with 2 of 3 it is false.
        if (audioList != null && selectedIds.size() == audioList.size() && audioList.size() > 0) {
            selectAllText.setTag(true);
        } else {
            selectAllText.setTag(false);
        }
        selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Leaves selectedIds as it is, so a row toggled just before by selectItemAndEnter stays
     * selected.
     */
    private void enterSelectMode() {
        pageState = ManagerViewPageState.Select;
        audioAdapter.setSelectPattern(true);
        normalGroup.setVisibility(View.GONE);
        selectGroup.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);
        selectButton.setVisibility(View.INVISIBLE);
    }

    /**
     * urlById is cleared along with the list so ids from an earlier load do not survive a reload.
     */
    private void clearAudioList() {
        audioList.clear();
        urlById.clear();
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * DeleteAsync receives the selection map; delete(position) is called with a map key and issues
     * one request per row, and complete() then removes the rows and reloads.
     */
    private void deleteSelected() {
        new DeleteAsync(this, selectedIds) {

            @Override
            public void complete() {
                // Rows leave the list here, on the main thread, after the files are gone.
                for (String id : selectedIds.values()) {
                    // Rows are removed by id, not by position, because each removal shifts later
                    // rows: with positions 1 and 3 selected, removing 1 first would move the old
                    // row 3 to position 2.
                    removeById(id);
                }
                // afterDeleteRefresh clears the selection, so refreshSelectionUi then shows a
                // count of 0 and hides the menu.
                afterDeleteRefresh();
                refreshSelectionUi();
                deleted = true;
            }

            @Override
            public void delete(int position) {
                // The argument is a key of selectedIds; a row already gone from the list makes
                // findById return null and nothing is sent.
                String id = selectedIds.get(position);
                AudioViewData data = findById(id);
                if (data == null) {
                    return;
                }
                DeleteRequest deleteRequest = new DeleteRequest();
                deleteRequest.setId(data.getId());
                deleteRequest.setUrl(data.getUrl());
                presenter.delete(deleteRequest);

            }

            @Override
            public void deleteConfirm() {
                int size = selectedIds.size();
                int size1 = audioList.size();
            }
        }.ensureDelete();
    }

    /**
     * Copies the loaded fields only; selection and play state keep their defaults.
     */
    private AudioViewData toViewData(AudioBean audio) {
        AudioViewData data = new AudioViewData();
        data.setName(audio.getName());
        data.setThumbnailUrl(audio.getThumbnailUrl());
        data.setSize(audio.getSize());
        data.setCreateTime(audio.getCreateTime());
        data.setUrl(audio.getUrl());
        data.setId(audio.getId());
        data.setArtist(audio.getArtist());
        data.setDuration(audio.getDuration());
        return data;
    }

    /**
     * Linear scan returning the first row whose path matches, or null for an empty path or no
     * match.
     */
    private AudioViewData findByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        AudioViewData data = null;
        for (int i = 0; i < audioList.size(); i++) {
            if (url.equals(audioList.get(i).getUrl())) {
                data = audioList.get(i);
                break;
            }
        }
        return data;
    }

    /**
     * Turns the selection into file paths through urlById, clearing each row's mark and adding its
     * size to totalSelectedSize, then empties the selection; it returns null when nothing is
     * selected.
     */
    @Nullable
    private List<String> collectSelectedUrls() {
        if (selectedIds == null || selectedIds.size() == 0) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (Integer position : selectedIds.keySet()) {
            String id = selectedIds.get(position);
            ids.add(urlById.get(id));
            audioList.get(position).setSelect(false);
            totalSelectedSize += audioList.get(position).getSize();
            audioAdapter.notifyItemChanged(position);
        }
        selectedIds.clear();
        refreshSelectionUi();
        return ids;
    }

    private void createSortPopup() {
        // The popup gets the current sort settings, the list and the adapter; onDataLoaded later
        // passes it each newly loaded list through updateData.
        sortPopup = new BubbleWithArrowPopup(this, sortAscending, sortKind, audioList, audioAdapter, null);
    }

    /**
     * A null result from the manager is ignored, leaving the list as loadAudio cleared it.
     */
    private void applyLoadedAudio(List list) {
        if (list != null) {
            onDataLoaded(list);
        }
    }

    /**
     * SwipeRefreshLayout shows its spinner as soon as the user pulls, so an ignored pull must
     * switch it off again.
     */
    private void onRefreshRequested() {
        if (refreshing || ManagerViewPageState.Select == pageState) {
            refreshLayout.setRefreshing(false);
            return;
        }
        setRefreshing(true);
        loadAudio(true);
    }

    private void onSelectClick(View view) {
        // The count is refreshed before the select group becomes visible, so it shows the current
        // selection size.
        selectedCountText.setText(StringUtil.format(getString(R.string.items_selected), String.valueOf(selectedIds.size())));
        enterSelectMode();
    }

    private void showSortPopup(View view) {
        // Offsets are given in dp and converted to pixels for the current screen.
        sortPopup.showAsDropDown(sortButton, DisplayUtil.dpToPx(22.0F), DisplayUtil.dpToPx(118.0F));
    }

    private Boolean onItemSelectEvent(SelectViewEvent event) {
        return selectItemAndEnter(event);
    }

    /**
     * startTracking pairs with the stopTracking at the end of onDataLoaded. The list is cleared
     * before the fetch so a reload does not duplicate rows. refresh is false on first open and
     * true for a pull or after a delete.
     */
    private void loadAudio(boolean refresh) {
        super.startTracking();
        clearAudioList();
        ShareAudioMusicManager.getInstance().detailAudioList(refresh, category, categoryName, list -> applyLoadedAudio(list));
    }

    /**
     * Rejects positions outside the list: with 5 rows, 5 and -1 are ignored. It also stops with a
     * toast when the file no longer exists on disk, then gives the controller the list and opens
     * the player at that position.
     */
    private void playAudio(int position) {
        if (position < 0 || position > audioList.size() - 1) {
            return;
        }
        AudioViewData data = audioList.get(position);
        if (data == null) {
            return;
        }
        if (!new File(data.getUrl()).exists()) {
            ToastUIView.makeText(this, getResources().getString(R.string.file_not_o_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        playerManager.setPlayList(audioList);

        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setClass(this, PlayAudioActivity.class);
        startActivity(intent);
    }

    /**
     * Long-press path from the adapter: it selects the pressed row and switches to select mode.
     */
    private Boolean selectItemAndEnter(SelectViewEvent event) {
        toggleSelected(event.position);
        enterSelectMode();
        return true;
    }

    /**
     * Runs on the delete worker thread, so it only reads the list.
     */
    private AudioViewData findById(String id) {
        for (AudioViewData data : audioList) {
            if (id != null && id.equals(data.getId())) {
                return data;
            }
        }
        return null;
    }

    /**
     * Removes the first row whose id matches and returns it, or null; the adapter is not told
     * here, so the caller must refresh it.
     */
    private AudioViewData removeById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        AudioViewData data = null;
        for (int i = 0; i < audioList.size(); i++) {
            if (id.equals(audioList.get(i).getId())) {
                data = audioList.remove(i);
                break;
            }
        }
        return data;
    }

    /**
     * Keeps the guard flag and the spinner in step.
     */
    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Flips based on the tag, so the tag must already be a Boolean; the click listener sets it to
     * false when null. The map is rebuilt from scratch: with 4 rows and the tag false, every row
     * is marked and the map becomes positions 0 to 3, and refreshSelectionUi then sets the tag to
     * true.
     */
    private void toggleSelectAll() {
        if (audioList == null) {
            return;
        }
        selectedIds.clear();
        boolean select = !(Boolean) (selectAllText.getTag());
        for (int position = 0; position < audioList.size(); position++) {
            AudioViewData data = audioList.get(position);
            data.setSelect(select);
            if (select) {
                selectedIds.put(position, data.getId());
            }
        }
        audioAdapter.notifyItemRangeChanged(0, audioList.size());
        refreshSelectionUi();
    }

    /**
     * Keeps the row flag and the map entry in step, so a second tap on the same row removes it.
     */
    private void toggleSelected(int position) {
        AudioViewData data = audioList.get(position);
        boolean selected = data.isSelect();
        if (selected) {
            selectedIds.remove(position);
        } else {
            selectedIds.put(position, data.getId());
        }
        data.setSelect(!selected);
        audioAdapter.notifyItemChanged(position);
        refreshSelectionUi();
    }

    /**
     * Must run before initView: the title switch reads category, and setupRecyclerView needs
     * presenter and audioList.
     */
    @SuppressLint("UseSparseArrays")
    private void initData() {
        presenter = new ThumbnailPresenter<>(this);
        presenter.setCallback(this);
        presenter.setLoader(new ImageRequestOptions());
        selectedIds = new HashMap<>();
        urlById = new HashMap<>();
        audioList = new ArrayList<>();
        playerManager = new AudioPlaybackController();
        playerManager.setPlayList(audioList);
        sortKind = SortKind.name;
        sortAscending = true;
        Intent intent = getIntent();
        // Intent extras: "category" picks the audio set and the title, and "name" is the display
        // name passed to the loader.
        category = intent.getStringExtra("category");
        categoryName = intent.getStringExtra("name");
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout = findViewById(R.id.refreshlayout);
        emptyText = findViewById(R.id.emptytext);
        selectButton = findViewById(R.id.select_button);
        backButton = findViewById(R.id.back_button);
        normalGroup = findViewById(R.id.normalgroup);
        selectedCountText = findViewById(R.id.selected_count);
        selectedCountText.setText(StringUtil.format(getString(R.string.items_selected), "0"));
        selectAllText = findViewById(R.id.select_all);
        cancelText = findViewById(R.id.cancel);
        selectGroup = findViewById(R.id.selectgroup);
        sortButton = findViewById(R.id.sort_button);
        bottomMenu = findViewById(R.id.bottomMenu);
        bottomMenu.setMoveFileEnable(false);
        titleText = findViewById(R.id.title);
        // The name is the default title; the switch replaces it for recordings, ringtones and
        // songs, and any other category keeps the name.
        titleText.setText(categoryName);
        switch (category) {
            case "sound_recording":
                titleText.setText(R.string.local_audio_recordings);
                break;
            case "audio_album":
            case "singer":
                titleText.setText(categoryName);
                break;
            case "ring":
                titleText.setText(R.string.local_audio_ringtones);
                break;
            case "song":
                titleText.setText(R.string.local_audio_songs);
                break;
        }
        playIcon = findViewById(R.id.playicon);
        playIcon.setVisibility(View.GONE);
        setupRecyclerView();
        setListener();
    }

    /**
     * Clears both the map and every row's flag, and puts the select-all tag and label back to
     * select all.
     */
    private void resetSelection() {
        selectedIds.clear();
        selectAllText.setTag(false);
        selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
        for (AudioViewData bean : audioList) {
            bean.setSelect(false);
        }
    }

    /**
     * One column, so the grid acts as a plain list.
     */
    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        audioAdapter = new AudioRecylerviewAdapter(this, audioList, presenter, event -> onItemSelectEvent(event));
        recyclerView.setAdapter(audioAdapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Disabling change animations makes partial updates such as play-state or selection
        // changes redraw in place.
        animator.setSupportsChangeAnimations(false);
    }

    /**
     * Finds the row with the same id, replaces it and redraws it, then points that id's urlById
     * entry at the new path.
     */
    private void replaceAudio(AudioViewData newData) {
        for (int i = 0; i < audioList.size(); i++) {
            if ((newData.getId() != null || audioList.get(i).getId() != null) && audioList.get(i).getId().equals(newData.getId())) {
                audioList.set(i, newData);
                audioAdapter.notifyItemChanged(i);
                break;
            }
        }
        for (String id : urlById.keySet()) {
            if (newData.getId() != null && newData.getId().equals(id)) {
                urlById.put(id, newData.getUrl());
                break;
            }
        }
    }

    /**
     * An empty list forces the page out of select mode and hides select and sort; a non-empty list
     * shows them again unless the user is selecting.
     */
    private void updateEmptyState() {
        if (audioList == null || audioList.size() == 0) {
            exitSelectMode();
            emptyText.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.INVISIBLE);
            sortButton.setVisibility(View.INVISIBLE);
        } else {
            emptyText.setVisibility(View.INVISIBLE);
            if (pageState != ManagerViewPageState.Select) {
                selectButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Matches rows by file path: the matching row copies the playing track's state and every other
     * row is set to 0. Each row is redrawn with the "partSongUpdate" payload so the adapter can
     * update only the play state.
     */
    private void updatePlayingState() {
        if (playingAudio == null) {
            playingAudio = playerManager.getCurrentAudio();
        }
        if (audioList == null || playingAudio == null) {
            return;
        }
        for (int i = 0; i < audioList.size(); i++) {
            if (playingAudio.getUrl() != null && audioList.get(i).getUrl() != null && playingAudio.getUrl().equals(audioList.get(i).getUrl())) {
                playingIndex = i;
                audioList.get(i).setPlayState(playingAudio.getPlayState());
            } else {
                audioList.get(i).setPlayState(0);
            }
            audioAdapter.notifyItemChanged(i, "partSongUpdate");
        }
    }

    private void afterDeleteRefresh() {
        // finish() only schedules closing, so the rest of the method still runs on an empty list.
        if (audioList.isEmpty()) {
            finish();
        }

        // Stop playback unless the playing track is still in the list
        boolean needsStopPlaying = true;
        // If the player is idle, the flag stays true and it is stopped and reset anyway.
        if (audioList != null && audioList.size() > 0) {
            if (playerManager.isPlaying()) {
                AudioViewData playingAudio = playerManager.getCurrentAudio();
                if (playingAudio != null) {
                    for (AudioViewData audio : audioList) {
                        if (audio != null && audio.getUrl() != null && audio.getUrl().equals(playingAudio.getUrl())) {
                            needsStopPlaying = false;
                            break;
                        }
                    }
                }
            }
        }
        if (needsStopPlaying) {
            playerManager.stop();
            playerManager.reset();
            needsPlaylistReload = true;
        }

        // The old position keys no longer match rows after the removals, so the selection is
        // dropped entirely.
        selectedIds.clear();
        selectAllText.setTag(false);
        selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
        selectedCountText.setText(StringUtil.format(getString(R.string.items_selected), "0"));
        audioAdapter.notifyDataSetChanged();
        // The playlist is reset from the remaining rows before the reload empties the list.
        if (needsPlaylistReload && audioList.size() > 0) {
            playerManager.setPlayList(audioList);
            needsPlaylistReload = false;
            playerManager.setCurrentIndex(0);
        }
        loadAudio(true);
    }

    private void setListener() {
        bottomMenu.setCallBack(new BottomSelectedMenuGridView.CallBack() {

            @Override
            public void share() {
                // URIs are collected before collectSelectedUrls, because that call empties
                // selectedIds.
                ArrayList files = new ArrayList();
                for (int i : selectedIds.keySet()) {
                    AudioViewData audioViewData = audioList.get(i);
                    files.add(toMediaUri(audioViewData.getUrl()));
                }
                collectSelectedUrls();
                shareUris(files);
            }

            @Override
            public void cancel() {
                exitSelectMode();
            }

            @Override
            public void createFlyShare() {
                shareSelected();
            }

            @Override
            public void moveFile() {
                // Move is disabled on this menu in initView.
                CallBackBinder.bindMoveFile(this);
            }

            @Override
            public void delete() {
                deleteSelected();
            }

            @Override
            public void playTV() {
                // Takes only the first key in HashMap iteration order, clears that row's mark and
                // drops it from the selection.
                int position = -1;
                AudioViewData audio = null;
                for (Integer i : selectedIds.keySet()) {
                    position = i;
                    String id = selectedIds.get(i);
                    String url = urlById.get(id);
                    audio = findByUrl(url);
                    audio.setSelect(false);
                    audioAdapter.notifyItemChanged(position, "partSongUpdate");
                    break;
                }
                selectedIds.remove(position);
                if (audio == null) {
                    return;
                }
                FileMetaData data = new FileMetaData();
                data.setFileName(audio.getName());
                data.setFileId(audio.getId());
                data.setUrl(audio.getUrl());
            }

            @Override
            public void rename() {
                // Rename is enabled only with one selection, so the first entry is the selected
                // row.
                AudioViewData data = null;
                for (Integer position : selectedIds.keySet()) {
                    String id = selectedIds.get(position);
                    String url = urlById.get(id);
                    data = findByUrl(url);
                    break;
                }
                // Paths under /data/ are refused with a snackbar before the rename dialog opens.
                if (data.getUrl().startsWith("/data/")) {
                    Snackbar.make(bottomMenu, R.string.cannot_rename_system_file, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                new RenameFile<AudioViewData>(bottomMenu, selectedIds.size(), data, (file, name, newUrl, oldUrl) -> {
                    // An unchanged path does nothing. Otherwise the row gets its new name and
                    // path, the list and urlById are updated, both paths are passed to
                    // FileUtils.syncToDevice, and select mode ends.
                    if (!oldUrl.equals(newUrl)) {
                        AudioViewData data1 = findByUrl(oldUrl);
                        data1.setName(name);
                        data1.setUrl(newUrl);
                        replaceAudio(data1);
                        FileUtils.syncToDevice(oldUrl);
                        FileUtils.syncToDevice(newUrl);
                        exitSelectMode();
                    }
                }).start();
            }
        });
        // Pull-to-refresh goes through the select-mode and busy checks in onRefreshRequested.
        refreshLayout.setOnRefreshListener(() -> onRefreshRequested());
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are dropped before either branch.
                if (position < 0) {
                    return;
                }
                if (pageState == ManagerViewPageState.Select) {
                    toggleSelected(position);
                } else {
                    playAudio(position);
                }
            }
        }));
        cancelText.setOnClickListener(view -> exitSelectMode());
        selectAllText.setOnClickListener(view -> {
            // The first click can find no tag yet, so it is set to false before toggleSelectAll
            // casts it.
            if (selectAllText.getTag() == null) {
                selectAllText.setTag(false);
            }
            toggleSelectAll();
            // toggleSelectAll has already set the tag through refreshSelectionUi; the label is
            // derived from it again here.
            selectAllText.setText((Boolean) selectAllText.getTag() ? R.string.deselect_all : R.string.select_all);
            if ((Boolean) selectAllText.getTag()) {
            } else {
            }
        });
        backButton.setOnClickListener(view -> finish());
        selectButton.setOnClickListener(view -> {
            onSelectClick(view);
        });
        sortButton.setOnClickListener(view -> {
            showSortPopup(view);
        });

    }

    /**
     * Returns early when nothing is selected or when checkShareLimit returns true for the
     * selection count.
     */
    protected void shareSelected() {
        if (selectedIds == null || selectedIds.size() == 0) {
            return;
        }
        if (checkShareLimit(selectedIds.size())) return;
        List<FileMetaData> data = new ArrayList<>();
        for (int position : selectedIds.keySet()) {
            AudioViewData audioViewData = audioList.get(position);
            FileMetaData metaData = new FileMetaData();
            metaData.setFileName(audioViewData.getName());
            metaData.setThumbnailUrl(audioViewData.getThumbnailUrl());
            metaData.setSize(audioViewData.getSize());
            metaData.setCreateTime(audioViewData.getCreateTime());

            String url = UrlUtils.encodeUrl(audioViewData.getUrl());
            // The download URL is the encoded file path with "?category=download" appended, so an
            // encoded path X becomes X?category=download.
            metaData.setDownloadUrl(url + "?category" + "=" + "download");
            data.add(metaData);
        }
    }


    @Override
    public void delete() {
    }

    /**
     * Rows whose size is 0 are skipped: beans of sizes 0, 10 and 20 give two rows. The current
     * sort is applied before the adapter redraws.
     */
    @Override
    public void onDataLoaded(List<AudioBean> loaded) {
        if (loaded != null) {
            for (AudioBean bean : loaded) {
                if (bean.getSize() == 0) {
                    continue;
                }
                urlById.put(bean.getId(), bean.getUrl());
                AudioViewData viewData = toViewData(bean);
                audioList.add(viewData);
            }
            int childCount = recyclerView.getChildCount();
            // The caller's list is the shared audio cache, so it is left as it is.
            FileSorter fileSorter = new FileSorter();
            fileSorter.sort(sortKind, audioList, sortAscending);
            sortPopup.updateData(audioList);
            audioAdapter.notifyDataSetChanged();
        }
        // These steps run even when loaded is null, so the spinner, empty state and tracking are
        // always closed.
        setRefreshing(false);
        updateEmptyState();
        super.stopTracking();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initData();
        initView();
        createSortPopup();
        loadAudio(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
        presenter = null;
        if (deleted) {
            // Sent only when at least one delete batch completed while this screen was open.
            EventBusSendMsg.post(new DeleteAudio());
        }
    }

    /**
     * Delivered on the main thread, so it can update rows directly; the reported track replaces
     * playingAudio before the rows are re-marked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayEventMessage event) {
        AudioViewData message = event.getAudioViewData();
        if (message != null) {
            playingAudio = message;
            updatePlayingState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in select mode only leaves select mode; in normal mode it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && pageState == ManagerViewPageState.Select) {
            exitSelectMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the row found by updatePlayingState, with a bounds check because the list may
        // have shrunk since.
        if (playingAudio != null && audioList != null && playingIndex < audioList.size()) {
            audioAdapter.notifyItemChanged(playingIndex, "partSongUpdate");
        }
    }
}
