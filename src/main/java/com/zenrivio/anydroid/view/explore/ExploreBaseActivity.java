/*
 * Base for explore screens: sends URIs to a share chooser, caps a share at 100 files with a
 * dialog, maps file paths to MediaStore or FileProvider URIs, and drives a PulseAnimator loading
 * indicator. onCreate creates the animator and dialog and registers with EventBus, so subclasses
 * must call super.onCreate before startTracking or checkShareLimit. An incoming SwitchEventMessage
 * finishes the activity.
 */
package com.zenrivio.anydroid.view.explore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import animation.PulseAnimator;

import app.session.ConnectionState;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.CloudUploadTips;
import com.zenrivio.anydroid.eventbus.SwitchEventMessage;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.widget.SetDialogView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreBaseActivity extends BaseActivity {
    private SetDialogView dialog;

    /**
     * An empty list sends nothing. One URI goes out with ACTION_SEND as a single stream extra,
     * several with ACTION_SEND_MULTIPLE as a list. The read-permission flag lets the chosen app
     * open content URIs.
     */
    protected void shareUris(ArrayList<Uri> uris) {
        if (uris.isEmpty()) return;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            Uri fileUri = uris.get(0);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Returns true and shows a dialog when more than 100 files are chosen: 101 gives true, 100
     * gives false. Callers abandon the share on true.
     */
    protected boolean checkShareLimit(int selectSize) {
        boolean canShare = false;
        if (selectSize > 100) {
            canShare = true;
            dialog.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void cancel(View v) {

                }

                @Override
                public void confirm(View v) {

                }
            }, "快速分享", "最多支持一次分享100个文件", null, getString(R.string.ok));
        }
        return canShare;
    }

    /**
     * Picks the MediaStore collection by file type and scans every row for a DATA path equal to
     * fileId. Returns the collection URI with that row's _ID appended (e.g. id 42 gives ".../42"),
     * or the app's FileProvider URI of the file when no row matches.
     */
    protected Uri toMediaUri(String fileId) {
        final String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileId);
        Uri contentUri = null;
        Uri tempContentUri = null;
        switch (fileType) {
            case "image":
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case "video":
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case "audio":
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                contentUri = MediaStore.Files.getContentUri("external");
        }
        // managedQuery ties the cursor's lifecycle to this activity.
        Cursor cursor = managedQuery(contentUri, null, null, null, null);
        cursor.moveToFirst();
        final String picPath = fileId;
        tempContentUri = null;
        while (!cursor.isAfterLast()) {
            String picPath1 = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            if (picPath.equals(picPath1)) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                tempContentUri = Uri.withAppendedPath(contentUri, "" + id);
                break;
            }
            cursor.moveToNext();
        }
        // Files the media index does not hold (documents, APKs, vCards) go out through the app's
        // FileProvider.
        if (tempContentUri == null) {
            tempContentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileId));
        }
        return tempContentUri;
    }

    protected void startTracking(){
        // The animator is created in onCreate, so this must not be called before super.onCreate
        // has run.
        lifecycleHelper.startAnimation(this);
    }


    protected void stopTracking() {
        lifecycleHelper.hideAfterDelay(this);
    }

    private PulseAnimator lifecycleHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper=new PulseAnimator();
        EventBus.getDefault().register(this);
        dialog=new SetDialogView(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, which avoids the exception EventBus throws for a
        // subscriber it does not know.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this instanceof PhotoAlbumActivity || this instanceof AudioCategoryActivity || this instanceof AudioAlbumActivity) {
        } else if (this instanceof DocumentActivity) {
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudUploadTips cloudUploadTips) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage switchEventMessage) {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (this instanceof PhotoAlbumActivity || this instanceof AudioCategoryActivity || this instanceof AudioAlbumActivity || this instanceof DocumentActivity) {

        } else {
            ConnectionState.getInstance().isConnected();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();



    }

}
