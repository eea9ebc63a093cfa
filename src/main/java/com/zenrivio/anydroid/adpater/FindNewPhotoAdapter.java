package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.view.backup.NewPhotoDetailActivity;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;

import java.util.List;

/**
 * Thumbnails of the new photos. A photo marked selected is the last cell shown: it covers the
 * rest with "+count", and a tap on it opens all of them in NewPhotoDetailActivity.
 */
public class FindNewPhotoAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<PhotoViewData> data;

    public FindNewPhotoAdapter(Context context, List<PhotoViewData> data, GridView gridView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelected()) {
                return i + 1;
            }
        }
        return data.size();
    }

    @Override
    public PhotoViewData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_find_new_photo, parent, false);
        PhotoViewData photo = data.get(position);
        ImageView imageView = view.findViewById(R.id.new_photo_thumb);
        MainApplication.imageLoader.displayImage("file://" + photo.getUrl(), imageView);
        TextView more = view.findViewById(R.id.new_photo_more);
        if (photo.isSelected()) {
            more.setVisibility(View.VISIBLE);
            more.setText("+" + (data.size() - position));
            view.setOnClickListener(v -> {
                SavePreference.save(context, "new_photo_list", FastTransJson.toJson(data));
                context.startActivity(new Intent(context, NewPhotoDetailActivity.class));
            });
        } else {
            more.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
        return view;
    }
}
