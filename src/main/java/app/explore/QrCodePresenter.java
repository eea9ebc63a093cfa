/*
 * Builds a share URL from the stored Wi-Fi address and the server port, and renders text as a QR
 * code bitmap for a ResultCallback.
 */
package app.explore;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.WriterException;
import com.zenrivio.anydroid.model.connection.AndroidInternetInfo;
import com.zenrivio.lambdainterfacelib.IConsumer;

import app.connect2.RemoteConnector;
import callback.ResultCallback;

import log.Logger;

import app.qrcode.QrCodeGenerator;

import app.session.AppNetwork;

import app.network.WifiSettingsStore;

public class QrCodePresenter<T,V> extends ReferenceHolder<T> {
    private String TAG=QrCodePresenter.class.getName();
    private ResultCallback view;

    public QrCodePresenter(ResultCallback view) {
        this.view = view;
    }

    public void fetchServerUrl(IConsumer<String> urlConsumer) {
        new RemoteConnector().connect(urlConsumer);
    }

    /**
     * Returns null when no internet info is stored or its ip is empty. Otherwise it joins ip and
     * port with a colon, then adds a group id and the current time in milliseconds, so two calls
     * give different strings unless they fall in the same millisecond.
     */
    public String buildServerUrl(Context context) {

        AndroidInternetInfo internetInfo= WifiSettingsStore.getInstance().getInternetInfo();
        if(internetInfo==null||TextUtils.isEmpty(internetInfo.ip)){
            return  null;
        }

        String port= AppNetwork.getInstance().getPort();
        // The group the scanning phone joins (HandleScanResult "phone" → /getgrouptask).
        return "http://share.example/?ip="+ internetInfo.ip+":"+port+"&groupId="+ app.util2.DeviceId.generateFallbackId()+"&s="+System.currentTimeMillis();

    }

    /**
     * On WriterException the error is logged and the view receives nothing; view.onResult runs
     * only with a non-null bitmap.
     */
    public void generateQrCode(String data) {
        QrCodeGenerator qrCodeGenerator = new QrCodeGenerator();
        Bitmap bitmap = null;
        int dimension = 260;
        try {
            bitmap = qrCodeGenerator.encodeQrCode(data, dimension);
        } catch (WriterException e) {
            Logger.e(TAG, "generate qr ex:" + e.getMessage());
        }
        if (bitmap != null) {
            view.onResult(bitmap);
        }
    }

}
