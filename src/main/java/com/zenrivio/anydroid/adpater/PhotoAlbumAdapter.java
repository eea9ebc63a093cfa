/*
 * Binds PhotoAlbumViewData items to grid cells that show a thumbnail, the album name, a photo
 * count and a check box. Each bind reads the item's own select flag together with the adapter-wide
 * selectionMode. Toggling selectionMode through setSelectionMode therefore rebinds every cell to
 * move its guideline. addAlbum appends to the list, which is held as passed in, and announces only
 * the new last slot.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.manager.PhotoAlbumViewData;

import java.util.List;

import app.util2.StringUtil;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    private List<PhotoAlbumViewData> albums;

    public PhotoAlbumAdapter(Context context, List<PhotoAlbumViewData> albums) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.albums = albums;
    }

    /**
     * When true, bindAlbum places the guideline at 12.4% of the cell width, otherwise at 0. It
     * changes only through setSelectionMode, so every cell is redrawn on each change.
     */
    private boolean selectionMode = false;

    class PhotoAlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public TextView titleView;
        public TextView countView;
        public CustomCheckBox checkBox;
        public Guideline guideline;

        public PhotoAlbumViewHolder(View itemView) {
            super(itemView);
            this.thumbnailView = itemView.findViewById(R.id.photo_album_thumbnail);
            this.titleView = itemView.findViewById(R.id.photo_album_title);
            this.countView = itemView.findViewById(R.id.photo_album_count);
            this.checkBox = itemView.findViewById(R.id.photo_album_check);
            this.guideline = itemView.findViewById(R.id.guideline17);
        }
    }

    private void bindAlbum(PhotoAlbumViewHolder albumViewHolder, int position) {
        PhotoAlbumViewData photoAlbumViewData = this.albums.get(position);
        albumViewHolder.titleView.setText(photoAlbumViewData.getName());
        albumViewHolder.checkBox.setChecked(photoAlbumViewData.isSelect());
        long cnt = photoAlbumViewData.getCount();
        // Only counts above 1 take the plural string, so 0 and 1 both use the singular. For
        // example, a count of 5 fills "5" into the photos string.
        albumViewHolder.countView.setText(cnt > 1 ? StringUtil.format(context.getString(R.string.photos), String.valueOf(photoAlbumViewData.getCount())) : StringUtil.format(context.getString(R.string.photo), String.valueOf(photoAlbumViewData.getCount())));
        albumViewHolder.guideline.setGuidelinePercent(selectionMode ? 0.124f : 0f);

        String url = photoAlbumViewData.getThumbnailUrl();

        // The thumbnail is requested at 120 by 120 pixels and the placeholder shows until it
        // loads. Calling into on a recycled ImageView replaces any earlier Glide request for that
        // view.
        Glide.with(this.context).load(url).override(120, 120).placeholder(R.drawable.no_cover_large).into(albumViewHolder.thumbnailView);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void addAlbum(PhotoAlbumViewData photoAlbumViewData) {
        // A null item is ignored, so nothing is inserted or announced.
        if (photoAlbumViewData == null)
            return;
        this.albums.add(photoAlbumViewData);

        // The new album is last, so its index is size minus one. For example, with 3 albums the
        // new one is at index 3.
        this.notifyItemInserted(this.albums.size() - 1);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Every cell takes one span, so the grid's span count alone sets the number of
            // columns.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PhotoAlbumViewHolder.
        bindAlbum((PhotoAlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_album_item_view, parent, false);
        return new PhotoAlbumViewHolder(view);
    }
}
