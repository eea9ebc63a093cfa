/*
 * Shows and updates a music playback notification built from a custom RemoteViews layout. The
 * first showNotification call, or the first one after cancelNotification, builds the views, the
 * channel and the notification and wires the click broadcasts. Every call then fills in the name
 * and the artist or duration, posts the notification, and starts a thumbnail load whose callback
 * posts it again with the bitmap. onPlayStateChanged swaps the play or pause image on the same
 * notification. cancelNotification clears all notifications and nulls remoteViews, so later
 * callbacks skip their work and the next show rebuilds everything.
 */
package app.music.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import com.zenrivio.anydroid.R;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.eventbus.MusicPlayEventMessage;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import app.util2.DateUtils;

import app.image.ImageRequestOptions;

import app.loader.ImageLoader2;

public class MusicNotificationManager {
    /**
     * Set only when the application context exists at construction time.
     */
    private NotificationManager notificationManager;
    /**
     * Acts as the built flag: while it is null, showNotification recreates the views, the channel
     * and the notification.
     */
    private RemoteViews remoteViews;
    private Notification notification;
    /**
     * Used as the channel id and as the notify tag with id 0, so each notify call replaces the
     * same notification instead of adding one.
     */
    private final String taskId = "musicPlayTaskId";

    public MusicNotificationManager() {
        if (MainApplication.getAppContext() != null) {
            notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        remoteViews = null;
    }

    public void showNotification(AudioViewData audioViewData) {
        Context context = MainApplication.getAppContext();
        if (remoteViews == null) {
            remoteViews = new RemoteViews("com.zenrivio.anydroid", R.layout.music_notification);
            // Notification channels exist from API 26; older builds take the branch that sets
            // fields on a plain Notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(taskId, "Name", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                notification = new NotificationCompat.Builder(context, channel.getId())
                        .setSmallIcon(R.mipmap.ic_music_notification)
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .build();
            } else {
                notification = new Notification();
                notification.icon = R.mipmap.ic_music_notification;
                notification.contentView = remoteViews;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }

            // Each PendingIntent uses request code 0, but the actions differ, so each button gets
            // its own broadcast.
            Intent showPlayPageIntent = new Intent("com.zenrivio.anydroid.broadcast.SHOWPLAYPAGE");
            PendingIntent showPlayPage = PendingIntent
                    .getBroadcast(context, 0, showPlayPageIntent, PendingIntent.FLAG_IMMUTABLE);
            // The icon, the name and the artist views all send the same broadcast to show the play
            // page.
            remoteViews.setOnClickPendingIntent(R.id.icon, showPlayPage);
            remoteViews.setOnClickPendingIntent(R.id.name, showPlayPage);
            remoteViews.setOnClickPendingIntent(R.id.notification_artist, showPlayPage);
            Intent preMusicIntent = new Intent("com.zenrivio.anydroid.broadcast.PREMUSIC");
            PendingIntent preMusic = PendingIntent
                    .getBroadcast(context, 0, preMusicIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.pre_music, preMusic);
            Intent playOrStopIntent = new Intent("com.zenrivio.anydroid.broadcast.PLAYORSTOP");
            PendingIntent playOrStop = PendingIntent
                    .getBroadcast(context, 0, playOrStopIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.play_or_stop, playOrStop);
            Intent nextMusicIntent = new Intent("com.zenrivio.anydroid.broadcast.NEXTMUSIC");
            PendingIntent nextMusic = PendingIntent
                    .getBroadcast(context, 0, nextMusicIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.next_music, nextMusic);
            Intent removeIntent = new Intent("com.zenrivio.anydroid.broadcast.REMOVE");
            PendingIntent remove = PendingIntent
                    .getBroadcast(context, 0, removeIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.close_button, remove);
        }
        remoteViews.setTextViewText(R.id.name, audioViewData.getName());
        // When the artist is empty or contains "unknown", the formatted duration is shown in the
        // artist slot instead.
        if (TextUtils.isEmpty(audioViewData.getArtist()) || audioViewData.getArtist().contains("unknown")) {
            remoteViews.setTextViewText(R.id.notification_artist, DateUtils.formatDuration(audioViewData.getDuration()));
        } else {
            remoteViews.setTextViewText(R.id.notification_artist, audioViewData.getArtist());
        }
        notificationManager.notify(taskId, 0, notification);
        // The default cover is set after the notify above, so it appears only on the next post,
        // such as the one from updateNotificationIcon.
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.notification_default_cover);
        // Asks for a 120 by 120 bitmap; the callback may run after cancelNotification has cleared
        // the views.
        new ImageLoader2().loadBitmap(new ImageRequestOptions(), audioViewData.getThumbnailUrl(), 120, 120, bitmap -> updateNotificationIcon(bitmap));
    }

    private void updateNotificationIcon(Bitmap bitmap) {
        // A null bitmap leaves the default cover in place, but the notification is still posted
        // again so the cover shows.
        if (bitmap != null) {
            if (remoteViews != null) {
                remoteViews.setImageViewBitmap(R.id.icon, bitmap);
            }
        }
        // Skips the post when cancelNotification ran while the image was loading.
        if (remoteViews != null)
            notificationManager.notify(taskId, 0, notification);
    }

    public void onPlayStateChanged(MusicPlayEventMessage message) {
        if (remoteViews == null)
            return;
        AudioViewData audioViewData = message.getAudioViewData();
        // A play state of 6 is ignored; a state of 4 shows the playing image, and any other state
        // shows the paused image.
        if (audioViewData != null && audioViewData.getPlayState() != 6) {
            remoteViews.setImageViewResource(R.id.play_or_stop, audioViewData.getPlayState() == 4 ?
                    R.mipmap.notification_playing : R.mipmap.notification_paused);
            // Errors from notify are printed rather than thrown back to the caller that reports
            // the state change.
            try {
                notificationManager.notify(taskId, 0, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
