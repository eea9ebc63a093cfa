/*
 * Lays out photos in a grid grouped under date headers, all held in one flat list. Header rows are
 * the non-image entries, and the images after a header, up to the next header, form its group.
 * Selection is kept in step in three places: each item's selected flag, the selectedUrls map from
 * list position to file path, and the check box and mask on screen. A tap on a photo toggles it
 * and then updateRangeSelection adjusts the group's header, while a header's action selects or
 * clears its group through selectImagesAfter. Each change ends with a changeSelectedCount event
 * sent to the listener.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.SelectViewEventType;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util2.DateUtils;

public class TransferAlbumPhotoTimelineRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    private List<PhotoViewData> photos;
    /**
     * Keyed by list position rather than by photo, so entries match photos only while the list
     * order holds. It is the map the caller passed in, written to directly.
     */
    private Map<Integer, String> selectedUrls;
    /**
     * Receives a changeSelectedCount event after each selection change. Its Boolean result is not
     * read.
     */
    private IFunction<SelectViewEvent, Boolean> selectionListener;

    public TransferAlbumPhotoTimelineRecyclerviewAdapter(Context context, List<PhotoViewData> photos, Map<Integer, String> urls,
                                                         IFunction<SelectViewEvent, Boolean> selectionListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.photos = photos;
        this.selectionListener = selectionListener;
        this.selectedUrls = urls;
    }

    class TimelineHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView actionView;

        public TimelineHeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.photo_timeline_date_title);
            this.actionView = itemView.findViewById(R.id.photo_timeline_select_all);
        }
    }

    class TimelinePhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public CustomCheckBox checkBox;
        public View mask;

        public TimelinePhotoViewHolder(View itemView) {
            super(itemView);

            this.thumbnailView = itemView.findViewById(R.id.photo_timeline_thumbnail);
            this.checkBox = itemView.findViewById(R.id.photo_timeline_check);
            this.mask = itemView.findViewById(R.id.mask);
        }
    }

    private void bindPhoto(@NonNull TimelinePhotoViewHolder photoViewHolder, int position) {
        PhotoViewData photoViewData = this.photos.get(position);
        photoViewHolder.checkBox.setVisibility(View.VISIBLE);
        photoViewHolder.checkBox.setChecked(photoViewData.isSelected());
        // The mask is 30% opaque over a selected photo and clear otherwise. The payload bind
        // repeats this same rule.
        photoViewHolder.mask.setAlpha(photoViewData.isSelected() ? 0.3f : 0f);

        loadThumbnail(photoViewHolder, position);
    }

    private void bindHeader(@NonNull TimelineHeaderViewHolder headerViewHolder, int position) {
        // A header row's time gives the date title. Its selected flag means the whole group is
        // selected, so the action then offers to unselect all.
        headerViewHolder.titleView.setText(DateUtils.toSlashDate(this.photos.get(position).getTime()));
        boolean selected = this.photos.get(position).isSelected();
        headerViewHolder.actionView.setText(selected ? context.getString(R.string.unselect_all) : context.getString(R.string.select_all));
    }

    private void setItemSelected(boolean isSelected, int position) {
        // The map and the flag change only when map membership differs from the requested state,
        // so a repeated call leaves them untouched. updateRangeSelection still runs in that case
        // to refresh the header.
        boolean contains = this.selectedUrls.containsKey(position);
        if (isSelected) {

            if (!contains) {
                this.selectedUrls.put(position, this.photos.get(position).getUrl());
                this.photos.get(position).setSelected(true);
            }

        } else {
            if (contains) {
                this.selectedUrls.remove(position);
                this.photos.get(position).setSelected(false);
            }
        }

        updateRangeSelection(position, isSelected);
    }

    private void onCheckBoxClick(TimelinePhotoViewHolder photoViewHolder, int position, View v) {
        // The check box toggles first and its new state drives the data, so the view and the flag
        // agree.
        photoViewHolder.checkBox.toggle();
        setItemSelected(photoViewHolder.checkBox.isChecked(), position);
    }

    private void onThumbnailClick(TimelinePhotoViewHolder photoViewHolder, int position, View v) {
        photoViewHolder.checkBox.toggle();
        setItemSelected(photoViewHolder.checkBox.isChecked(), position);
    }

    private void onHeaderActionClick(int position, TimelineHeaderViewHolder timelineHeaderViewHolder, View v) {
        // Reads the header's current flag, sets the action text for the opposite state, applies
        // that state to the group, and stores the flipped flag last.
        boolean selected = this.photos.get(position).isSelected();
        timelineHeaderViewHolder.actionView.setText(selected ? context.getString(R.string.select_all) : context.getString(R.string.unselect_all));
        selectImagesAfter(position, !selected);
        this.photos.get(position).setSelected(!selected);
    }


    private void notifySelectionChanged() {
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeSelectedCount;
        selectionListener.apply(event);
    }

    private void loadThumbnail(@NonNull TimelinePhotoViewHolder photoViewHolder, int position) {
        photoViewHolder.thumbnailView.setImageResource(R.drawable.thumbnail_default);
        String url = this.photos.get(position).getUrl();
        // Stored URLs are local paths, so the file scheme is prefixed. The default thumbnail set
        // just above shows until the loader replaces it, decoded for 120 by 120.
        MainApplication.imageLoader.displayImage("file://" + url, photoViewHolder.thumbnailView, new ImageSize(120, 120));
    }

    //绑定图片的点击事件
    private void bindPhotoListeners(@NonNull TimelinePhotoViewHolder photoViewHolder, int position) {
        // Both lambdas capture the position of this bind, so inserts before a row require a rebind
        // for taps to reach the right item.
        photoViewHolder.checkBox.setOnClickListener(v -> onCheckBoxClick(photoViewHolder, position, v));
        photoViewHolder.thumbnailView.setOnClickListener((v) -> onThumbnailClick(photoViewHolder, position, v));
    }

    //绑定全选点击事件
    private void bindHeaderListeners(@NonNull TimelineHeaderViewHolder headerViewHolder, int position) {
        headerViewHolder.actionView.setOnClickListener((v) -> onHeaderActionClick(position, headerViewHolder, v));
    }

    //范围选择
    public void updateRangeSelection(int position, boolean isSelected) {
        // A null list or a position past the end returns without notifying the listener.
        if (photos == null || photos.size() <= (position)) return;

        // Clearing a photo ends the group's all-selected state, so the nearest header at or above
        // the position is cleared. Headers that receive payloads fall through to the full bind, so
        // the action text refreshes too.
        if (!isSelected) {
            for (int j = position; j >= 0; j--) {
                if (!photos.get(j).isImage()) {
                    photos.get(j).setSelected(false);
                    notifyItemChanged(j, "updateCheckBox");
                    notifyItemChanged(j, "updateMask");

                    break;
                }
            }

            notifySelectionChanged();
            return;
        }

        // Walks up from the position toward the header, stopping at the first unselected image.
        // For example, in [H, A sel, B sel, C] with C just selected at 3, the walk passes 3, 2 and
        // 1, reaches H at 0, and leaves j at 0 and the flag true.
        boolean beforeAllSelected = true;

        int j = position;
        for (; j >= 0; j--) {
            if (photos.get(j).isImage()) {
                if (!photos.get(j).isSelected()) {
                    beforeAllSelected = false;
                    break;
                }
            } else {
                beforeAllSelected = true;
                break;
            }
        }
        // j ends at -1 only when no header lies above, and index 0 is used instead.
        if (j < 0) {
            j = 0;
        }

        // Then walks down from the position to the next header, and any unselected image there
        // also keeps the header unselected. In the example, only C at 3 is checked.
        int k = position;

        for (; k < photos.size(); k++) {
            if (photos.get(k).isImage()) {
                if (!photos.get(k).isSelected()) {
                    beforeAllSelected = false;
                    break;
                }
            } else {
                break;
            }
        }
        if (beforeAllSelected) {

            // j is the group's header, or index 0 when none was found. It is marked selected and
            // fully rebound.
            this.photos.get(j).setSelected(true);
            notifyItemChanged(j);

        }
        notifySelectionChanged();
    }



    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Images get the photo cell and every other entry gets a header row.
        if (photos.get(position).isImage())
            return IMG_TYPE;
        return TITLE_TYPE;
    }


    private final static int IMG_TYPE = 2;
    private final static int TITLE_TYPE = 1;




    public void selectAll(boolean selected) {
        if (this.photos == null) return;

        // Rebuilds the map from scratch. Every item's flag, headers included, takes the given
        // value, but only images are added to the map, so selectAll(false) leaves it empty.
        this.selectedUrls.clear();
        for (int i = 0; i < this.photos.size(); i++) {
            PhotoViewData photo = this.photos.get(i);
            photo.setSelected(selected);

            if (selected && photo.isImage()) {
                this.selectedUrls.put(i, this.photos.get(i).getUrl());
            }
        }
        // A full rebind without payloads, so headers refresh their action text as well as photos
        // their check boxes.
        notifyItemRangeChanged(0, this.photos.size());

        notifySelectionChanged();
    }

    public void selectImagesAfter(int position, boolean selected) {
        if (this.photos == null) return;

        if (selected) {
            // Starts after position, taken to be a header, and stops at the next header, covering
            // exactly one group. The flag at position is left to the caller.
            for (int i = position + 1; i < this.photos.size(); i++) {
                PhotoViewData photo = this.photos.get(i);
                if (!photo.isImage()) break;

                photo.setSelected(selected);
                // Only absent keys are added, so a position already in the map keeps its stored
                // path.
                if (!this.selectedUrls.containsKey(i)) {
                    this.selectedUrls.put(i, this.photos.get(i).getUrl());
                }
            }
        } else {
            for (int i = position + 1; i < this.photos.size(); i++) {
                PhotoViewData photo = this.photos.get(i);
                if (!photo.isImage()) break;

                photo.setSelected(selected);
                this.selectedUrls.remove(i);
            }
        }

        // The payloads cover the whole list, not just the group. Photos redo only their check box
        // and mask, while headers take the full bind.
        notifyItemRangeChanged(0, this.photos.size(), "updateCheckBox");
        notifyItemRangeChanged(0, this.photos.size(), "updateMask");
        notifySelectionChanged();

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Headers take 4 spans and photos take 1, so in a 4-span grid each header gets
                    // its own row.
                    return getItemViewType(i) != IMG_TYPE ? 4 : 1;
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimelineHeaderViewHolder) {
            TimelineHeaderViewHolder headerViewHolder = (TimelineHeaderViewHolder) holder;
            this.bindHeader(headerViewHolder, position);
            this.bindHeaderListeners(headerViewHolder, position);
        } else if (holder instanceof TimelinePhotoViewHolder) {
            TimelinePhotoViewHolder photoViewHolder = (TimelinePhotoViewHolder) holder;
            this.bindPhoto(photoViewHolder, position);
            this.bindPhotoListeners(photoViewHolder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || holder instanceof TimelineHeaderViewHolder) {
            // With no payloads, or for a header, this falls back to the base adapter, which runs
            // the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Each payload string redoes one part of bindPhoto from the current flag, and unknown
            // payloads are ignored.
            boolean isSelected = this.photos.get(position).isSelected();
            Iterator<Object> iterator = payloads.iterator();

            while (iterator.hasNext()) {
                Object payload = iterator.next();
                String command = String.valueOf(payload);
                if (command.equals("updateCheckBox")) {
                    ((TimelinePhotoViewHolder) holder).checkBox.setChecked(isSelected);
                } else if (command.equals("updateMask")) {
                    ((TimelinePhotoViewHolder) holder).mask.setAlpha(isSelected ? 0.3f : 0f);

                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two defined types are handled and any other yields null. getItemViewType
        // returns nothing else.
        if (viewType != TITLE_TYPE) {
            if (viewType != IMG_TYPE) {
                return null;
            }

            View view = inflater.inflate(R.layout.photo_timeline_item_view, parent, false);
            return new TimelinePhotoViewHolder(view);
        }

        View view = inflater.inflate(R.layout.photo_timeline_header_item_view, parent, false);
        return new TimelineHeaderViewHolder(view);
    }


    public void addPhoto(PhotoViewData item) {
        if (item == null)
            return;
        // Appending shifts no existing row, so bound positions and map keys stay valid. The new
        // item's index is size minus one; for example, with 10 items it is 10.
        photos.add(item);
        TransferAlbumPhotoTimelineRecyclerviewAdapter.this.notifyItemInserted(photos.size() - 1);
    }
}
