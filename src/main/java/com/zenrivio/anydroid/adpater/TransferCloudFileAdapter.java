/*
 * Shows cloud folder entries (FileMetaViewData) in item_tran_cloud_main rows with name, size,
 * date, a type icon or thumbnail, and an animation overlay. Selection state is shared with the
 * owning screen: the position-keyed selectedItems map belongs to the caller, and changes are
 * reported back as SelectViewEvent through selectListener. Partial rebinds use string payloads,
 * where "slecetAllPartUpdate" refreshes only the check box and guideline and "updateWaitingAnim"
 * refreshes only the animation. A long press on a row asks the listener to switch into select
 * pattern unless select mode is already on.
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
import com.zenrivio.lambdainterfacelib.IFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

import app.util2.DateUtils;
import com.zenrivio.anydroid.util.FileIconUtils;
import app.util2.FileSizeFormatter;

public class TransferCloudFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileMetaViewData> items;
    private LayoutInflater inflater;
    /**
     * Receives selection events. Its Boolean answer to a long press is inverted to decide whether
     * the press is consumed.
     */
    private IFunction<SelectViewEvent, Boolean> selectListener;
    /**
     * True while in select mode. It opens the check box column and makes row long presses return
     * false without contacting the listener.
     */
    private boolean selectLocked;
    private boolean hideFolderChecks;
    /**
     * The same map instance the caller passed in, so clearing or filling it here is seen by the
     * caller directly.
     */
    private Map<Integer, FileMetaViewData> selectedItems;

    public TransferCloudFileAdapter(Context context, List<FileMetaViewData> items, Map<Integer, FileMetaViewData> selectedItems, IFunction<SelectViewEvent, Boolean> selectListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedItems = selectedItems;
        this.selectListener = selectListener;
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
     * In select mode the check boxes show and a long press does nothing more.
     */
    public void changeToSelect(boolean select) {
        selectLocked = select;
        // Every row changes both its guideline and its long-press behaviour, so all rows are
        // rebound.
        notifyDataSetChanged();
    }

    /**
     * Selects or clears every row, keeps the screen's selection map (keyed by position) in step and
     * tells the screen to recount.
     */
    public void selectAll(boolean select) {
        // The map is cleared first, so deselecting leaves it empty and selecting rebuilds it from
        // index 0. For example, three items with select true give keys 0, 1 and 2.
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelect(select);
            if (select) {
                selectedItems.put(i, items.get(i));
            }
        }
        // The payload routes these rows to the payload overload, so only bindSelection reruns and
        // thumbnails and animations are not reloaded.
        notifyItemRangeChanged(0, items.size(), "slecetAllPartUpdate");
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeSelectedCount;
        // Only asks the screen to recount; the listener's return value is not used here.
        selectListener.apply(event);
    }

    private void bindItem(CloudFileViewHolder holder, int i) {
        FileMetaViewData data = items.get(i);
        holder.nameView.setText(data.getName());
        // Folders and entries with a size of 0 or less show an empty size.
        String size = data.getSize() > 0 && !data.isFolder() ? FileSizeFormatter.formatFileSize(data.getSize()) : "";
        holder.sizeView.setText(size);
        // A createTime of 0 or less leaves the date empty.
        String time = data.getCreateTime() > 0 ? DateUtils.formatDisplayDate(data.getCreateTime()) : "";
        holder.timeView.setText(time);
        holder.thumbnail.setTag(i);
        bindSelection(holder, data);
        // The file type is derived from the entry's name.
        String type = FileClassification.getInstance().getFileTypeFromUrl(data.getName());

        // This one icon serves as the placeholder while loading, for an empty URI, and on failure.
        int resourId = !data.isFolder() ? FileIconUtils.getIcon(type) : R.drawable.ic_tran_folder;
        MainApplication.imageLoader.displayImage(data.getThumbnailUrl(), holder.thumbnail,
                new DisplayImageOptions.Builder().showImageOnLoading(resourId).showImageForEmptyUri(resourId).showImageOnFail(resourId).cacheOnDisk(true).build());

        animateItem(holder, data);
    }

    private void animateItem(CloudFileViewHolder holder, FileMetaViewData data) {
        // A one-shot flag: it is cleared before starting, so later rebinds of the same row don't
        // replay the insert animation.
        if (data.isInsertFolder()) {
            data.setInsertFolder(false);
            holder.animView.startAnim();
        }
        if (data.isOpenPreviewAnim()) {
            holder.animView.startAnim(true);
        }
        // onPreviewClick casts this tag to Boolean, so it is set on every bind before the overlay
        // can be clicked.
        holder.animView.setTag(data.isOpenPreviewAnim());
        holder.animView.stopAnim(data.isOpenPreviewAnim());
    }

    private boolean onItemLongPress(int i, View view) {
        // Returning false leaves the long press unconsumed.
        if (selectLocked) {
            return false;
        }
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeToSelectPattern;
        event.position = i;
        // A true answer from the listener makes this return false, leaving the press unconsumed; a
        // false answer consumes it.
        return !selectListener.apply(event);
    }

    private void setLongClick(CloudFileViewHolder holder, int i) {
        // The lambda captures the position at bind time. It is reinstalled only on full binds, not
        // on payload binds.
        holder.rootLayout.setOnLongClickListener(view -> onItemLongPress(i, view));
    }

    private void bindSelection(CloudFileViewHolder holder, FileMetaViewData data) {
        // hideFolderChecks is never assigned in this class, so it stays false and every row shows
        // its check box.
        if (hideFolderChecks && data.isFolder()) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(data.isSelect());
        }
        // 8.5% opens the check box column in select mode; 0 collapses it.
        holder.guideline.setGuidelinePercent(selectLocked ? 0.085f : 0.0f);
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
        bindItem((CloudFileViewHolder) holder, i);
        // The long-press listener is attached here on full binds only, so a payload bind keeps the
        // one set earlier.
        setLongClick((CloudFileViewHolder) holder, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads, the base adapter falls through to the two-argument onBindViewHolder,
        // which does the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        for (Object payload : payloads) {
            // String.valueOf turns any payload, including null, into a string, and payloads
            // matching no case are ignored.
            switch (String.valueOf(payload)) {
                case "updateWaitingAnim":
                    animateItem((CloudFileViewHolder) holder, items.get(position));
                    break;
                case "slecetAllPartUpdate":
                    bindSelection((CloudFileViewHolder) holder, items.get(position));
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.item_tran_cloud_main, parent, false);
        return new CloudFileViewHolder(view);
    }

    class CloudFileViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameView, sizeView, timeView;
        public CustomCheckBox checkBox;
        public Guideline guideline;
        public ConstraintLayout rootLayout;
        private ItemAddAnimatorView animView;

        public CloudFileViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.f_icon);
            nameView = itemView.findViewById(R.id.f_name);
            sizeView = itemView.findViewById(R.id.f_size);
            timeView = itemView.findViewById(R.id.f_update);
            checkBox = itemView.findViewById(R.id.f_s_checkbox);
            guideline = itemView.findViewById(R.id.vguidel);
            rootLayout = itemView.findViewById(R.id.item_layout);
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
            // The tag holds the open-preview state stored by animateItem. If it is true, a toast
            // is shown instead of opening the row.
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
