/*
 * Sticky foreground service that keeps an ongoing notification on screen, with a close action and
 * a tap target that opens MainActivity. start() launches it only while the static instance field
 * is null. onStartCommand registers with EventBus and posts the foreground notification, and a
 * CloseNotificationMessage handled on the main thread removes the notification and stops the
 * service. onDestroy unregisters and clears instance, so start() can launch the service again.
 */
package com.zenrivio.anydroid.daemonservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.CloseNotificationMessage;
import com.zenrivio.anydroid.view.activity.DialogActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.zenrivio.anydroid.daemonservice.base.BaseService;

public class NotificationChannelService extends BaseService {

    public static NotificationChannelService instance;


    private void startForegroundNotification() {
        int id = 1;
        NotificationChannel channel = null;
        // Notification channels exist only from API 26; below that the channel stays null and is
        // never used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the class's full name and must match the id passed to setChannelId
            // below.
            channel = new NotificationChannel(getClass().getName(), getClass().getSimpleName(),
                    NotificationManager.IMPORTANCE_LOW);
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(channel);
        }

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getClass().getName());
        }

        builder.setContentText(getString(R.string.txt_running));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.notification_small_icon);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            builder.setLargeIcon(Icon.createWithResource(getApplicationContext(), R.drawable.notification_large_icon));

        }

        // The close action opens DialogActivity with type close_notification instead of stopping
        // the service directly.
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "close_notification");

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)) {
            // Both PendingIntents use request code 1, but they target different activities, so one
            // does not replace the other.
            Notification.Action action = new Notification.Action(R.drawable.ic_close, getString(R.string.close), PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE));
            builder.addAction(action);

        }


        Intent intent2 = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(getApplicationContext(), 1, intent2, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent2);
        Notification notification = builder.build();
        // The ongoing and no-clear flags stop the user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        // Every start uses id 1, so a repeated call replaces the same notification instead of
        // adding another.
        startForeground(id, notification);
    }

    public static void start(Context context) {
        if (instance == null) {
            Intent intent = new Intent(context, NotificationChannelService.class);
            context.startService(intent);

            // This is a plain new object, not the running service; it only marks that start() has
            // already been called.
            instance = new NotificationChannelService();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseNotificationMessage event) {
        // Removes the notification, then stops; onDestroy then unregisters from EventBus.
        stopForeground(true);
        stopSelf();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // onStartCommand can run more than once, and registering again throws
            // EventBusException. That exception is caught, so the notification is still posted.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }

        startForegroundNotification();
        // START_STICKY is passed as the flags argument to BaseService.onStartCommand, whose return
        // value is the one handed back.
        return super.onStartCommand(intent, START_STICKY, startId);
    }
}
