/*
 * Checks the connection type after refreshing WifiSettingsStore. On Wi-Fi it stores the phone's IP
 * in AppNetwork and calls back with true. Otherwise it shows a dialog that offers to open the
 * system Wi-Fi settings and does not call back at all. The callback never receives false.
 */
package com.zenrivio.anydroid.model.connection;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.lambdainterfacelib.IConsumer;

import app.session.AppNetwork;

import app.network.WifiSettingsStore;

public class CheckWiFi {

    /**
     * Used both to build the dialog and its strings and to start the settings activity. The intent
     * gets no FLAG_ACTIVITY_NEW_TASK, so starting it needs an Activity context.
     */
    private Context mContext;

    public CheckWiFi(Context context) {
        mContext = context;
    }

    public void Check(IConsumer<Boolean> callBack) {
        WifiSettingsStore.getInstance().refresh();
        AndroidInternetInfo internetInfo = WifiSettingsStore.getInstance().getInternetInfo();
        if (internetInfo != null) {
            // A null type counts as no connection, which also keeps the enum switch from throwing.
            if (internetInfo.internetType == null) internetInfo.internetType = InternetType.TYPE_NOCONNECTE;

            switch (internetInfo.internetType) {
                case TYPE_MOBILE:
                case TYPE_NOCONNECTE:
                    break;
                case TYPE_WIFI:
                    AppNetwork.getInstance().setLocalIp(internetInfo.ip);
                    callBack.accept(true);
                    return;
            }
        }

        // Reached for mobile data, no connection, or null info.
        customVlanSettingsDialog();
    }

    private void VLANSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mContext.startActivity(intent);
    }

    private void customVlanSettingsDialog() {
        SetDialogView settings = new SetDialogView(mContext);
        settings.setDialog(mContext, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                VLANSettings();
            }

            @Override
            public void cancel(View view) {
            }
        }, mContext.getString(R.string.no_wifi),
                mContext.getString(R.string.go_and_open_wifi), mContext.getString(R.string.cancel),
                mContext.getString(R.string.go_to_settings));
    }
}
