/*
 * Shows FileMetaViewData entries using the same item_tran_cloud_main row layout, with the check
 * box column kept open and folders' check boxes hidden. Icons come from ThumbnailLoader at a fixed
 * size computed from 40 dp. selectAll marks every non-folder entry, records file ids by position
 * in the caller's selectedIds map, rebinds all rows and then notifies selectListener. addItem
 * appends to the same list the caller passed in and animates the new row.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.SelectViewEventType;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;
import java.util.Map;

import app.image.ThumbnailLoader;
import app.util2.DateUtils;
import app.util2.DisplayUtil;
import app.util2.FileSizeFormatter;

public class TransferManagerFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<FileMetaViewData> items;
    /**
     * The caller's own map, keyed by list position with file ids as values; folders never get an
     * entry through selectAll.
     */
    private Map<Integer,String> selectedIds;
    private IFunction<SelectViewEvent, Boolean> selectListener;
    /**
     * Computed once when the adapter is built and used for both width and height of every icon
     * request.
     */
    private int thumbnailSize=DisplayUtil.dpToPx(40.0F);
    public TransferManagerFileAdapter(Context context, List<FileMetaViewData> items, Map<Integer,String> selectedIds, IFunction<SelectViewEvent, Boolean> selectListener){
        inflater=LayoutInflater.from(context);
        this.items=items;
        this.selectedIds=selectedIds;
        this.selectListener=selectListener;
    }
    private void bindItem(ManagerFileViewHolder holder, int position) {
        FileMetaViewData data = items.get(position);

        holder.nameView.setText(data.getName());
        holder.sizeView.setText(FileSizeFormatter.formatFileSize(data.getSize()));
        holder.timeView.setText(DateUtils.formatDisplayDate(data.getCreateTime()));
        // INVISIBLE keeps the check box's space, so folder and file names stay aligned.
        if(data.isFolder()){
            holder.checkBox.setVisibility(View.INVISIBLE);
        }else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(data.isSelect());
        }
        // Records the position the image view currently shows, for the thumbnail loader.
        holder.thumbnail.setTag(position);
        // The icon request is made from the entry's name and file id.
        ThumbnailLoader.getInstance().displayFileIcon(holder.thumbnail,data.getName(),data.getFileId(),thumbnailSize,thumbnailSize);
        // Fixed at 8.5%, so the check box column is open on every bind, unlike the other adapters
        // that toggle it.
        holder.guideline.setGuidelinePercent(0.085f);


    }
    public void selectAll(boolean isSelect){
        // With no list there is nothing to update, and the listener is not notified.
        if(items==null){
            return ;
        }
        // Cleared first, so deselecting leaves the map empty.
        selectedIds.clear();
        for (int i=0;i<items.size();i++) {
            FileMetaViewData data=items.get(i);
            // Folders are skipped, so their select flag is untouched and they get no key. For
            // example, [folder, file A, file B] selected gives keys 1 and 2 mapped to A's and B's
            // ids, with no key 0.
            if(data.isFolder()){
                continue;
            }
            data.setSelect(isSelect);
            if(isSelect){
                selectedIds.put(i,data.getFileId());
            }
        }
        // A full rebind without a payload, so every row also requests its icon again.
        notifyItemRangeChanged(0,items.size());
        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeSelectedCount;
        // The listener may be null here, so it is only called when one was given.
        if (selectListener != null) {
            selectListener.apply(event);
        }
    }
    public void addItem(FileMetaViewData data){
        // Adds to the list instance the caller passed in, so the caller sees the new entry too.
        items.add(data);
        // The entry was appended, so after the add its index is size minus 1.
        notifyItemInserted(items.size()-1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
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

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ManagerFileViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the cloud file row layout, so the holder looks up the same view ids.
        View view=inflater.inflate(R.layout.item_tran_cloud_main,parent,false);
        return new ManagerFileViewHolder(view);
    }
    class ManagerFileViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        public TextView nameView,sizeView,timeView;
        public CustomCheckBox checkBox;
        public Guideline guideline;
        public ManagerFileViewHolder(View itemView) {
            super(itemView);
            thumbnail=itemView.findViewById(R.id.f_icon);
            nameView=itemView.findViewById(R.id.f_name);
            sizeView=itemView.findViewById(R.id.f_size);
            timeView=itemView.findViewById(R.id.f_update);
            checkBox=itemView.findViewById(R.id.f_s_checkbox);
            guideline=itemView.findViewById(R.id.vguidel);
        }
    }
}
