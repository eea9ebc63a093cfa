/*
 * Abstract adapter for an audio play list. Each row shows a title and a play button, plus a marker
 * icon and blue title when the item's play state is 4 or 5. Subclasses supply onPlay and onRemove:
 * the play button calls onPlay with the data item, and a tap on the title calls onRemove with the
 * row position. Titles fall back to the last segment of the item's URL when no name is set. The
 * item list is held by reference.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.zenrivio.anydroid.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.util.List;

import app.util2.UrlUtils;

public abstract class AudioPlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private List<AudioViewData> items;

    public AudioPlayListAdapter(Context context, List<AudioViewData> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Gets the adapter position at tap time. This adapter does not remove anything from its own
     * list.
     */
    public abstract void onRemove(int position);
    /**
     * Gets the item looked up in the list at tap time.
     */
    public abstract void onPlay(AudioViewData data);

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
            // Each item takes one grid cell.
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
        AudioPlayListViewHolder viewHolder = (AudioPlayListViewHolder) holder;
        bindItem(viewHolder, position);
    }

    private void bindItem(AudioPlayListViewHolder viewHolder, int position) {
        AudioViewData data = items.get(position);
        // A null or empty name falls back to the URL's last segment, so the row still gets a
        // title.
        if (data.getName() == null || data.getName().isEmpty()) {
            String name = UrlUtils.getLastSegment(data.getUrl());
            viewHolder.titleView.setText(name);
        } else
            viewHolder.titleView.setText(data.getName());

        //播放图标
        int playState = data.getPlayState();
        // States 4 and 5 show the marker and the blue title. Every other state hides the marker
        // with GONE, so it takes no space, and resets the title to dark gray. Both branches set
        // the color because a recycled holder may still carry the previous row's look.
        if (playState == 4
                || playState == 5) {
            viewHolder.playingIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(Color.parseColor("#1B93F0"));
        } else {
            viewHolder.playingIcon.setVisibility(View.GONE);
            viewHolder.titleView.setTextColor(Color.parseColor("#333333"));
        }

        // Called on every bind, replacing the holder's previous listeners.
        bindClickListeners(viewHolder, position);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners(AudioPlayListViewHolder viewHolder, int position) {
        // Listeners read the holder's current adapter position at tap time. Taps on the title
        // go to onRemove; the play button goes to onPlay.
        viewHolder.playButton.setOnClickListener(v -> {
            int current = viewHolder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) onPlayClicked(current, v);
        });
        viewHolder.titleView.setOnClickListener(v -> {
            int current = viewHolder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) onRemoveClicked(current, v);
        });
    }

    private void onPlayClicked(int position, View view) {
        // The position came from getAdapterPosition, so it indexes the current list even after
        // earlier rows moved.
        onPlay(items.get(position));
    }

    private void onRemoveClicked(int position, View view) {
        onRemove(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new AudioPlayListViewHolder(inflater.inflate(R.layout.audio_play_list_item_view, parent, false));
    }

    class AudioPlayListViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView playButton;
        public ImageView playingIcon;

        public AudioPlayListViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            playButton = itemView.findViewById(R.id.play_button);
            playingIcon = itemView.findViewById(R.id.playing_icon);
        }
    }
}
