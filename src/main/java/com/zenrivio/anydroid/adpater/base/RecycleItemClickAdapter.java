/*
 * Base RecyclerView adapter that wires item clicks and long clicks to position-based listeners
 * while binding. Creating holders and counting items are left to subclasses, since the defaults
 * here return null and 0. Listeners are read when a holder is bound, so a listener set later
 * reaches only holders bound after that.
 */
package com.zenrivio.anydroid.adpater.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleItemClickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // A new listener object is attached on every bind. When no listener is set, nothing is
        // attached here.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays current if items move without
                    // a rebind.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(currentPosition);
                    }
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int currentPosition = holder.getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an item, e.g. after a
                    // removal before the next layout. Returning false leaves that long press
                    // unconsumed.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    // The listener's return value decides whether the long press is consumed.
                    // Returning true keeps it from also producing a click.
                    return itemLongClickListener.onItemLongClick(currentPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position);
    }
}
