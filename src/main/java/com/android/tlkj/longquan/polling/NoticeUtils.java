/*
 * Builds an Intent for the given service class and action, wraps it in a PendingIntent, and hands
 * it to AlarmManager as a repeating alarm.
 */
package com.android.tlkj.longquan.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service now and then again every few seconds, through a repeating alarm.
 */
public class NoticeUtils {

    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent for the same
        // class and action. AlarmManager then replaces the earlier alarm rather than adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now and the interval is in milliseconds, so 30 seconds gives 30000.
        // The long literal keeps a large seconds value from overflowing int.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L, pendingIntent);
    }
}
