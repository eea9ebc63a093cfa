/*
 * Binds a list of AudioViewData entries into item_tran_audio rows showing a name, formatted size,
 * formatted date and check box state. Each row's thumbnail is requested asynchronously through the
 * ThumbnailPresenter. The image view is tagged with the row position before the request, so a
 * result arriving after the holder was recycled for another row is dropped. setSelectMode moves a
 * guideline to open or close the check box column and rebinds every row. When the RecyclerView
 * uses a GridLayoutManager, every item takes a single span.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.explore.ThumbnailPresenter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.util.List;

import app.util2.DateUtils;
import app.util2.FileSizeFormatter;
import app.util2.UrlUtils;

public class TransferAudioRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference as passed in; the caller's list is what getItemCount and binding read, so
     * changes to it need a notify call to show.
     */
    private List<AudioViewData> items;
    /**
     * Asked for each row's thumbnail; it answers through a callback with a bitmap or null.
     */
    private ThumbnailPresenter callback;
    private boolean selectMode=false;
    public TransferAudioRecylerviewAdapter(Context context, List<AudioViewData> items, ThumbnailPresenter callback){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.items=items;
        this.callback=callback;
    }

    public void setSelectMode(boolean select){
        this.selectMode=select;
        // Rebinds the whole range so every visible row re-runs bindItem and moves its guideline;
        // on an empty list the range has zero length and nothing rebinds.
        notifyItemRangeChanged(0,items.size());

    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AudioViewHolder.
        bindItem((AudioViewHolder)holder,position);
    }
    private void bindItem(AudioViewHolder holder, int position) {
        AudioViewData data=items.get(position);
        // A null or empty name falls back to the last segment of the item's URL.
        if(null!=data.getName()&&!data.getName().isEmpty()){
            holder.nameView.setText(data.getName());
        }else{
            String name=UrlUtils.getLastSegment(data.getUrl());
            holder.nameView.setText(name);
        }
        // Set on every bind, because a recycled holder still shows the previous row's check state.
        holder.checkBox.setChecked(data.isSelect());
        String size=FileSizeFormatter.formatFileSize(data.getSize());
        holder.sizeView.setText(size);
        // createTime is multiplied by 1000 to turn seconds into milliseconds, for example 1000
        // becomes 1,000,000. The long literal keeps the product in long arithmetic so large values
        // don't wrap.
        String time= DateUtils.formatDisplayDate(data.getCreateTime()*1000L);
        holder.timeView.setText(time);
        // At 8.5% of the row width the guideline leaves room for the check box, and at 0 the
        // column collapses. Both branches are needed because holders are reused across mode
        // changes.
        if(selectMode){
            holder.guideline.setGuidelinePercent(0.085f);
        }
        else{
            holder.guideline.setGuidelinePercent(0.0f);
        }
        // Must be set before loadBitmap, since applyThumbnail compares against this tag when the
        // result arrives.
        holder.thumbnail.setTag(position);
        // Requests a 120 x 120 thumbnail. The lambda captures this bind's position and holder for
        // the later comparison.
        callback.loadBitmap(items.get(position).getThumbnailUrl(), 120, 120, (bitmap -> {
            applyThumbnail(position,holder,bitmap);
        }));
    }

    // Ignores results for holders that have since been rebound to another position.
    private static void applyThumbnail(int position,AudioViewHolder holder,Object bitmap){
        // For example, if the holder was bound to row 2, then rebound to row 5 before row 2's
        // bitmap arrived, the tag reads 5 and the late result is ignored.
        if (position == (int) holder.thumbnail.getTag()) {
            if (bitmap == null) {
                // No bitmap means the generic audio placeholder is shown.
                holder.thumbnail.setImageResource(R.drawable.thumb_audio);
            } else {
                holder.thumbnail.setImageBitmap((Bitmap) bitmap);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view =inflater.inflate(R.layout.item_tran_audio,parent,false);
        return new AudioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AudioViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        public TextView nameView,sizeView,timeView;
        public Guideline guideline;
        public CustomCheckBox checkBox;
        public AudioViewHolder(View itemView) {
            super(itemView);
            thumbnail=itemView.findViewById(R.id.img_feidb);
            nameView=itemView.findViewById(R.id.audio_name);
            sizeView=itemView.findViewById(R.id.txt_size);
            timeView=itemView.findViewById(R.id.txt_time);
            guideline=itemView.findViewById(R.id.guideline_audio);
            checkBox=itemView.findViewById(R.id.f_select);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a grid is adjusted, giving each position one span; other layout managers are left
        // as they are.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager=(GridLayoutManager)layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
    }


}
