/*
 * Lays out a photo timeline in a grid where date header items and photo items share one list, told
 * apart by isImage, with headers given 4 grid spans. Selection is kept in step in three places:
 * each item's selected flag, the shared selectedIds map from list position to photo id, and the
 * checkbox and mask views refreshed through "updateCheckBox" and "updateMask" payloads. In select
 * mode, tapping or checking a photo goes through setItemSelected and then selectRange, which
 * re-derives the header flag of that photo's date group; a header tap selects or clears every
 * photo up to the next header. The caller's handler is asked before select mode starts, receives
 * preview requests and is told after each selection change.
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

import java.util.List;
import java.util.Map;

import app.util2.DateUtils;
import app.util2.DisplayUtil;

public class ManagerAlbumPhotoTimelineRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private final LayoutInflater inflater;
    private List<PhotoViewData> photos;
    /**
     * Keyed by list position; selectAll puts only photo positions here, never headers.
     */
    private Map<Integer, String> selectedIds;
    private boolean selectMode;
    private int thumbSize;
    private IFunction<SelectViewEvent, Boolean> eventHandler;

    public ManagerAlbumPhotoTimelineRecyclerviewAdapter(Context context,
                                                        List<PhotoViewData> photos,
                                                        Map<Integer, String> selectedIds,
                                                        IFunction<SelectViewEvent, Boolean> handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        this.eventHandler = handler;
        this.selectedIds = selectedIds;
        // Thumbnails are decoded as squares one fifth of the screen width, e.g. 216 px on a 1080
        // px wide screen.
        thumbSize = DisplayUtil.getScreenWidth(context) / 5;
    }

    private void bindPhotoItem(PhotoViewHolder holder, int pos) {
        PhotoViewData pd = photos.get(pos);
        // The checkbox shows only in select mode, and a selected photo gets a 0.3 alpha mask.
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(pd.isSelected());
        holder.selectMask.setAlpha(pd.isSelected() ? .3f : 0f);
        loadThumbnail(holder, pos);
    }

    private void bindDateHeader(DateHeaderViewHolder holder, int pos) {
        String dateStr = DateUtils.toSlashDate(photos.get(pos).getTime());
        holder.timeView.setText(dateStr);
        boolean selected = photos.get(pos).isSelected();
        // The label offers the opposite action: a selected header shows the unselect text.
        holder.selectLabel.setText(selected ? context.getString(R.string.unselect) : context.getString(R.string.select));
    }

    private void setItemSelected(boolean selected, int pos) {

        // The map and flag change only when the state actually changes, so repeated calls do not
        // duplicate entries; the mask refresh and header update run either way.
        boolean bSeed = selectedIds.containsKey(pos);
        if (selected) {
            if (!bSeed) {
                selectedIds.put(pos, photos.get(pos).getId());
                photos.get(pos).setSelected(true);
            }
        } else {
            if (bSeed) {
                selectedIds.remove(pos);
                photos.get(pos).setSelected(false);
            }
        }
        notifyItemChanged(pos, "updateMask");
        selectRange(pos, selected);
    }

    /**
     * checkbox 点击事件
     *
     * @param holder
     * @param pos
     * @param v
     */
    private void onCheckClick(PhotoViewHolder holder, int pos, View v) {
        // Taps outside select mode are ignored; the toggle runs first so isChecked gives the new
        // state.
        if (!selectMode) return;
        holder.checkBox.toggle();
        setItemSelected(holder.checkBox.isChecked(), pos);

    }

    /**
     * 图片点击事件
     *
     * @param holder
     * @param pos
     * @param v
     */
    private void onPhotoClick(PhotoViewHolder holder, int pos, View v) {
        // In select mode a photo tap acts like a checkbox tap; otherwise the handler gets a
        // preview request for this position.
        if (selectMode) {
            holder.checkBox.toggle();
            setItemSelected(holder.checkBox.isChecked(), pos);
        } else {
            SelectViewEvent ev = new SelectViewEvent();
            ev.type = SelectViewEventType.imageClickPreview;
            ev.position = pos;
            ev.selectPattern = selectMode;
            eventHandler.apply(ev);
        }
    }

    private boolean onPhotoLongClick(int pos, View v) {
        // Always consumes the long press. selectMode is not set here; the handler decides whether
        // select mode may start. The photo is recorded after the handler returns, so a
        // setSelectMode call made by the handler, which clears the map, does not drop this photo.
        if (selectMode) return true;

        SelectViewEvent ev = new SelectViewEvent();
        ev.type = SelectViewEventType.changeToSelectPattern;
        boolean rt = eventHandler.apply(ev);
        if (!rt) return true;

        if (!selectedIds.containsKey(pos)) {
            selectedIds.put(pos, photos.get(pos).getId());
            photos.get(pos).setSelected(true);
        }
        selectRange(pos, true);

        return true;
    }

    /**
     * 日期header 点击事件
     *
     * @param pos
     * @param holder
     * @param v
     */
    private void onHeaderClick(int pos, DateHeaderViewHolder holder, View v) {
        // Entering select mode needs the handler's consent, after which the flag is set directly.
        if (!selectMode) {

            SelectViewEvent ev = new SelectViewEvent();
            ev.type = SelectViewEventType.changeToSelectPattern;
            boolean rt = eventHandler.apply(ev);
            if (!rt) return;
            selectMode = true;
        }

        boolean lastSelect = photos.get(pos).isSelected();

        // The label is set at once. The rebind queued by selectImagesAfter happens on a later
        // layout pass, after the header flag below has been flipped, so it shows the same text.
        holder.selectLabel.setText(lastSelect ? context.getString(R.string.select) : context.getString(R.string.unselect));
        selectImagesAfter(pos, !lastSelect);
        photos.get(pos).setSelected(!lastSelect);
    }

    private void notifySelectedCount() {
        // The event carries only its type, not the count.
        SelectViewEvent ev = new SelectViewEvent();
        ev.type = SelectViewEventType.changeSelectedCount;
        eventHandler.apply(ev);
    }

    private void loadThumbnail(PhotoViewHolder holder, int pos) {

        // The placeholder is set first so a recycled holder does not keep showing the previous
        // photo while the new one loads.
        holder.thumbnail.setImageResource(R.mipmap.photo_placeholder);

        String path = photos.get(pos).getUrl();

        MainApplication.imageLoader.displayImage("file://" + path, holder.thumbnail,
                new ImageSize(thumbSize, thumbSize));

    }

    private void bindPhotoClicks(PhotoViewHolder holder, int pos) {
        // Listeners capture the position of this bind and are replaced on every rebind.
        holder.checkBox.setOnClickListener(v -> onCheckClick(holder, pos, v));

        holder.thumbnail.setOnClickListener(v -> onPhotoClick(holder, pos, v));
        holder.thumbnail.setOnLongClickListener(v -> onPhotoLongClick(pos, v));

    }

    private void bindHeaderClick(DateHeaderViewHolder holder, int pos) {
        holder.selectLabel.setOnClickListener(v -> onHeaderClick(pos, holder, v));
    }

    /**
     * Updates the header flag of pos's date group after a change at pos. Clearing walks back to
     * the nearest header and clears it. Selecting marks the header only if every photo from that
     * header up to the next header is selected: in [H0, P1, P2, H3] with P1 selected, selecting P2
     * walks back over P2 and P1 to H0, then forward over P2 to H3, and sets H0.
     */
    public void selectRange(int pos, boolean selected) {

        if (photos == null || photos.size() <= pos) return;

        if (!selected) {

            for (int i = pos; i >= 0; i--) {
                if (!photos.get(i).isImage()) {
                    photos.get(i).setSelected(false);
                    notifyItemChanged(i, "updateCheckBox");
                    notifyItemChanged(i, "updateMask");
                    break;
                }
            }
            notifySelectedCount();
            return;

        }

        int tPos = 0;
        boolean bNeverSelectHeader = true;

        for (int i = pos; i >= 0; i--) {
            if (photos.get(i).isImage()) {
                if (!photos.get(i).isSelected()) {
                    bNeverSelectHeader = false;
                    break;
                }
                continue;
            }
            tPos = i;
            bNeverSelectHeader = true;
            break;
        }
        if (bNeverSelectHeader) {
            for (int j = pos; j < photos.size(); j++) {
                if (photos.get(j).isImage()) {
                    if (!photos.get(j).isSelected()) {
                        bNeverSelectHeader = false;
                        break;
                    }
                    continue;
                }
                break;
            }
        }
        if (bNeverSelectHeader) {
            photos.get(tPos).setSelected(true);
            // A full rebind without a payload, so the header's label text refreshes too.
            notifyItemChanged(tPos);
        }

        notifySelectedCount();


    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 2: image item, 1: date header
        PhotoViewData vd = photos.get(position);
        if (vd.isImage()) return 2;
        return 1;
    }

    /**
     * Every item's flag follows select, headers included, but only photo positions go into the
     * map, so its size is the number of selected photos.
     */
    public void selectAll(boolean select) {

        if (photos == null) return;

        selectedIds.clear();
        for (int i = 0; i < photos.size(); i++) {
            PhotoViewData pv = photos.get(i);
            pv.setSelected(select);
            if (select && pv.isImage())
                selectedIds.put(i, photos.get(i).getId());
        }

        notifyItemRangeChanged(0, photos.size(), "updateCheckBox");
        notifyItemRangeChanged(0, photos.size(), "updateMask");
        notifySelectedCount();

    }

    /**
     * Covers only the photos between pos and the next header; the header at pos is left for the
     * caller to flip. The whole list is refreshed afterwards.
     */
    public void selectImagesAfter(int pos, boolean selected) {
        if (photos == null) return;
        int start = pos + 1;

        if (selected) {
            for (int i = start; i < photos.size(); i++) {
                PhotoViewData pv = photos.get(i);
                if (pv.isImage()) {
                    pv.setSelected(selected);
                    if (!selectedIds.containsKey(i))
                        selectedIds.put(i, photos.get(i).getId());
                    continue;
                }
                break;
            }
        } else {
            for (int i = start; i < photos.size(); i++) {
                PhotoViewData pv = photos.get(i);
                if (pv.isImage()) {
                    pv.setSelected(selected);
                    selectedIds.remove(i);
                    continue;
                }
                break;
            }
        }
        notifyItemRangeChanged(0, photos.size(), "updateCheckBox");
        notifyItemRangeChanged(0, photos.size(), "updateMask");
        notifySelectedCount();

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gl = (GridLayoutManager) lm;
            gl.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {//设置新的监听
                @Override
                public int getSpanSize(int position) {
                    // Photos take one span and headers four, so with a span count of 4 each header
                    // fills a row of its own.
                    if (getItemViewType(position) == 2) {
                        return 1;
                    }

                    return 4;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateHeaderViewHolder) {
            DateHeaderViewHolder h = (DateHeaderViewHolder) holder;
            bindDateHeader(h, position);
            bindHeaderClick(h, position);
        } else if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder h = (PhotoViewHolder) holder;
            bindPhotoItem(h, position);
            bindPhotoClicks(h, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Headers and bare notifications take the full bind, which the base class routes to the
        // two-argument overload. Payloads may arrive merged, so each one is checked, and unknown
        // ones are ignored.
        if (payloads.isEmpty() || holder instanceof DateHeaderViewHolder) super.onBindViewHolder(holder, position, payloads);
        else {
            boolean selected = photos.get(position).isSelected();
            for (Object pl : payloads) {
                String str = String.valueOf(pl);
                if (str.equals("updateCheckBox")) {
                    ((PhotoViewHolder) holder).checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                    ((PhotoViewHolder) holder).checkBox.setChecked(selected);
                } else if (str.equals("updateMask")) {
                    ((PhotoViewHolder) holder).selectMask.setAlpha(selected ? .3f : 0f);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces no other view type, so the null return is not reached.
        switch (viewType) {
            case 2:
                return new PhotoViewHolder(inflater.inflate(R.layout.manager_photo_item_view, parent, false));
            case 1:
                return new DateHeaderViewHolder(inflater.inflate(R.layout.manager_photo_date_header, parent, false));
        }
        return null;
    }

    public void setSelectMode(boolean selectMode) {
        // Both entering and leaving select mode clear the map; only leaving clears the item flags,
        // so entering keeps any flags already set.
        this.selectMode = selectMode;
        selectedIds.clear();
        if (photos == null) return;
        if (!selectMode)
            for (int i = 0; i < photos.size(); i++)
                photos.get(i).setSelected(false);
        notifyItemRangeChanged(0, photos.size(), "updateCheckBox");
        notifyItemRangeChanged(0, photos.size(), "updateMask");
    }

    public void addPhoto(PhotoViewData photo) {
        if (photo == null) return;
        // Appends at the end without adding a date header, so a photo from a new date needs its
        // header added first by the caller.
        photos.add(photo);
        notifyItemInserted(photos.size() - 1);
    }

    /**
     * Caches the thumbnail, checkbox and selection mask views of one photo cell.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public CustomCheckBox checkBox;
        public View selectMask;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            this.checkBox = itemView.findViewById(R.id.photo_check_box);
            this.selectMask = itemView.findViewById(R.id.select_mask);
        }
    }

    class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView selectLabel;

        public DateHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.time);
            this.selectLabel = itemView.findViewById(R.id.select);
        }
    }

}
