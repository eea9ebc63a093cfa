/*
 * Maps the category string of an ExploreVM to the activity that shows it and starts that activity.
 * All four methods follow one pattern: read the category, return early on null or empty, set the
 * target class and sometimes an extra in a switch, then start the intent inside a try that logs
 * any failure. lauch and lauchTransfer cover the top-level categories, opening browse screens or
 * their transfer counterparts. lauchAudio and lauchTransferAudio cover the audio sub-categories
 * the same way. The transfer methods mirror the browse methods case for case, so a new category
 * needs matching entries in both.
 */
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
import com.zenrivio.anydroid.view.transfer.TransferApkActivity;
import com.zenrivio.anydroid.view.transfer.TransferAudioActivity;
import com.zenrivio.anydroid.view.transfer.TransferAudioAlbumActivity;
import com.zenrivio.anydroid.view.transfer.TransferAudioCategoryActivity;
import com.zenrivio.anydroid.view.transfer.TransferContactActivity;
import com.zenrivio.anydroid.view.transfer.TransferDocumentActivity;
import com.zenrivio.anydroid.view.transfer.TransferDocumentDetailActivity;
import com.zenrivio.anydroid.view.transfer.TransferFilesActivity;
import com.zenrivio.anydroid.view.transfer.TransferPhotoAlbumActivity;
import com.zenrivio.anydroid.view.transfer.TransferVideoActivity;

import log.Logger;

public class LauchExploreDetail {
    private static final String TAG = LauchExploreDetail.class.getName();

    /**
     * Opens the browse screen for a top-level category; zip goes to the document detail screen
     * with the category passed along as its document_category extra.
     */
    public void lauch(Context context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        // A null or empty category starts nothing and logs nothing.
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        // A category with no case here, such as an audio sub-category, leaves the intent without a
        // target class. Whatever startActivity then throws is caught and logged below.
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
            case ExploreCategory.zip:
                intent.setClass(context, DocumentDetailActivity.class);
                intent.putExtra("document_category", exploreVM.getCategory());
                break;
            case ExploreCategory.apk:
                intent.setClass(context, ApkActivity.class);
                break;
        }
        try {
            // When context is not an Activity, Android refuses a start without
            // FLAG_ACTIVITY_NEW_TASK, and that exception also lands in this catch.
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch export activity ex:" + ex.getMessage());
        }
    }

    /**
     * Opens the list screen for an audio sub-category; every case also passes the category as the
     * "category" extra.
     */
    public void lauchAudio(Activity context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        switch (category) {
            // song, sound_recording and ring share AudioActivity, and singer and audio_album share
            // AudioAlbumActivity; the extra is the only thing that tells the entries sharing a
            // screen apart.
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
            // Taking an Activity means this start runs from an activity task, so no new-task flag
            // is needed.
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }

    /**
     * Transfer counterpart of lauch: the same categories, but each opens the transfer version of
     * the screen.
     */
    public void lauchTransfer(Context context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        switch (category) {
            case ExploreCategory.files:
                intent.setClass(context, TransferFilesActivity.class);
                break;
            case ExploreCategory.image:
                intent.setClass(context, TransferPhotoAlbumActivity.class);
                break;
            case ExploreCategory.audio:
                intent.setClass(context, TransferAudioCategoryActivity.class);
                break;
            case ExploreCategory.video:
                intent.setClass(context, TransferVideoActivity.class);
                break;
            case ExploreCategory.documents:
                intent.setClass(context, TransferDocumentActivity.class);
                break;
            case ExploreCategory.contact:
                intent.setClass(context, TransferContactActivity.class);
                break;
            case ExploreCategory.zip:
                // As in lauch, zip is the only top-level case that carries an extra.
                intent.setClass(context, TransferDocumentDetailActivity.class);
                intent.putExtra("document_category", exploreVM.getCategory());
                break;
            case ExploreCategory.apk:
                intent.setClass(context, TransferApkActivity.class);
                break;
        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }

    /**
     * Transfer counterpart of lauchAudio, with the same category extra and the same sharing of
     * screens between sub-categories.
     */
    public void lauchTransferAudio(Activity context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category))
            return;
        Intent intent = new Intent();
        switch (category) {
            case ExploreCategory.song:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, TransferAudioActivity.class);
                break;
            case ExploreCategory.singer:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, TransferAudioAlbumActivity.class);
                break;
            case ExploreCategory.audio_album:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, TransferAudioAlbumActivity.class);
                break;
            case ExploreCategory.sound_recording:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, TransferAudioActivity.class);
                break;
            case ExploreCategory.ring:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, TransferAudioActivity.class);
                break;
        }
        try {
            // A category outside the five audio keys reaches here with no target class, and the
            // resulting failure is logged.
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }
}
