package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrivio.anydroid.backup.SelectCloudUser;

import java.util.List;

import misavik.basicmodel.CloudUser;

/**
 * The drives the new photos can be backed up to; a tap makes a row the one chosen.
 */
public class NewPhotoCloudSelectAdapter extends SelectBackUpCloudAdapter {
    private final List<SelectCloudUser> data;

    public NewPhotoCloudSelectAdapter(Context context, List<SelectCloudUser> data) {
        super(context, data);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        SelectCloudUser user = getItem(position);
        view.setOnClickListener(v -> {
            for (SelectCloudUser other : data) {
                other.setSelect(other == user);
            }
            notifyDataSetChanged();
        });
        return view;
    }
}
