/*
 * Adapts a list of MoreDeviceBean items into rows built from item_radar_more_device. getView
 * inflates a row only when no recycled view is given, then binds it when the item's bean is a
 * WifiConnectionData. Row clicks are handled by an empty onClick, so nothing happens on click.
 */
package com.zenrivio.anydroid.widget.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.base.ListDataAdapter;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

public class RadarMoreDeviceAdapter extends ListDataAdapter<MoreDeviceBean> {
  public RadarMoreDeviceAdapter(Context context, List<MoreDeviceBean> all) {
    super(context, all);
  }

  @Override
  public View getView(int position, final View convertView, final ViewGroup parent) {
    View v = convertView;
    if (v == null) {
      v = LayoutInflater.from(context).inflate(R.layout.item_radar_more_device, parent, false);
    }
    // For any other bean type the row is returned as inflated or recycled, without binding.
    if (getItem(position).getBean() instanceof WifiConnectionData) {
      ((ImageView) v.findViewById(R.id.iv_radar_device_icon)).setImageResource(((WifiConnectionData) getItem(position).getBean()).getPlatform().equals("Android") ? R.drawable.icon_android : R.drawable.icon_ios);
      ((TextView) v.findViewById(R.id.text_radar_device_icon)).setText(((WifiConnectionData) getItem(position).getBean()).getDeviceName());
      // The connect control is hidden for every bound device row.
      v.findViewById(R.id.iv_radar_device_connect).setVisibility(View.GONE);
    }

    return v;

  }


  @Override
  public void onClick(View v) {

  }
}
