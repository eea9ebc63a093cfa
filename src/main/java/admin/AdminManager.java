package admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anydroid.broadcast.AdminReceiver;

import app.util2.PrefsUtil;

/**
 * Factory reset asked for by the desktop (FactoryResetMessage). Wiping needs this app to be a
 * device administrator (AdminReceiver, xml/device_admin).
 */
public class AdminManager {
    private static AdminManager instance;
    private final Context context;
    private final DevicePolicyManager policyManager;
    private final ComponentName adminComponent;

    private AdminManager(Context context) {
        this.context = context;
        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, AdminReceiver.class);
    }

    public static synchronized AdminManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdminManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Wipes the phone when this app is already an administrator. Otherwise asks the user to make it
     * one and keeps the "wipe" flag, so that AdminReceiver.onEnabled posts FactoryResetMessage
     * again once the user agrees.
     */
    public void requestAdmin() {
        if (policyManager.isAdminActive(adminComponent)) {
            PrefsUtil.put(context, "wipe", false);
            policyManager.wipeData(0);
            return;
        }
        PrefsUtil.put(context, "wipe", true);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
