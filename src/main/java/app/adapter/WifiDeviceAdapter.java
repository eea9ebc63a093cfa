/*
 * Shows Wi-Fi connection entries as rows with the device name and an icon chosen by platform.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrivio.anydroid.R;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

public class WifiDeviceAdapter extends ArrayAdapter<WifiConnectionData> {
    private int layoutResId;

    public WifiDeviceAdapter(Context context, int layoutResId, List<WifiConnectionData> dataList) {
        super(context, layoutResId, dataList);
        this.layoutResId = layoutResId;
    }

    @Override
    @NonNull
    public View getView(int position, View view, ViewGroup parent) {
        WifiConnectionData data = getItem(position);
        // A new row is inflated on every call, ignoring the recycled view passed in, with the
        // layout id kept from the constructor.
        View v = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        // The comparison is exact and case-sensitive; a null platform or any other value gets the
        // second icon.
        if ("iOS".equals(data.getPlatform())) {
            ((ImageView)v.findViewById(R.id.deviceIcon)).setImageResource(R.drawable.icon_phone_wifi);
        } else {
            ((ImageView)v.findViewById(R.id.deviceIcon)).setImageResource(R.drawable.icon_phone_bonjour);
        }

        ((TextView)v.findViewById(R.id.deviceName)).setText(data.getDeviceName());

        return v;
    }
}
