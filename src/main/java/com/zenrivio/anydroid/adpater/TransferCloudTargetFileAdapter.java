/*
 * Lists a cloud folder's entries in item_tran_cloud_targer_main rows with name, size, date, a type
 * icon or thumbnail, and an animation overlay. A divider view is shown for every file, and for a
 * folder only when its id is in selectedIds. The adapter is itself the long-press listener for
 * each row's layout, thumbnail and name, and that listener does not consume the press. The
 * "slecetAllPartUpdate" payload refreshes only the check box and guideline.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.SelectViewEventType;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.widget.ItemAddAnimatorView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import app.util2.DateUtils;
import com.zenrivio.anydroid.util.FileIconUtils;
import app.util2.FileSizeFormatter;

/**
 * Implements OnLongClickListener so one instance can be shared as the handler for several views in
 * every row.
 */
public class TransferCloudTargetFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {
    private List<FileMetaViewData> items;
    private LayoutInflater inflater;
    private boolean selectMode;
    /**
     * Null until setSelectedIds is called; bindItem checks for null before using it.
     */
    private ArrayList<String> selectedIds;

    public TransferCloudTargetFileAdapter(Context context, List<FileMetaViewData> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * The screen may replace its list (restored from the folder cache); the rows follow the new one.
     */
    public void addItems(List<FileMetaViewData> list) {
        // Replaces the list reference rather than appending, so a full data-set rebind follows.
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Folders among these ids (the ones being moved) are marked with the line.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        // No notify is issued, so the new ids only affect rows bound after this call.
        this.selectedIds = selectedIds;
    }
    private boolean hideFolderChecks;

    private void bindItem(CloudTargetFileViewHolder holder, int position) {
        FileMetaViewData data = items.get(position);
        holder.nameView.setText(data.getName());
        // Folders show no size. Files are formatted whatever their size, including 0.
        holder.sizeView.setText(data.isFolder() ? "" : FileSizeFormatter.formatFileSize(data.getSize()));
        // The date is formatted even when createTime is 0.
        holder.timeView.setText(DateUtils.formatDisplayDate(data.getCreateTime()));
        bindSelection(holder, data);

        if (data.isFolder()) {
            // A folder's divider starts hidden and is shown only on an id match. For example, with
            // selectedIds ["a"], folder "a" shows the line and folder "b" does not.
            holder.divider.setVisibility(View.INVISIBLE);
            if (null != selectedIds && selectedIds.size() > 0 && selectedIds.contains(data.getFileId())) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // A one-shot flag: it is cleared before the animation starts, so later rebinds don't
        // replay it.
        if (data.isInsertFolder()) {
            data.setInsertFolder(false);
            holder.animView.startAnim();
        }
        String type = FileClassification.getInstance().getFileTypeFromUrl(data.getName());
        // This one icon serves as the placeholder while loading, for an empty URI, and on failure.
        int resourId = data.isFolder()? R.drawable.ic_tran_folder : FileIconUtils.getIcon(type);

        MainApplication.imageLoader.displayImage(data.getThumbnailUrl(), holder.thumbnail, new DisplayImageOptions.Builder().showImageOnLoading(resourId).showImageForEmptyUri(resourId).cacheOnDisk(true).showImageOnFail(resourId).build());
        // This adapter only ever tags the overlay false, so onPreviewClick always passes the click
        // on to the row.
        holder.animView.setTag(false);
    }

    private void bindClickListeners(CloudTargetFileViewHolder holder, int position) {
        // All three views share this adapter as their long-press handler.
        holder.rootLayout.setOnLongClickListener(this);
        holder.thumbnail.setOnLongClickListener(this);
        holder.nameView.setOnLongClickListener(this);
    }

    private void bindSelection(CloudTargetFileViewHolder holder, FileMetaViewData data) {
        if (hideFolderChecks && data.isFolder()) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(data.isSelect());
        }
        // 8.5% opens the check box column when selectMode is true; 0 collapses it.
        holder.guideline.setGuidelinePercent(selectMode ? 0.085f : 0.0f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, each position takes a single span.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        bindItem((CloudTargetFileViewHolder) holder, i);
        bindClickListeners((CloudTargetFileViewHolder) holder, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payloads, the base adapter falls through to the two-argument
            // onBindViewHolder, which does the full bind.
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        for (Object payload : payloads) {
            // Only "slecetAllPartUpdate" is acted on; any other payload leaves the row as it is.
            switch (String.valueOf(payload)) {
                case "slecetAllPartUpdate":
                    bindSelection((CloudTargetFileViewHolder) holder, items.get(position));
                    break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.item_tran_cloud_targer_main, parent, false);
        return new CloudTargetFileViewHolder(view);
    }

    @Override
    public boolean onLongClick(View view) {
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeToSelectPattern;
        return false;
    }

    class CloudTargetFileViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameView, sizeView, timeView;
        public CustomCheckBox checkBox;
        public Guideline guideline;
        public ConstraintLayout rootLayout;
        public View divider;
        private ItemAddAnimatorView animView;

        public CloudTargetFileViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.f_icon);
            nameView = itemView.findViewById(R.id.f_name);
            sizeView = itemView.findViewById(R.id.f_size);
            timeView = itemView.findViewById(R.id.f_update);
            checkBox = itemView.findViewById(R.id.f_s_checkbox);
            guideline = itemView.findViewById(R.id.vguidel);
            rootLayout = itemView.findViewById(R.id.item_layout);
            divider = itemView.findViewById(R.id.driver);
            animView = itemView.findViewById(R.id.item_anim);
            // Clicks on the overlay go through onPreviewClick, which either shows a toast or hands
            // the click to the row.
            animView.setOnClickListener((View v) -> {
                onPreviewClick(itemView, v);
            });
            animView.setOnLongClickListener((View v) -> {
                return onPreviewLongClick(itemView, v);
            });
        }

        private static void onPreviewClick(View v, View animView) {
            // The Boolean cast relies on the tag set in bindItem.
            boolean isOpen = (Boolean) animView.getTag();
            if (isOpen) {
                Toast.makeText(v.getContext(), R.string.cloud_anim_other_preview_opening, Toast.LENGTH_SHORT).show();
            } else {
                // Runs the row view's own click handling, as if the row itself were tapped.
                v.performClick();
            }
        }

        private static boolean onPreviewLongClick(View v, View animView) {

            // Hands the long press to the row view and returns whatever its listener reports.
            return v.performLongClick();
        }
    }
}
