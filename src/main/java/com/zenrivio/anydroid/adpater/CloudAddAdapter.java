package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.cloud.CloudVM;

import java.util.List;

/**
 * Cells of CloudAddActivity's grid: one kind of drive each. Taps are handled by the screen.
 */
public class CloudAddAdapter extends RecyclerView.Adapter<CloudAddAdapter.Holder> {
    private final List<CloudVM> items;
    private final LayoutInflater inflater;

    public CloudAddAdapter(List<CloudVM> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_cloud_add, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CloudVM vm = items.get(position);
        holder.icon.setImageResource(vm.getIconId());
        holder.name.setText(vm.getCloudName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cloud_icon);
            name = itemView.findViewById(R.id.cloud_name);
        }
    }
}
