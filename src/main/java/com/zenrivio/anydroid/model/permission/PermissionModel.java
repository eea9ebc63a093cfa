/*
 * Routes permission requests by the "method" parameter to three handlers, and each handler returns
 * a JSON ResponseData. checkPermission turns requested ids into Android permission strings and
 * checks them with PermissionHelper. If any is missing, it starts PermissionActivity.
 * checkSecondarysdcardSettings does the same for a missing storage path, and permissionSettings
 * opens the system details page for this app. Every screen is started from the application context
 * with FLAG_ACTIVITY_NEW_TASK, and each handler replies at once rather than waiting for what the
 * user chooses.
 */
package com.zenrivio.anydroid.model.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.view.activity.PermissionActivity;
import com.zenrivio.protocol.request.permission.PermissionItemRequestData;
import com.zenrivio.protocol.request.permission.PermissionRequestData;
import com.zenrivio.protocol.request.permission.PermissionSettingsResponseData;
import com.zenrivio.protocol.response.permission.CheckPermissionResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import app.session.AppNetwork;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

import app.permission.PermissionHelper;

public class PermissionModel extends BaseModel {
    private final static String TAG = PermissionModel.class.getName();

    /**
     * Maps the requested permission ids (e.g. "CAMERA", "READ_SMS") to Android permissions
     * and opens the permission screen when some of them are not granted yet.
     */
    public ResponseData checkPermission(RequestData requestData) {
        Map<String, String> map = new HashMap<>();
        // Only below API 33 (TIRAMISU) are the two storage ids mapped. On 33 and above a request
        // naming only those ids ends in the parameter error at the second empty check.
        int version = android.os.Build.VERSION.SDK_INT;
        if (version < android.os.Build.VERSION_CODES.TIRAMISU) {
            map.put("READ_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            map.put("WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        map.put("CAMERA", "android.permission.CAMERA");
        map.put("READ_CONTACTS", "android.permission.READ_CONTACTS");
        map.put("WRITE_CONTACTS", "android.permission.WRITE_CONTACTS");
        map.put("READ_CALL_LOG", "android.permission.READ_CALL_LOG");
        map.put("WRITE_CALL_LOG", "android.permission.WRITE_CALL_LOG");
        map.put("READ_SMS", "android.permission.READ_SMS");
        map.put("READ_CALENDAR", "android.permission.READ_CALENDAR");
        map.put("WRITE_CALENDAR", "android.permission.WRITE_CALENDAR");

        Gson gson = new Gson();
        String str = requestData.getJson();
        Type type = new TypeToken<PermissionRequestData>() {}.getType();
        PermissionRequestData permissionRequestData = gson.fromJson(str, type);
        ResponseData responseData = new ResponseData();
        // A null body, a null list or an empty list yields the parameter error before any
        // permission is checked.
        if (permissionRequestData == null || permissionRequestData.getPermissions() == null || permissionRequestData.getPermissions().size() == 0) {
            BuildErrorMessage.parameters(responseData, gson);
            return responseData;
        }
        List<PermissionItemRequestData> permissionData = permissionRequestData.getPermissions();
        List<String> permissionNames = new ArrayList<>();
        // Ids not in the map are skipped without error, and a repeated id is added twice. For
        // example, ids ["CAMERA", "FOO"] give ["android.permission.CAMERA"].
        for (PermissionItemRequestData permissionItem : permissionData) {
            String key = permissionItem.getId();
            if (map.containsKey(key)) {
                permissionNames.add(map.get(key));
            }
        }
        // Every requested id was unknown, so the caller gets the same parameter error as for an
        // empty request.
        if (permissionNames.size() == 0) {
            BuildErrorMessage.parameters(responseData, gson);
            return responseData;
        }

        String[] arr = new String[permissionNames.size()];
        arr = permissionNames.toArray(arr);
        // check starts true and becomes false only when hasAllPermissions returns false. An
        // exception in the try block is only logged, so check keeps the value it had at that
        // point.
        boolean check = true;
        try {
            Context context = MainApplication.getAppContext();
            PermissionHelper permissionHelper = new PermissionHelper(context);
            if (!permissionHelper.hasAllPermissions(arr)) {
                check = false;
                // The activity gets the kind "permissions" and the JSON array of Android
                // permission names as extras.
                Intent permissionsIntent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                permissionsIntent.setClass(context, PermissionActivity.class);
                permissionsIntent.putExtra("permissionKind", "permissions");
                permissionsIntent.putExtra("permissionRequire", gson.toJson(arr));
                context.startActivity(permissionsIntent);
            }
        } catch (Exception ex) {
            Logger.d(TAG, "acqurie permission ex:" + ex.getMessage());
        }

        // available is false whenever the permission screen was launched, because the response is
        // built right away.
        CheckPermissionResponseData checkPermissionResponseData = new CheckPermissionResponseData();
        checkPermissionResponseData.setAvailable(check);
        responseData.createJson(gson.toJson(checkPermissionResponseData));
        return responseData;
    }

    /**
     * check secondary sdcard
     */
    public ResponseData checkSecondarysdcardSettings(RequestData requestData) {
        // A null or empty storage path counts as not set: the selection screen is launched and
        // available is false.
        String path = AppNetwork.getInstance().getStoragePath();
        CheckPermissionResponseData permissionResponseData = new CheckPermissionResponseData();
        boolean check = true;
        if (TextUtils.isEmpty(path)) {
            check = false;
            launchSdcardSelect();
        }
        permissionResponseData.setAvailable(check);
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(permissionResponseData));
        return responseData;
    }

    /**
     * open settings
     */
    public ResponseData permissionSettings(RequestData data) {
        // The URI becomes "package:com.zenrivio.anydroid", a hard-coded package name rather than
        // one read from the context.
        final String SCHEME = "package";
        Gson gson = new Gson();
        Intent permissionsIntent = new Intent();
        permissionsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts(SCHEME, "com.zenrivio.anydroid", null);
        permissionsIntent.setData(uri);
        Context context = MainApplication.getAppContext();
        // Unlike the other launches, this startActivity is not inside a try block, so an exception
        // here reaches the caller.
        context.startActivity(permissionsIntent);
        ResponseData responseData = new ResponseData();
        // The reply is an empty PermissionSettingsResponseData, which says nothing about what the
        // user does on the settings page.
        responseData.createJson(gson.toJson(new PermissionSettingsResponseData()));
        return responseData;
    }

    /**
     * Starts PermissionActivity with the kind "secondary_sdcard" and no permission list. A launch
     * failure is only logged, so the caller still receives available=false.
     */
    private void launchSdcardSelect() {
        try {
            Context context = MainApplication.getAppContext();
            Intent permissionsIntent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            permissionsIntent.setClass(context, PermissionActivity.class);
            permissionsIntent.putExtra("permissionKind", "secondary_sdcard");
            context.startActivity(permissionsIntent);
        } catch (Exception ex) {
            Logger.d(TAG, "acqurie secondary  permission ex:" + ex.getMessage());
        }
    }

    @Override
    public ResponseData request(RequestData requestData) {
        // An unknown method value leaves responseData null. A missing "method" key makes the
        // switch on a null String throw NullPointerException.
        Map<String, String> map = requestData.getParameters();
        String method = map.get("method");
        ResponseData responseData = null;
        switch (method) {
            case "checkpermission":
                responseData = checkPermission(requestData);
                break;
            case "permissionSettings":
                responseData = permissionSettings(requestData);
                break;
            case "checksecondarysdcardsettings":
                responseData = checkSecondarysdcardSettings(requestData);
                break;
            default:
                break;
        }

        return responseData;
    }
}
