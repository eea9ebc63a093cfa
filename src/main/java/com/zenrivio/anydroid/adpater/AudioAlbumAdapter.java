/*
 * Binds album and singer groupings to rows showing an icon, a title and an item count. The icon is
 * picked from the item's type string. The count label uses a singular or plural string resource,
 * and "--" stands in for zero. Each bind reads the entry at the given position from the list held
 * by reference.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.expore.audio.AudioCategoryData;

import java.util.List;

import app.util2.StringUtil;

public class AudioAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<AudioCategoryData> albums;
    /**
     * Set on each bind and read only within that same bind.
     */
    private String lastType;

    public AudioAlbumAdapter(Context context, List<AudioCategoryData> albums){
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getItemCount(){
        return albums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        AudioAlbumViewHolder viewHolder = (AudioAlbumViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return new AudioAlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.audio_category_item_view, parent, false));
    }

    private void bindItem(AudioAlbumViewHolder holder, int position){
        String title = albums.get(position).getTitle();
        holder.titleView.setText(title);
        lastType = albums.get(position).getType();
        // Only "audio_album" and "singer" set an icon. For any other type the icon view keeps
        // whatever image it already had.
        switch (lastType){
            case "audio_album":
                holder.icon.setImageResource(R.mipmap.ic_audio_album);
                break;
            case "singer":
                holder.icon.setImageResource(R.mipmap.ic_audio_singer);
                break;
        }
        long count = albums.get(position).getCount();
        // Zero shows "--". Exactly 1 uses item_count. Any other value, negatives included, uses
        // item_count_with_s. Example: 12 gives item_count_with_s formatted with "12".
        if(count == 0){
            holder.countView.setText("--");
        }else{
            String str = context.getString(R.string.item_count);
            if(count == 1){
                holder.countView.setText(StringUtil.format(str, String.valueOf(count)));
            }else{
                str = context.getString(R.string.item_count_with_s);
                holder.countView.setText(StringUtil.format(str, String.valueOf(count)));
            }
        }
    }

    /**
     * Finds the icon, title and count views once, at creation.
     */
    class AudioAlbumViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView titleView;
        public TextView countView;

        public AudioAlbumViewHolder(@NonNull View itemView){
            super(itemView);
            icon = itemView.findViewById(R.id.explore_item_icon);
            titleView = itemView.findViewById(R.id.explore_item_title);
            countView = itemView.findViewById(R.id.explore_item_count);
        }
    }
}
