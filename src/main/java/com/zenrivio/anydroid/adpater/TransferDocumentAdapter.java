/*
 * Shows ExploreVM category entries in item_tran_document rows, each with an icon, a title and a
 * count line. The count line reads "--" for zero items; otherwise it is built from a singular or
 * plural string resource with the count filled in by StringUtil.format. Holders are created and
 * bound directly from the list passed in. In a grid, each entry takes one span.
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

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import java.util.List;

import app.util2.StringUtil;

public class TransferDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<ExploreVM> items;
    /**
     * Kept so that string resources can be read while binding rows.
     */
    private Context context;
    public TransferDocumentAdapter(Context context,List<ExploreVM> items){
        inflater=LayoutInflater.from(context);
        this.context=context;
        this.items=items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((DocumentViewHolder)holder,position);
    }
    private void bindItem(DocumentViewHolder holder, int position) {
        ExploreVM data=items.get(position);
        holder.titleView.setText(data.getTitle());
        holder.icon.setImageResource(data.getIconId());
        // Zero shows a dash placeholder instead of a "0 items" text.
        if(data.getCount()==0){
            holder.countView.setText("--");
        }
        else{
            String count="";
            // A count of 1 uses transfer_item. Any other non-zero count, for example 5, uses
            // transfer_items with "5" filled in, and negative counts also take the plural branch.
            if(data.getCount()==1){
                count= StringUtil.format(context.getString(R.string.transfer_item),String.valueOf(data.getCount()));
            }
            else{
                count=StringUtil.format(context.getString(R.string.transfer_items),String.valueOf(data.getCount()));
            }
            holder.countView.setText(count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view=inflater.inflate(R.layout.item_tran_document,parent,false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public TextView titleView,countView;
        public DocumentViewHolder(View itemView) {
            super(itemView);

            icon=itemView.findViewById(R.id.c_icon);
            titleView=itemView.findViewById(R.id.c_title);
            countView=itemView.findViewById(R.id.c_count);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, each position takes a single span.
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
}
