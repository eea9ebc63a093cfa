/*
 * Shows photo albums as RecyclerView rows, each with a name, a singular or plural item count, a
 * selection checkbox and a thumbnail that Glide loads asynchronously. onCreateViewHolder inflates
 * a row and caches its child views in the holder. onBindViewHolder then fills the row and wires
 * both click areas, and either area starts TransferPhotoAlbumDetailActivity with the album's id
 * and name as extras. The album list is shared with the caller and grows only through addAlbum,
 * which appends and announces just the new last row.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.StringUtil;

import com.bumptech.glide.Glide;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.view.transfer.TransferPhotoAlbumDetailActivity;
import com.zenrivio.anydroid.viewmodel.manager.PhotoAlbumViewData;

import java.util.List;

public class TransferPhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once from the constructor's context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private final LayoutInflater inflater;

    /**
     * The constructor keeps the caller's list itself rather than a copy, so addAlbum appends to
     * that same list.
     */
    private List<PhotoAlbumViewData> albums;
    private Context context;
    class PhotoAlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView countText;
        public CustomCheckBox checkBox;
        public Guideline guideline;
        public View firstClickArea;
        public View secondClickArea;

        public PhotoAlbumViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            nameText = itemView.findViewById(R.id.tv_albumName);
            countText = itemView.findViewById(R.id.tv_count);
            checkBox = itemView.findViewById(R.id.cb_selected);
            guideline = itemView.findViewById(R.id.gl_photo_left_boder);
            firstClickArea = itemView.findViewById(R.id.first_click_area);
            secondClickArea = itemView.findViewById(R.id.second_click_area);
        }
    }

    public TransferPhotoAlbumAdapter(Context context, List<PhotoAlbumViewData> albums) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
    }
    private void bindItemContent(final PhotoAlbumViewHolder holder, final int position) {
        PhotoAlbumViewData album = this.albums.get(position);

        holder.nameText.setText(album.getName());
        holder.checkBox.setChecked(album.isSelect());
        long albumCount = album.getCount();
        // Counts above 1 use the plural string, and 0 and 1 use the singular one; for example,
        // count 1 picks item_count and count 3 picks item_count_with_s.
        String countContent = albumCount > 1 ? StringUtil.format(context.getString(R.string.item_count_with_s), String.valueOf(album.getCount())) :
                StringUtil.format(context.getString(R.string.item_count), String.valueOf(album.getCount()));
        holder.countText.setText(countContent);
        // Reset on every bind so the row's left edge sits at zero however the recycled view was
        // laid out before.
        holder.guideline.setGuidelinePercent(0f);
        // The placeholder goes in before the asynchronous load, so a recycled row never shows the
        // previous album's picture while Glide fetches this one.
        holder.thumbnail.setImageResource(R.drawable.img_600x600);
        String url = this.albums.get(position).getThumbnailUrl();

        // Glide decodes at 120x120, and the error drawable replaces the placeholder if the URL
        // cannot be loaded.
        Glide.with(context)
                .load(url)
                .override(120, 120)
                .error(R.drawable.ic_anydroid_smartphone)
                .into(holder.thumbnail);
    }
    private void bindItem(final PhotoAlbumViewHolder holder, final int position) {
        bindItemContent(holder, position);
        bindClickListeners(holder, position);
    }
    private void openAlbumDetail(final int position, View view){
        Intent intent = new Intent();
        intent.setClass(context, TransferPhotoAlbumDetailActivity.class);
        // The album is passed to the detail screen under the keys "albumId" and "albumName".
        intent.putExtra("albumId", albums.get(position).getAlbumId());
        intent.putExtra("albumName", albums.get(position).getName());
        context.startActivity(intent);
    }

    private void openAlbumDetailFromSecondView(final int position, View view){
        Intent intent = new Intent();
        intent.setClass(context, TransferPhotoAlbumDetailActivity.class);
        intent.putExtra("albumId", albums.get(position).getAlbumId());
        intent.putExtra("albumName", albums.get(position).getName());
        context.startActivity(intent);
    }
    // Both click areas open the album detail screen.
    private void bindClickListeners(final PhotoAlbumViewHolder holder, final int position) {
        // The lambdas capture the position as it was at bind time; this stays correct because
        // addAlbum only appends at the end and never shifts existing rows.
        holder.firstClickArea.setOnClickListener(view -> openAlbumDetail(position, view));

        holder.secondClickArea.setOnClickListener(view -> openAlbumDetailFromSecondView(position, view));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
    public void addAlbum(PhotoAlbumViewData album){
        // A null album is ignored, so neither the list nor the RecyclerView changes.
        if(album == null){
            return;
        }
        albums.add(album);
        notifyItemInserted(albums.size() - 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Every position takes a single grid cell, and layout managers that are not grids are left
        // untouched.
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
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder ignores viewType and only ever builds
        // PhotoAlbumViewHolder.
        PhotoAlbumViewHolder albumViewHolder = (PhotoAlbumViewHolder) holder;
        bindItem(albumViewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new TransferPhotoAlbumAdapter.PhotoAlbumViewHolder(inflater.inflate(R.layout.item_photoalbum, parent, false));
    }
}
