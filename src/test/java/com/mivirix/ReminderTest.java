/*
 * Follows the reminder chain from boot to notification: a BOOT_COMPLETED broadcast must schedule a
 * repeating wake-up alarm, and firing that alarm must post a notification whose tap opens
 * MainActivity.
 */
package com.mivirix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void bootSchedulesTheReminderThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored Interval multiplies 45 seconds: 2 gives 2 × 45 × 1000 = 90000 ms between
        // alarms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Interval", 2).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receivers registered for it.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(2 * 45 * 1000, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent acts as the alarm going off, which makes
        // NotificationPublisher post the reminder.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The saved intent is what a tap on the notification would start.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }
}
