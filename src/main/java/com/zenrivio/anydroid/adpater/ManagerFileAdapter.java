/*
 * Lists files in a RecyclerView, each row showing the name, formatted size, display date, a
 * checkbox and an icon loaded through ThumbnailLoader. Select mode widens the checkbox column by
 * moving a guideline to 8.5% of the row, and switching mode rebinds every row. A long press
 * outside select mode asks the caller's handler to start select mode; selectAll fills the shared
 * position-to-id map and reports the count change. Rows whose data is flagged as a newly inserted
 * folder play an add animation once.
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

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.SelectViewEventType;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.widget.ItemAddAnimatorView;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;
import java.util.Map;

import app.image.ThumbnailLoader;
import app.util2.DateUtils;
import app.util2.DisplayUtil;
import app.util2.FileSizeFormatter;

public class ManagerFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private final LayoutInflater inflater;
    private List<FileMetaViewData> files;
    private Map<Integer, String> selectedIds;
    private boolean selectMode = false;
    /**
     * Icon request size: 40 dp converted to pixels, used for both width and height.
     */
    private int thumbSize = DisplayUtil.dpToPx(40.0F);
    private IFunction<SelectViewEvent, Boolean> eventHandler;

    public ManagerFileAdapter(Context context,
                              List<FileMetaViewData> files,
                              Map<Integer, String> selectedIds,
                              IFunction<SelectViewEvent, Boolean> evHandler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.files = files;
        this.selectedIds = selectedIds;
        this.eventHandler = evHandler;
    }

    private void bindFileItem(FileViewHolder holder, int pos) {
        FileMetaViewData fm = files.get(pos);


        holder.nameView.setText(fm.getName());
        holder.sizeView.setText(FileSizeFormatter.formatFileSize(fm.getSize()));
        holder.dateView.setText(DateUtils.formatDisplayDate(fm.getCreateTime()));
        holder.checkBox.setChecked(fm.isSelect());
        holder.thumbnail.setTag(pos);
        ThumbnailLoader.getInstance().displayFileIcon(holder.thumbnail, fm.getName(), fm.getFileId(), thumbSize, thumbSize);
        // 0.085 reserves room for the checkbox in select mode; 0 collapses that column.
        holder.guideline.setGuidelinePercent(selectMode ? 0.085f : 0f);
        if (fm.isInsertFolder()) {
            // The flag is cleared before starting, so later rebinds of the row, such as after
            // scrolling, do not replay the animation.
            fm.setInsertFolder(false);
            holder.animatorView.startAnim();
        }
    }

    /**
     * In select mode the long press is not consumed. Otherwise it is consumed when the handler
     * handled it.
     */
    private boolean onFileLongClick(int pos, View v) {

        if (selectMode) return false;

        SelectViewEvent ev = new SelectViewEvent();
        ev.type = SelectViewEventType.changeToSelectPattern;
        // Unlike the photo timeline, the position is sent with the request and nothing is added to
        // selectedIds here; selectMode changes only through setSelectMode.
        ev.position = pos;

        boolean rt = eventHandler.apply(ev);

        return rt;
    }

    private void bindLongClick(FileViewHolder holder, int pos) {
        // The listener captures this bind's position and is replaced on each rebind.
        holder.container.setOnLongClickListener(v -> onFileLongClick(pos, v));
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // A full refresh rebinds every row so the guideline and checkbox column follow the mode;
        // unlike selectAll, this leaves the map and item flags unchanged.
        notifyDataSetChanged();
    }

    public void selectAll(boolean select) {

        if (files == null) return;
        selectedIds.clear();
        for (int i = 0; i < files.size(); i++) {
            FileMetaViewData pv = files.get(i);
            pv.setSelect(select);
            // Every file goes into the map when selecting, keyed by position; clearing leaves the
            // map empty.
            if (select)
                selectedIds.put(i, pv.getFileId());
        }

        notifyItemRangeChanged(0, files.size());
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeSelectedCount;

        // The handler is null-checked only here; the long-press path calls it directly.
        if (eventHandler != null) eventHandler.apply(event);
    }

    public void addFile(FileMetaViewData file) {
        // Appends and notifies only the new last position, so existing rows and selectedIds keys
        // keep their positions.
        files.add(file);
        notifyItemInserted(files.size() - 1);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Gives every position one span, so a grid of N columns shows N files per row.
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gl = (GridLayoutManager) lm;
            gl.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {//设置新的监听
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only FileViewHolder.
        FileViewHolder fh = (FileViewHolder) holder;
        bindFileItem(fh, position);
        bindLongClick(fh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(R.layout.manager_file_item_view, parent, false));
    }

    class FileViewHolder extends RecyclerView.ViewHolder {

        /**
         * Private, but reachable from bindFileItem because this is an inner class.
         */
        private ItemAddAnimatorView animatorView;
        public ImageView thumbnail;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CustomCheckBox checkBox;
        public Guideline guideline;
        public ConstraintLayout container;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            this.thumbnail = itemView.findViewById(R.id.manager_file_thumb);
            this.nameView = itemView.findViewById(R.id.name);
            this.sizeView = itemView.findViewById(R.id.size);
            this.dateView = itemView.findViewById(R.id.date);
            this.checkBox = itemView.findViewById(R.id.check_box);
            this.guideline = itemView.findViewById(R.id.guideline_check);
            this.container = itemView.findViewById(R.id.item_sub_container);
            animatorView = itemView.findViewById(R.id.file_item_form_animation);
        }
    }

}
