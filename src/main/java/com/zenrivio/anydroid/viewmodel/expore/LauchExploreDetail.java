package com.zenrivio.anydroid.viewmodel.expore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.anydroid.view.contact.ContactActivity;
import com.zenrivio.anydroid.view.explore.ApkActivity;
import com.zenrivio.anydroid.view.explore.AudioActivity;
import com.zenrivio.anydroid.view.explore.AudioAlbumActivity;
import com.zenrivio.anydroid.view.explore.AudioCategoryActivity;
import com.zenrivio.anydroid.view.explore.DocumentActivity;
import com.zenrivio.anydroid.view.explore.DocumentDetailActivity;
import com.zenrivio.anydroid.view.explore.FilesActivity;
import com.zenrivio.anydroid.view.explore.PhotoAlbumActivity;
import com.zenrivio.anydroid.view.explore.VideoActivity;

import log.Logger;

/**
 * Maps an ExploreVM category to the screen to open; the explore and transfer methods mirror each
 * other over the same categories.
 */
public class LauchExploreDetail {
    private static final String TAG = LauchExploreDetail.class.getName();
    /** The transfer screens come with their own issue, so they are started by name. */
    private static final String TRANSFER = "com.zenrivio.anydroid.view.transfer.";

    /**
     * Handles the top-level categories; an empty or null category returns without starting
     * anything.
     */
    public void lauch(Context context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        // Categories not listed here leave the intent with no target class; any exception from
        // startActivity is caught and only logged.
        switch (category) {
            case ExploreCategory.files:
                intent.setClass(context, FilesActivity.class);
                break;
            case ExploreCategory.image:
                intent.setClass(context, PhotoAlbumActivity.class);
                break;
            case ExploreCategory.audio:
                intent.setClass(context, AudioCategoryActivity.class);
                break;
            case ExploreCategory.video:
                intent.setClass(context, VideoActivity.class);
                break;
            case ExploreCategory.documents:
                intent.setClass(context, DocumentActivity.class);
                break;
            case ExploreCategory.contact:
                intent.setClass(context, ContactActivity.class);
                break;
            // zip opens the document detail screen, which receives the category as the
            // document_category extra.
            case ExploreCategory.zip:
                intent.setClass(context, DocumentDetailActivity.class);
                intent.putExtra("document_category", exploreVM.getCategory());
                break;
            case ExploreCategory.apk:
                intent.setClass(context, ApkActivity.class);
                break;
        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch export activity ex:" + ex.getMessage());
        }
    }

    /**
     * song, sound_recording and ring share AudioActivity, while singer and audio_album share
     * AudioAlbumActivity; only the category extra tells them apart.
     */
    public void lauchAudio(Activity context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        // Other categories leave the intent with no extra and no target class.
        switch (category) {
            case ExploreCategory.song:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, AudioActivity.class);
                break;
            case ExploreCategory.singer:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, AudioAlbumActivity.class);
                break;
            case ExploreCategory.audio_album:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, AudioAlbumActivity.class);
                break;
            case ExploreCategory.sound_recording:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, AudioActivity.class);
                break;
            case ExploreCategory.ring:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, AudioActivity.class);
                break;
        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }

    /**
     * Transfer counterpart of lauch, with the same category-to-screen mapping and extras.
     */
    public void lauchTransfer(Context context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        switch (category) {
            case ExploreCategory.files:
                intent.setClassName(context, TRANSFER + "TransferFilesActivity");
                break;
            case ExploreCategory.image:
                intent.setClassName(context, TRANSFER + "TransferPhotoAlbumActivity");
                break;
            case ExploreCategory.audio:
                intent.setClassName(context, TRANSFER + "TransferAudioCategoryActivity");
                break;
            case ExploreCategory.video:
                intent.setClassName(context, TRANSFER + "TransferVideoActivity");
                break;
            case ExploreCategory.documents:
                intent.setClassName(context, TRANSFER + "TransferDocumentActivity");
                break;
            case ExploreCategory.contact:
                intent.setClassName(context, TRANSFER + "TransferContactActivity");
                break;
            // The same document_category extra as in the explore zip case.
            case ExploreCategory.zip:
                intent.setClassName(context, TRANSFER + "TransferDocumentDetailActivity");
                intent.putExtra("document_category", exploreVM.getCategory());
                break;
            case ExploreCategory.apk:
                intent.setClassName(context, TRANSFER + "TransferApkActivity");
                break;
        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }

    /**
     * Transfer counterpart of lauchAudio: singer and audio_album share TransferAudioAlbumActivity,
     * and the rest use TransferAudioActivity.
     */
    public void lauchTransferAudio(Activity context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        switch (category) {
            case ExploreCategory.song:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClassName(context, TRANSFER + "TransferAudioActivity");
                break;
            case ExploreCategory.singer:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClassName(context, TRANSFER + "TransferAudioAlbumActivity");
                break;
            case ExploreCategory.audio_album:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClassName(context, TRANSFER + "TransferAudioAlbumActivity");
                break;
            case ExploreCategory.sound_recording:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClassName(context, TRANSFER + "TransferAudioActivity");
                break;
            case ExploreCategory.ring:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClassName(context, TRANSFER + "TransferAudioActivity");
                break;
        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }
}
