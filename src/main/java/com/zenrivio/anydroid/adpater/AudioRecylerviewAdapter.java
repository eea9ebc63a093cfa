/*
 * Shows audio files as rows with a thumbnail, title, "duration | size" line, display date and
 * selection check box. The title color comes from updatePlayState, which compares each row with
 * the current item of an AudioPlaybackController owned by this adapter and greys out files missing
 * from disk. A partial bind with the "partSongUpdate" payload reruns only that color logic,
 * leaving text and thumbnail untouched. Selection mode works like the app list: setSelectPattern
 * rebinds all rows, and outside that mode a long press sends a changeToSelectPattern event whose
 * Boolean result decides whether the press is consumed.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.explore.ThumbnailPresenter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.view.customcontrol.MusicPlayWaveView;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.SelectViewEventType;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.File;
import java.util.List;

import app.image.ThumbnailLoader;
import app.util2.DateUtils;
import app.util2.DisplayUtil;
import app.util2.FileSizeFormatter;
import app.util2.StringUtil;
import app.util2.UrlUtils;

import playback.AudioPlaybackController;

public class AudioRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private List<AudioViewData> items;
    /**
     * Created by this adapter. updatePlayState reads its current item on every full and partial
     * bind.
     */
    private AudioPlaybackController playerHolder = new AudioPlaybackController();
    private ThumbnailPresenter listener;
    /**
     * Thumbnails are requested as a 40 dp square. The size is converted to pixels once, when the
     * adapter is created.
     */
    private int iconSizePx = DisplayUtil.dpToPx(40.0F);
    private IFunction<SelectViewEvent, Boolean> selectListener;
    private boolean selectPattern = false;

    public AudioRecylerviewAdapter(Context context, List<AudioViewData> items, ThumbnailPresenter listener,
                                   IFunction<SelectViewEvent, Boolean> selectListener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.selectListener = selectListener;
    }

    /**
     * Rebinds every row so the guideline offset and long-click behaviour follow the new mode.
     */
    public void setSelectPattern(boolean selectPattern) {
        this.selectPattern = selectPattern;
        notifyItemRangeChanged(0, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Returns 1 for every position, so each item takes one grid cell.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudioRecyclerViewHolder viewHolder = (AudioRecyclerViewHolder) holder;
        bindItem(viewHolder, position);
        // The long-click listener holds this bind's position, so it is set again on every full
        // bind.
        setupLongClick(viewHolder, position);
    }

    private void bindItem(AudioRecyclerViewHolder viewHolder, int position) {
        AudioViewData data = items.get(position);
        // A null or empty name falls back to the URL's last segment.
        if (data.getName() == null || data.getName().isEmpty()) {
            String name = UrlUtils.getLastSegment(data.getUrl());
            viewHolder.titleView.setText(name);
        } else
            viewHolder.titleView.setText(data.getName());

        viewHolder.checkBox.setChecked(data.isSelect());

        updatePlayState(viewHolder, data);

        String formateDuration = DateUtils.formatDuration(data.getDuration());
        String formateSize = FileSizeFormatter.formatFileSize(data.getSize());

        // Joins the formatted duration and size with a padded bar, giving "<duration>  |  <size>".
        viewHolder.durationView.setText(StringUtil.format("%s  |  %s", formateDuration, formateSize));
        // The create time is multiplied by 1000L, which scales it by 1000 in long arithmetic
        // before it reaches the date formatter.
        viewHolder.timeView.setText(DateUtils.formatDisplayDate(data.getCreateTime() * 1000L));

        viewHolder.guideline.setGuidelinePercent(selectPattern ? 0.085f : 0f);
        // Tags the icon with the position it was bound for before the thumbnail request is made.
        viewHolder.icon.setTag(position);
        // The request carries the item's name and URL with the same pixel size for width and
        // height.
        ThumbnailLoader.getInstance().displayFileIcon(viewHolder.icon, data.getName(), data.getUrl(), iconSizePx, iconSizePx);
    }

    private void setupLongClick(AudioRecyclerViewHolder viewHolder, int position) {
        viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return AudioRecylerviewAdapter.this.onLongClick(position, v);
            }
        });
    }

    /**
     * Not consumed in selection mode. Otherwise the press is consumed when the listener handled
     * it.
     */
    private boolean onLongClick(int position, View view) {
        if (selectPattern)
            return false;

        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeToSelectPattern;
        event.position = position;
        return selectListener.apply(event);
    }

    private void updatePlayState(AudioRecyclerViewHolder viewHolder, AudioViewData data) {
        int playState = data.getPlayState();
        AudioViewData now = playerHolder.getCurrent();
        // These defaults apply when the controller has no current item. State -1 never equals 4,
        // so the row gets the normal gray.
        String nowPlayUrl = "";
        int nowState = -1;
        if (now != null) {
            nowPlayUrl = now.getUrl();
            nowState = now.getPlayState();
        }
        // Blue only when this row's URL matches the current item and that item's state is 4. A
        // matching URL in any other state gets the normal gray.
        if (nowPlayUrl.equals(data.getUrl()) && (nowState == 4)) {
            viewHolder.titleView.setTextColor(0xff1b93f0);
        } else {
            viewHolder.titleView.setTextColor(0xff555555);
        }

        // Checked last, so for a missing file the lighter gray overrides either color above.
        // Example: the current item in state 4 whose file was deleted shows 0xff979797.
        if (!new File(data.getUrl()).exists()) {
            viewHolder.titleView.setTextColor(0xff979797);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioRecyclerViewHolder(inflater.inflate(R.layout.audio_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which the base class forwards to the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            AudioViewData data = items.get(position);
            for (Object payload : payloads) {
                // String.valueOf turns each payload, null included, into text. Only
                // "partSongUpdate" reruns the title-color logic, and any other payload is skipped
                // without a full rebind.
                String type = String.valueOf(payload);
                if (!type.equals("partSongUpdate"))
                    continue;

                AudioRecyclerViewHolder viewHolder = (AudioRecyclerViewHolder) holder;
                updatePlayState(viewHolder, data);
            }
        }
    }

    /**
     * Finds all child views once, at creation.
     */
    class AudioRecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView durationView;
        public TextView timeView;
        public MusicPlayWaveView waveView;
        public CustomCheckBox checkBox;
        public Guideline guideline;
        public ConstraintLayout root;

        public AudioRecyclerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.audio_icon);
            titleView = itemView.findViewById(R.id.audio_name);
            durationView = itemView.findViewById(R.id.audio_duration);
            timeView = itemView.findViewById(R.id.audio_time);
            guideline = itemView.findViewById(R.id.guideline_audio);
            checkBox = itemView.findViewById(R.id.audio_check);
            waveView = itemView.findViewById(R.id.music_wave);
            root = itemView.findViewById(R.id.audio_item_root);
        }
    }
}
