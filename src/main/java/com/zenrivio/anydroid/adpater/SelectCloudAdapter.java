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
import com.zenrivio.anydroid.cloud.CloudDisplay;

import java.util.List;

import misavik.basicmodel.CloudUser;

/**
 * Rows of CloudFragment: one drive account each. A tap opens it, the arrow shows its details and
 * the bin removes it.
 */
public class SelectCloudAdapter extends RecyclerView.Adapter<SelectCloudAdapter.Holder> {
    private List<CloudUser> items;
    private final LayoutInflater inflater;
    private int arrowIcon;
    private CallBack callBack;

    public interface CallBack {
        void cloudDetails(int position);

        void cloudDelete(int position);

        void itemClick(int position);
    }

    public SelectCloudAdapter(Context context, List<CloudUser> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setArrowIcon(int arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public CloudUser getItem(int position) {
        return items.get(position);
    }

    public void update(List<CloudUser> list) {
        items = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(inflater.inflate(R.layout.item_select_cloud, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.itemClick(holder.getAdapterPosition());
            }
        });
        holder.arrow.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.cloudDetails(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.cloudDelete(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CloudUser user = items.get(position);
        String tag = user.getCloudUserInfo().getCloudTag();
        holder.icon.setImageResource(CloudDisplay.getCloudIcon(tag));
        holder.name.setText(CloudDisplay.getTitle(tag));
        holder.account.setText(user.getCloudUserInfo().getUserAccount());
        if (arrowIcon != 0) {
            holder.arrow.setImageResource(arrowIcon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon, arrow, delete;
        final TextView name, account;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.cloud_icon);
            name = itemView.findViewById(R.id.cloud_name);
            account = itemView.findViewById(R.id.cloud_account);
            arrow = itemView.findViewById(R.id.cloud_arrow);
            delete = itemView.findViewById(R.id.cloud_delete);
        }
    }
}
