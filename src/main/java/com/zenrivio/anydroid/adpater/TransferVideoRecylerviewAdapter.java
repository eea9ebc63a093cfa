/*
 * Shows videos as RecyclerView rows with a name, a formatted size, a duration, a selection
 * checkbox and a thumbnail. The thumbnail is fetched asynchronously through ThumbnailPresenter.
 * Because a row may be recycled before the bitmap arrives, each bind records the URL in the holder
 * and the position in the image view's tag, and the result is applied only when both still match.
 * setSelectMode rebinds every row to move the left guideline. The three-argument onBindViewHolder
 * handles the "updateCheckBox" payload by refreshing only the checkbox rather than the whole row.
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
import app.util2.DateUtils;
import app.util2.FileSizeFormatter;
import app.util2.UrlUtils;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TransferVideoRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    class VideoViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        public TextView nameText;
        public TextView sizeText;
        public TextView durationText;
        public CustomCheckBox checkBox;
        public Guideline guideline;
        /**
         * Holds the URL of the holder's latest bind; a thumbnail callback compares its own URL
         * against this to detect that the row has since been rebound.
         */
        public String thumbnailUrl;

        public VideoViewHolder(@NonNull View itemView){
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_item_tasklist_copying_thumb);
            nameText = itemView.findViewById(R.id.tv_item_tasklist_copying_from_device_name);
            sizeText = itemView.findViewById(R.id.tv_item_tasklist_copying_to_device_name);
            durationText = itemView.findViewById(R.id.tv_item_tasklist_copying_device_model_name);
            checkBox = itemView.findViewById(R.id.cb_file);
            guideline = itemView.findViewById(R.id.gl_left_border);

        }
    }

    private final LayoutInflater inflater;
    /**
     * Read on each bind to pick the guideline offset, and changed only through setSelectMode.
     */
    private boolean selectMode = false;
    private List<VideoViewData> videos;
    private Context context;
    private Map<Integer, PhotoViewData> selectedItems = new HashMap<>();
    private ThumbnailPresenter imageLoader;

    public TransferVideoRecylerviewAdapter(Context context, List<VideoViewData> videos, ThumbnailPresenter thumbnailLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
        this.imageLoader = thumbnailLoader;
    }

    private void bindVideoItem(final VideoViewHolder holder, final int position) {
        VideoViewData photo = this.videos.get(position);

        // A null or empty name falls back to the last segment of the video URL, as UrlUtils
        // extracts it.
        if(photo.getName() == null || photo.getName().isEmpty()){
            String fileName = UrlUtils.getLastSegment(photo.getUrl());
            holder.nameText.setText(fileName);
        }else{
            holder.nameText.setText(photo.getName());
        }

        holder.checkBox.setChecked(photo.isSelect());
        holder.sizeText.setText(FileSizeFormatter.formatFileSize(photo.getSize()));
        holder.durationText.setText(DateUtils.formatDuration(photo.getDuration()));

        // In select mode the left guideline moves to 8.5% of the row width; otherwise it stays at
        // the edge.
        if(selectMode){
            holder.guideline.setGuidelinePercent(0.085f);
        }else{
            holder.guideline.setGuidelinePercent(0.0f);
        }
        // The tag records which position this view currently shows, and loadThumbnail checks it
        // before applying a bitmap.
        holder.thumbnail.setTag(position);

        // The placeholder is set first, so the row does not keep an earlier video's frame while
        // the new bitmap loads.
        holder.thumbnail.setImageResource(R.drawable.img_20180610);
        String url = this.videos.get(position).getUrl();
        holder.thumbnailUrl = url;

        // The callback can run after the holder has been recycled. For example, if it was bound to
        // position 3 with URL A and then rebound to position 10 with URL B, thumbnailUrl is now B,
        // so A's bitmap is dropped.
        imageLoader.loadBitmap(url,120, 120, bitmap -> {
            if (Objects.equals(url, holder.thumbnailUrl)) {
                loadThumbnail(position, holder, bitmap);
            }
        });
    }
    public void setSelectMode(boolean select){
        this.selectMode = select;
        // Every row is rebound, because the guideline offset is applied only inside bindVideoItem.
        notifyDataSetChanged();
    }

    // Ignores results for views that were recycled to another position meanwhile.
    private static void loadThumbnail(int position, VideoViewHolder holder, Object bitmap) {
        // The tag was set to an Integer in bindVideoItem, so the cast is valid; a null bitmap puts
        // the placeholder back.
        if (position == (Integer) holder.thumbnail.getTag()) {
            if(bitmap == null){
                holder.thumbnail.setImageResource(R.drawable.img_20180610);
            }else{
                holder.thumbnail.setImageBitmap((Bitmap) bitmap);
            }

        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads){

        // Without payloads, RecyclerView's base implementation forwards to the two-argument
        // overload, which performs a full bind.
        if(payloads.isEmpty() || payloads.size() == 0){
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        boolean isSelected = this.videos.get(position).isSelect();

        for (Object payload : payloads) {
            // Only the "updateCheckBox" payload is acted on; any other payload, including null, is
            // skipped, so it triggers no full rebind.
            if (!String.valueOf(payload).equals("updateCheckBox"))
                continue;

            VideoViewHolder videoViewHolder;
            videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.checkBox.setChecked(isSelected);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position){
        VideoViewHolder videoViewHolder;
        videoViewHolder = (VideoViewHolder) holder;
        bindVideoItem(videoViewHolder, position);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the item_photo layout, and attachToRoot is false because RecyclerView attaches
        // the view itself.
        return new TransferVideoRecylerviewAdapter.VideoViewHolder(inflater.inflate(R.layout.item_photo, parent, false));
    }
}
