package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.backup.SelectCloudUser;
import com.zenrivio.anydroid.cloud.CloudDisplay;

import java.util.List;

import misavik.basicmodel.CloudUser;

/**
 * The drives the new photos can be backed up to; a tap makes a row the one chosen.
 */
public class NewPhotoCloudSelectAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<SelectCloudUser> data;

    public NewPhotoCloudSelectAdapter(Context context, List<SelectCloudUser> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public List<SelectCloudUser> getData() {
        return data;
    }

    /**
     * The chosen drive, or null when none is.
     */
    public CloudUser getSelect() {
        for (SelectCloudUser user : data) {
            if (user.isSelect()) {
                return user;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SelectCloudUser getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_backup_cloud, parent, false);
        SelectCloudUser user = data.get(position);
        ((ImageView) view.findViewById(R.id.backup_cloud_icon)).setImageResource(CloudDisplay.getCloudIcon(user.getCloudUserInfo().getCloudTag()));
        ((TextView) view.findViewById(R.id.backup_cloud_account)).setText(user.getCloudUserInfo().getUserAccount());
        view.findViewById(R.id.backup_cloud_check).setVisibility(user.isSelect() ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(v -> {
            for (SelectCloudUser other : data) {
                other.setSelect(other == user);
            }
            notifyDataSetChanged();
        });
        return view;
    }
}
