/*
 * Each broadcast received schedules a repeating wake-up alarm that broadcasts to
 * NotificationPublisher, firing first at once and then every stored "Interval" times 45 seconds.
 */
package com.mivirix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Receiver extends BroadcastReceiver {
    Context context;
   int userid = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int interval = sharedPreferences.getInt("Interval", 0);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new setRepeating replaces the previous alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        // For example, an Interval of 2 gives 2 × 45 × 1000 = 90000 ms between alarms. The product
        // is int arithmetic.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval*45*1000, pendingIntent);
    }


}
