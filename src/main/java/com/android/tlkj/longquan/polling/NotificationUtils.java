/*
 * Posts and removes the single notice notification. sendNotification puts the notice into an
 * intent for MessageItem2Activity and wraps that intent in a PendingIntent. On Android O and later
 * it makes sure the "default_notice" channel exists before notify. cancel registers the same
 * channel and then removes whatever was posted under NOTIFICATION_ID.
 */
package com.android.tlkj.longquan.polling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.NewsHeader;
import com.android.tlkj.longquan.ui.module.housekeeper.MessageItem2Activity;

public class NotificationUtils {
    public static final int NOTIFICATION_ID = 1;

    /**
     * The notification id is chosen by the caller, while cancel always clears NOTIFICATION_ID.
     * Notifications posted under other ids therefore stay up.
     */
    public static void sendNotification(Context context, NewsHeader content, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setContentTitle(content.title);
        // Tapping the notification both opens the activity and dismisses the notification.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // This id must match the channel created below; on O and later, a notification sent to a
        // channel that doesn't exist is not shown.
        builder.setChannelId("default_notice");
        Intent intent;
            intent = new Intent(context, MessageItem2Activity.class);
            Bundle bundle = new Bundle();
            // The notice is stored as a Serializable extra, so the activity receives a
            // deserialized copy and not this object.
            bundle.putSerializable("messageitem", content);
            intent.putExtra("title", "详情");
            intent.putExtras(bundle);

        // If MessageItem2Activity is already on top of the task, it is reused rather than stacked
        // again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always opens the latest notice sent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "默认通知";
                String channelId = "default_notice";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating a channel that already exists is allowed by the platform, so calling
                // this on every send is harmless.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public static void cancel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "默认通知";
                String channelId = "default_notice";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
