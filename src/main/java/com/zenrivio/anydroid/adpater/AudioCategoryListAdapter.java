/*
 * Binds ExploreVM categories to rows with a resource icon, a title and a count label, using the
 * same row layout as the album list. Each bind reads the category at its position from the list
 * held by reference. No other state is kept across binds.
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
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import java.util.List;

import app.util2.StringUtil;

public class AudioCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<ExploreVM> categories;

    public AudioCategoryListAdapter(Context context, List<ExploreVM> categories){
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount(){
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        AudioCategoryViewHolder viewHolder = (AudioCategoryViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return new AudioCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.audio_category_item_view, parent, false));
    }

    private void bindItem(AudioCategoryViewHolder holder, int position){
        ExploreVM category = categories.get(position);
        holder.titleView.setText(category.getTitle());
        // getIconId is used as a drawable resource id and set directly.
        holder.icon.setImageResource(category.getIconId());
        // Zero shows "--". Exactly 1 uses the singular item_count string, and any other value uses
        // item_count_with_s, each formatted with the count as text. Example: 7 gives
        // item_count_with_s with "7".
        if(category.getCount() == 0){
            holder.countView.setText("--");
        }else{
            long count = category.getCount();
            if(count == 1){
                holder.countView.setText(StringUtil.format(context.getString(R.string.item_count), String.valueOf(category.getCount())));
            }else{
                holder.countView.setText(StringUtil.format(context.getString(R.string.item_count_with_s), String.valueOf(category.getCount())));
            }
        }
    }

    /**
     * Finds the three child views once, at creation, for reuse across binds.
     */
    class AudioCategoryViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView titleView;
        public TextView countView;

        public AudioCategoryViewHolder(@NonNull View itemView){
            super(itemView);
            icon = itemView.findViewById(R.id.explore_item_icon);
            titleView = itemView.findViewById(R.id.explore_item_title);
            countView = itemView.findViewById(R.id.explore_item_count);
        }
    }
}
