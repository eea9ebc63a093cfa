package com.zenrivio.anydroid.model.whatsapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.file.BuildFileMeta;
import com.zenrivio.anydroid.model.file.FileModel;
import com.zenrivio.anydroid.view.activity.PermissionActivity;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.response.permission.CheckPermissionResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.permission.PermissionHelper;
import app.util2.AppUtil;

import log.Logger;

/**
 * WhatsApp on this phone: its backup, installed variants, media, contacts and the checks before a
 * backup or restore. The "type" parameter picks the variant: "business" for WhatsApp Business,
 * otherwise WhatsApp. Each variant is {type, package (also its contacts' account type), folder}.
 */
public class WhatsAppModel extends BaseModel {
    private final static String TAG = WhatsAppModel.class.getName();
    private final static String[] WHATSAPP = {"whatsapp", "com.whatsapp", "WhatsApp"};
    private final static String[] BUSINESS = {"business", "com.whatsapp.w4b", "WhatsApp Business"};
    private final static String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String[] variant(RequestData requestData) {
        return BUSINESS[0].equals(requestData.getParameters().get("type")) ? BUSINESS : WHATSAPP;
    }

    /**
     * Android/media/<package>/<folder> where WhatsApp keeps its files since Android 11, else
     * <folder> at the root of the storage.
     */
    private File folder(String[] variant) {
        File root = Environment.getExternalStorageDirectory();
        File media = new File(root, "Android/media/" + variant[1] + "/" + variant[2]);
        return media.isDirectory() ? media : new File(root, variant[2]);
    }

    /**
     * The newest message backup (Databases/msgstore*.db.crypt*), or null.
     */
    private File backup(String[] variant) {
        File[] files = new File(folder(variant), "Databases").listFiles((dir, name) -> name.startsWith("msgstore") && name.contains(".db.crypt"));
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (newest == null || file.lastModified() > newest.lastModified()) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    private boolean storageAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return new PermissionHelper(context).hasAllPermissions(STORAGE);
    }

    private ResponseData available(boolean available) {
        CheckPermissionResponseData data = new CheckPermissionResponseData();
        data.setAvailable(available);
        return new ResponseData().createJson(new Gson().toJson(data));
    }

    /**
     * Streams the newest backup, as a download (Range and transfer progress as for files).
     */
    private ResponseData exportBackup(RequestData requestData) {
        File backup = backup(variant(requestData));
        if (backup == null) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        requestData.getParameters().put("path", backup.getPath());
        ResponseData responseData = new FileModel().exportFile(requestData);
        responseData.addHeader("Content-Disposition", "attachment; filename=" + backup.getName());
        return responseData;
    }

    /**
     * The variants installed, e.g. ["whatsapp","business"].
     */
    private ResponseData whatsAppType() {
        Context context = MainApplication.getAppContext();
        List<String> types = new ArrayList<>();
        for (String[] variant : new String[][]{WHATSAPP, BUSINESS}) {
            if (AppUtil.isAppInstalled(context, variant[1])) {
                types.add(variant[0]);
            }
        }
        return new ResponseData().createJson(new Gson().toJson(types));
    }

    /**
     * The files under Media (images, video, voice notes, documents...), as file metadata.
     */
    private ResponseData mediaList(RequestData requestData) {
        List<FileMetaData> list = new ArrayList<>();
        addFiles(new File(folder(variant(requestData)), "Media"), new BuildFileMeta(), list);
        return new ResponseData().createJson(new Gson().toJson(list));
    }

    private void addFiles(File dir, BuildFileMeta buildFileMeta, List<FileMetaData> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, buildFileMeta, list);
            } else if (!file.getName().startsWith(".")) {
                FileMetaData meta = buildFileMeta.getFileMetaData(file.getPath());
                if (meta != null) {
                    list.add(meta);
                }
            }
        }
    }

    /**
     * The contacts WhatsApp synced into the phone's contacts: [{id, name, number}]. Their profile
     * rows hold the WhatsApp id ("<number>@s.whatsapp.net") in data1.
     */
    private ResponseData contacts(RequestData requestData) {
        String[] variant = variant(requestData);
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        List<Map<String, String>> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1};
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
        String[] args = {variant[1], "vnd.android.cursor.item/vnd." + variant[1] + ".profile"};
        try (Cursor cursor = MainApplication.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, args, ContactsContract.Data.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                String jid = cursor.getString(2);
                Map<String, String> contact = new LinkedHashMap<>();
                contact.put("id", cursor.getString(0));
                contact.put("name", cursor.getString(1));
                contact.put("number", jid == null ? null : jid.split("@")[0]);
                contacts.add(contact);
            }
        } catch (SecurityException e) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        return responseData.createJson(gson.toJson(contacts));
    }

    /**
     * Whether the app may read WhatsApp's folder; when not, asks the user for it.
     */
    private ResponseData checkStoragePermission() {
        Context context = MainApplication.getAppContext();
        boolean available = storageAccess(context);
        if (!available) {
            try {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                } else {
                    intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                    intent.setClass(context, PermissionActivity.class);
                    intent.putExtra("permissionKind", "permissions");
                    intent.putExtra("permissionRequire", new Gson().toJson(STORAGE));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                Logger.d(TAG, "acqurie storage permission ex:" + ex.getMessage());
            }
        }
        return available(available);
    }

    /**
     * A backup can be restored when this WhatsApp is installed and its folder can be written.
     */
    private ResponseData checkRestore(RequestData requestData) {
        Context context = MainApplication.getAppContext();
        return available(AppUtil.isAppInstalled(context, variant(requestData)[1]) && storageAccess(context));
    }

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        ResponseData responseData = null;
        switch (method) {
            case "load":
                responseData = exportBackup(requestData);
                break;
            case "whatsapptype":
                responseData = whatsAppType();
                break;
            case "whatsappisbackup":
                responseData = available(backup(variant(requestData)) != null);
                break;
            case "whatsappmedialist":
                responseData = mediaList(requestData);
                break;
            case "whatsappcontact":
                responseData = contacts(requestData);
                break;
            case "checkwhatsappstoragepermmsion":
                responseData = checkStoragePermission();
                break;
            case "checkwhatsapprestore":
                responseData = checkRestore(requestData);
                break;
        }
        return responseData;
    }
}
