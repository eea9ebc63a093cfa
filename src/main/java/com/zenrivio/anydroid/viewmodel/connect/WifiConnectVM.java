/*
 * Starts QR-code connection. scanConnecte checks camera permission and runs QrScan only when it is
 * held. Without it, the method shows a toast, a settings dialog or a permission request, depending
 * on the Android version and on whether a rationale is due. showQrcode asks CheckWiFi first and
 * opens MyQrActivity only when the check passes, passing isScan as the "result" extra. The helper
 * objects are built in the constructor, except the permission helper, which is made on each scan.
 */
package com.zenrivio.anydroid.viewmodel.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import app.permission.PermissionHelper;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.connection.CheckWiFi;
import com.zenrivio.anydroid.model.connection.QrScan;
import com.zenrivio.anydroid.view.connect.MyQrActivity;

public class WifiConnectVM {
    private Context context;
    private Activity activity;
    private Boolean isScan = false;
    private CheckWiFi checkWiFi;
    private QrScan qrScan;
    private PermissionHelper appPermission;

    public WifiConnectVM(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        checkWiFi = new CheckWiFi(context);
        qrScan = new QrScan(activity, context);
    }


    /**
     * Scans only when camera permission is held. Below Android M there is only a toast. If a
     * rationale is due, the settings dialog is shown; otherwise permission is requested. The scan
     * is not retried here after a grant.
     */
    public void scanConnecte() {
        // A new PermissionHelper is made on every call and kept in the field.
        appPermission = new PermissionHelper(context);
        if (!appPermission.hasPermission(Manifest.permission.CAMERA)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(context, R.string.permission, Toast.LENGTH_LONG).show();
                return;
            }
            if (appPermission.shouldShowRationale(activity, new String[]{Manifest.permission.CAMERA})){
                appPermission.showPermissionDialog(context,context.getString(R.string.from_setting_open_camera_permission_msg));
                return;
            } else {
                // Request code 1 is the code the activity's permission result callback will
                // receive.
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
            return;
        }

        qrScan.scan();
    }


    public void showQrcode() {
        // The lambda acts only when the check reports true; a false result opens nothing.
        checkWiFi.Check(isCharge -> {
            if (isCharge) {
                Intent intent = new Intent();
                intent.setClass(context, MyQrActivity.class);
                intent.putExtra("result", isScan);
                context.startActivity(intent);

            }
        });
    }


}
