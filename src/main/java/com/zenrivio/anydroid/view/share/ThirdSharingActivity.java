/*
 * Receives files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and shows an
 * icon and a title for them. A shared path ending in /base.apk is treated as an app package and
 * described through ApkQuery; other URIs are resolved to file paths. When the share button is
 * pressed, startUpload runs prepareUpload and then openMainActivity through RxHelper, under a
 * fresh task id. That puts the paths in PendingRequests and opens MainActivity with the task id
 * and the total size. handShareIntent must run after initViews, because it writes to the views and
 * reads the stored intent.
 */
package com.zenrivio.anydroid.view.share;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.apk.ApkQuery;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.protocol.AppMetaData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import rx.RxHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.StringUtil;
import app.util2.JsonUtils;
import com.zenrivio.anydroid.util.FileIconUtils;
import app.util2.DeviceId;
import app.session.PendingRequests;

import log.Logger;

import apps.AppFileInfo;

public class ThirdSharingActivity extends BaseActivity {
    private static final String TAG = ThirdSharingActivity.class.getName();

    private TextView titleText;
    private TextView shareButton;
    private TextView cancelButton;
    private ImageView icon;
    private Intent intent;
    private ArrayList<Uri> uris;
    private AppMetaData appMetaData;
    /**
     * totalSize is summed in prepareUpload and sent to MainActivity as select_file_size.
     */
    private long totalSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        initViews();
        // Only the first intent is wrapped here, so a failure while handling it is logged and the
        // screen stays open.
        try {
            handShareIntent(intent);
        } catch (Exception e) {
            Logger.e(TAG, "handShareIntent:" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the stored one before the files are read again.
        setIntent(intent);
        handShareIntent(intent);
    }

    private void handShareIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        // A new share replaces the files and app of the previous one.
        uris = null;
        appMetaData = null;
        String action = intent.getAction();
        Uri uri = null;
        if (Intent.ACTION_SEND.equals(action) ) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // uris was just set to null, so for a single share this always builds a new one-item
            // list.
            if (null == uris) {
                uris = new ArrayList<>();
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) ) {
            // For a multiple share, only the first URI decides the icon and, if the title is not a
            // count, the title.
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null && uris.size() > 0) {
                uri = uris.get(0);
            }
        }
        if (uri == null) {
            return;
        }
        String url = null;
        String path = uri.getPath();
        // An installed app's package is named base.apk, so this path is treated as an app, and the
        // app's own url replaces the URI path.
        if (path.endsWith("/base.apk")) {
            appMetaData = new ApkQuery().getShareApp(path);
            url = appMetaData.getUrl();
        }
        // If the app gives no url, or the share is not an app, the URI is resolved to a file path
        // instead.
        if (TextUtils.isEmpty(url)) {
            url = getRealPath(uri);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }


        // For an app, its icon bitmap is used if ApkQuery can read one; otherwise a generic icon
        // is chosen from the file type of the url.
        if(appMetaData!=null){
            if(new ApkQuery().getApkIconBitmap(appMetaData.getUrl())!=null) {
                icon.setImageBitmap(new ApkQuery().getApkIconBitmap(appMetaData.getUrl()));
            }else{
                int iconRes = FileIconUtils.getIcon(FileClassification.getInstance().getFileTypeFromUrl(url));
                icon.setImageResource(iconRes);
            }
        }else {
            int iconRes = FileIconUtils.getIcon(FileClassification.getInstance().getFileTypeFromUrl(url));
            // For files, the image loader tries the URI itself, for example to show a picture, and
            // falls back to the type icon while loading, for an empty URI or on failure.
            MainApplication.imageLoader.displayImage(uri.toString(), icon,//options
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(iconRes)
                            .showImageForEmptyUri(iconRes)
                            .showImageOnFail(iconRes)
                            .cacheOnDisk(true)
                            .build());
        }

        // A single item shows the app name or the file name; more than one shows the formatted
        // count.
        if (uris.size() == 1) {
            if(appMetaData!=null){
                titleText.setText(appMetaData.getName());
            }else {
                File file = new File(url);
                titleText.setText(file.getName());
            }
        } else {
            String text = getString(R.string.format_files_to_send);
            titleText.setText(StringUtil.format(text, String.valueOf(uris.size())));
        }
    }

    private String getRealPath(Uri uri) {
        String uriStr = String.valueOf(uri);
        // A file:// URI already holds the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA} , null, null, null)) {
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (index > -1) {
                            uriStr = cursor.getString(index);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.d(TAG, "get realPath from Content Uri ex:" + ex.getMessage());
            }
        }
        return uriStr;
    }

    private void initViews() {
        intent = getIntent();

        cancelButton = findViewById(R.id.text_cancel);
        shareButton = findViewById(R.id.text_share);
        icon = findViewById(R.id.icon);
        titleText = findViewById(R.id.text_title);

        setListenner();
    }

    /**
     * Runs as the RxHelper function. It returns "No" when no URI resolves to a non-empty path,
     * otherwise "OK". For an app, the list holds the AppFileInfo JSON instead of a file path.
     * totalSize adds up File.length() of every path, or of the apk for an app. The list is kept
     * under taskId for MainActivity, which sends it.
     */
    private Object prepareUpload(String taskId, Object data) {
        List<String> paths = new ArrayList<>();
        if (appMetaData == null) {
            for (Uri uri : uris) {
                String path = getRealPath(uri);
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
            if (paths.size() == 0) {
                return "No";
            }
            String newPath = paths.get(0);
            String type = FileClassification.getInstance().getFileTypeFromUrl(newPath);
        }else{
            AppFileInfo appFileInfo = new AppFileInfo(appMetaData.getName()+".apk",appMetaData.getUrl());
            String fileInfoStr = JsonUtils.toJson(appFileInfo);
            paths.add(fileInfoStr);
        }
        for (String path:paths) {
            // For an app, the list entry is JSON rather than a path, so the size is taken from the
            // apk file at the app's url.
            File newFile = new File(appMetaData == null ? path : appMetaData.getUrl());
            totalSize += newFile.length();
        }
        PendingRequests.getInstance().register(taskId, paths);



        return "OK";
    }

    private void openMainActivity(String taskId, Object data) {
        // Only the result "OK" opens MainActivity; for "No" the share is dropped without a
        // message.
        if ("OK".equals(data)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("taskId", taskId);
            intent.putExtra("select_file_size", totalSize);
            startActivity(intent);
        }
    }

    private void startUpload() {
        // This returns when no share was parsed, so prepareUpload never runs without a list.
        if (uris == null) {
            return;
        }
        final String taskId = DeviceId.generateFallbackId();
        // The same taskId reaches both steps, so the list that prepareUpload stores can be looked
        // up by MainActivity.
        new RxHelper<>().subscribeFunction("", data -> prepareUpload(taskId, data), data -> openMainActivity(taskId, data));
    }

    private void setListenner() {
        cancelButton.setOnClickListener(v -> finish());
        shareButton.setOnClickListener(v -> {
            // Only a send action starts the upload, but the screen closes in either case.
            if (Intent.ACTION_SEND.equals(intent.getAction())
                    || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                startUpload();
            }
            finish();
        });
    }
}
