package com.e510.libutils.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.e510.libutils.domain.PushNotification;

/**
 * Status-bar notifications for push messages received while the app is in the background.
 */
public class VXNotificationManager {

    /**
     * Posts the push under notificationId (a later post replaces it) in the given channel, which
     * is created on Android 8+. A tap starts intent: with openLastActivity the task comes back as
     * it was, otherwise it starts afresh. Without a title the application's label is shown.
     */
    public static void sendNotification(Context context, Intent intent, boolean openLastActivity,
                                        PushNotification push, String channelName, String channelId,
                                        String channelDescription, int icon, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            manager.createNotificationChannel(channel);
        }

        // the screen it opens tells a tap on a push from an ordinary start
        intent.putExtra("APP_OPEN_FROM_NOTIFICATION", true);
        if (openLastActivity) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        CharSequence title = push.getTitle() != null ? push.getTitle() : context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(push.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(push.getMessage()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }
}
