/*
 * Runs one permission-related flow chosen by the "permissionKind" extra, then finishes. The flow
 * is a runtime permission request, making this app the default SMS app, restoring the previous
 * default, or picking a storage tree. Results come back through onActivityResult with request code
 * 1000, 1001 or 1002, or through onRequestPermissionsResult for code 222. Each of these finishes
 * the activity. State is shared through the MessagePermissionProcess singleton: it holds the SMS
 * package that was default before the switch, and a finish flag that is set once an SMS flow ends,
 * whether it succeeded or failed.
 */
package com.zenrivio.anydroid.view.activity;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.permission.PermissionHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.anydroid.model.message.MessagePermissionProcess;

import log.Logger;

/**
 * Activity used to handle permission requests, default SMS app changes
 * and secondary sdcard access.
 */
public class PermissionActivity extends BaseActivity {
    private static final String TAG = PermissionActivity.class.getName();
    private Context context;
    private String[] permissions;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Kept so PermissionHelper receives this activity as its context.
        context = this;
        Intent intent = getIntent();
        String permissionType = intent.getStringExtra("permissionKind");
        handlePermissionRequst(permissionType,intent);
    }

    /**
     * Dispatches the request by its kind
     */
    private void handlePermissionRequst(String permissionType,Intent intent) {
        // A missing or empty kind returns without calling finish, as does any unrecognised kind
        // below, so the activity stays open.
        if (TextUtils.isEmpty(permissionType)) {
            return;
        }
        if (permissionType.equals("permissions")) {
            permission(intent);
        } else if (permissionType.equals("setDefaultSMSApp")) {
            setDefaultSMSApp();
        }else if(permissionType.equals("resetDefaultSMSApp")){
            resetSMSApp();
        }else if(permissionType.equals("secondary_sdcard")){
            Intent secondarySdcard = new Intent(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The chosen tree comes back in onActivityResult under 1002.
            startActivityForResult(secondarySdcard, 1002);
        }
    }
    private void handlerSecondarySdcard(int resultCode, Intent data) {
        if (resultCode== Activity.RESULT_OK){
            try {
                // The tree URI's string form is checked; one containing "primary" is taken as
                // built-in storage and only logged, and any other is handed to RecordUtil. A null
                // result intent lands in the catch.
                String path = data.getData().toString();
              if (!TextUtils.isEmpty(path)){
                  if (path.contains("primary")){
                      Logger.e(TAG,"user seleted phone sdcard");
                  }else {
                      RecordUtil.getInstance().writeOrupdate(path,this);
                  }
              }
            }catch (Exception e){
                Logger.e(TAG,"select secondary sdcard ex:"+e.getMessage());
            }
        }
    }

    private void permission(Intent intent) {
        // Expected to be a JSON array of permission names, for example
        // ["android.permission.READ_SMS"], parsed by Gson into the permissions field.
        String permissionRequire = intent.getStringExtra("permissionRequire");
        if(!TextUtils.isEmpty(permissionRequire)){
            Gson gson = new Gson();
            permissions = gson.fromJson(permissionRequire, new TypeToken<String[]>() {
            }.getType());
            // An empty array "[]" or a JSON null finishes at once without requesting anything.
            if (permissions == null || permissions.length == 0) {
                finish();
                return;
            }
            // Code 222 is answered by onRequestPermissionsResult, which finishes.
            new PermissionHelper(context).requestPermissions(this, permissions, 222);
        }else{
            finish();
        }
    }

    /**
     * Status quo recovery
     */
    private void resetSMSApp(){
            try {
                // The package saved by setDefaultSMSApp is preferred; if none was saved, the
                // current default is saved and used, so the restore target is whatever is default
                // now.
                String useSMSApp = MessagePermissionProcess.getInstance().getDefaultSmsApp();
                if (TextUtils.isEmpty(useSMSApp)) {
                    String currentDefaultApp = Telephony.Sms.getDefaultSmsPackage(this);
                    MessagePermissionProcess.getInstance().setDefaultSmsApp(currentDefaultApp);
                    useSMSApp = currentDefaultApp;
                }
                // On Android 10 and above no change-default dialog is shown here; the saved app is
                // launched, the flow is marked finished immediately, and this activity closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent useOtherApp = getPackageManager().getLaunchIntentForPackage(useSMSApp);
                    startActivity(useOtherApp);
                    MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
                    finish();
                } else {
                    // Below Android 10 the system change-default dialog is shown for the saved
                    // package, and its result arrives under 1001.
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, useSMSApp);
                    startActivityForResult(intent, 1001);
                }
            } catch (Exception e) {
                Logger.e(TAG,"set default sms ex:"+e.getMessage());
                MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
                finish();
            }
    }
    /**
     * Set the default sms application
     */
    private void setDefaultSMSApp() {
        try {
            // The current default is recorded only when nothing is saved yet, so repeated calls
            // keep the package that was default first.
            String useSMSApp = MessagePermissionProcess.getInstance().getDefaultSmsApp();
            if (TextUtils.isEmpty(useSMSApp)) {
                String currentDefaultApp = Telephony.Sms.getDefaultSmsPackage(this);
                MessagePermissionProcess.getInstance().setDefaultSmsApp(currentDefaultApp);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager manager = getSystemService(RoleManager.class);
                // On Android 10 and above the change goes through the SMS role request; if the
                // role does not exist the flow is marked finished without asking.
                if (manager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                    Intent intent = manager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    startActivityForResult(intent, 1000);
                } else {
                    MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
                    finish();
                }
            } else {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Below Android 10 the dialog asks to make this app's own package the default.
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "com.zenrivio.anydroid");
                startActivityForResult(intent, 1000);
            }
        } catch (Exception e) {
            Logger.e(TAG,"set default sms ex:"+e.getMessage());
            MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MessagePermissionProcess instance = MessagePermissionProcess.getInstance();
        switch (requestCode){
            case 1000:
            case 1001:
                // The flag is set whatever the result code, so a refused dialog also counts as
                // finished.
                instance.setSetSMSDefaultAppFinish(true);
                break;
            case 1002:
                // Case 1002 falls through to default, which only breaks.
                handlerSecondarySdcard(resultCode,data);
            default:
                break;
        }
        // Every returned result closes the activity, including unknown request codes.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes regardless of which permissions were granted.
        finish();
    }
}
