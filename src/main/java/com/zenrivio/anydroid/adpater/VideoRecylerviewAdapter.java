/*
 * Binds VideoViewData items into horizontal video cells showing name, creation date, duration and
 * size, with a thumbnail that ThumbnailPresenter loads asynchronously. Select mode is one flag for
 * the whole adapter. setSelectMode flips it and notifies every row with the "updateSelectPart"
 * payload, and that rebind updates only each row's checkbox and guideline. A long press on a cell
 * outside select mode sends a changeToSelectPattern event with that position to selectListener.
 * Thumbnail callbacks compare the holder's tag with the bound position, so a recycled holder does
 * not show another row's image.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.explore.ThumbnailPresenter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.SelectViewEventType;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;

import app.util2.StringUtil;
import app.util2.DateUtils;
import app.util2.UrlUtils;
import app.util2.FileSizeFormatter;

public class VideoRecylerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener{
    private final LayoutInflater inflater;
    private List<VideoViewData> pics;
    private ThumbnailPresenter imageLoader;
    /**
     * Called on every long press and applied without a null check.
     */
    public IFunction<SelectViewEvent, Boolean> selectListener;
    private boolean selectMode = false;
    /**
     * Drops the result when the holder's tag no longer equals pos, meaning the holder now shows
     * another row. A null result shows the default video image.
     */
    private static void setThumbnail(int pos, VideoViewHolder holder, Object o) {
        if(pos != (int)holder.thumbnail.getTag()) return;
        if(o == null) {
            holder.thumbnail.setImageResource(R.drawable.defaultvideo);
        } else {
            holder.thumbnail.setImageBitmap((Bitmap)o);
        }
    }

    /**
     * Returns false in select mode, so the long press is not consumed. Otherwise it returns the
     * listener's answer: a handled press is consumed.
     */
    private boolean onSelectPatternRequested(int position, View v) {
        if(selectMode) return false;
        SelectViewEvent selectViewEvent = new SelectViewEvent();
        selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
        // The position lets the listener act on the pressed item.
        selectViewEvent.position = position;
        return selectListener.apply(selectViewEvent);
    }

    public VideoRecylerviewAdapter(Context c,
                                   List<VideoViewData> pictures, ThumbnailPresenter imageLoader, IFunction<SelectViewEvent, Boolean> selectListener){
        inflater = LayoutInflater.from(c);
        this.pics = pictures;
        this.imageLoader = imageLoader;
        this.selectListener = selectListener;
    }

    private void bindItem(VideoViewHolder holder, int pos) {
        VideoViewData  videoViewData = pics.get(pos);

        //文件标题名
        //目前没有名称则取url最后一部分
        if("".equals(videoViewData.getName()) || videoViewData.getName() == null) {
            String url = videoViewData.getUrl();
            String fileName = UrlUtils.getLastSegment(url);
            holder.nameText.setText(fileName);
        } else {
            holder.nameText.setText(videoViewData.getName());
        }
       
        //创建时间（秒级时间戳）
        holder.timeText.setText(DateUtils.formatDisplayDate(videoViewData.getCreateTime() * 1000L));

        //时长和文件大小
        holder.durationText.setText(StringUtil.format("%s  |  %s",
                DateUtils.formatDuration(videoViewData.getDuration()),
                FileSizeFormatter.formatFileSize(videoViewData.getSize())));


        updateCheckState(holder, pos);

        // The tag is set before loading so the callback can check it. The default image is drawn
        // first so a recycled holder does not keep its old thumbnail while a 120 by 120 bitmap
        // loads.
        holder.thumbnail.setTag(pos);
        String url = pics.get(pos).getUrl();
        holder.thumbnail.setImageResource(R.drawable.defaultvideo);
        // 加载缩略图，回调时按 tag 校验位置
        imageLoader.loadBitmap(url, 120, 120, o -> setThumbnail(pos, holder, o));

    }

    private void updateCheckState(VideoViewHolder holder, int pos) {
        VideoViewData vd = pics.get(pos);
        holder.checkBox.setChecked(vd.isSelect());
        // Select mode moves the guideline to 8.5 percent of the layout and otherwise to 0.
        holder.guideline.setGuidelinePercent(selectMode ? 0.085f : 0f);
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        // A partial rebind of every row, handled in the payload overload of onBindViewHolder.
        this.notifyItemRangeChanged(0,
                this.pics.size(),
                "updateSelectPart");
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // 如果是 GridLayoutManager，每一项只占一列
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Every position takes one span, so a grid shows one cell per column.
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

    private void bindLongClick(VideoViewHolder holder, int pos) {
        // The listener captures the bind-time position; every full bind replaces it.
        holder.container.setOnLongClickListener(v -> onSelectPatternRequested(pos, v));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        bindItem(videoViewHolder, pos);
        bindLongClick(videoViewHolder, pos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Each "updateSelectPart" payload reruns only updateCheckState. Empty payloads go to
        // super, which does a full bind.
        if (!payloads.isEmpty() && holder instanceof VideoViewHolder) {
            for (Object payload : payloads) {
                String s = String.valueOf(payload);
                if (s.equals("updateSelectPart")) {
                    updateCheckState((VideoViewHolder) holder, position);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single view type, so every row uses the horizontal video cell layout.
        return new VideoViewHolder(inflater.inflate(R.layout.video_cell_hor_layout, parent, false));
    }

    @Override
    public boolean onLongClick(View v) {
        // Unlike onSelectPatternRequested, this event has no position, and the method returns the
        // negation of the listener's answer.
        SelectViewEvent selectViewEvent = new SelectViewEvent();
        selectViewEvent.type = SelectViewEventType.changeToSelectPattern;
        return !selectListener.apply(selectViewEvent);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView timeText;
        public TextView durationText;
        public Guideline guideline;
        public ConstraintLayout container;

        public CustomCheckBox checkBox;
        public VideoViewHolder(View itemView ){
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_video_thumbnail);
            nameText = itemView.findViewById(R.id.textview_video_name);
            timeText = itemView.findViewById(R.id.textview_createTime);
            durationText = itemView.findViewById(R.id.textview_duration);
            checkBox = itemView.findViewById(R.id.checkbox_video);
            guideline = itemView.findViewById(R.id.guideline_video);
            container = itemView.findViewById(R.id.video_cell_container_hor);
        }
    }
}
