/*
 * Turns each broadcast it receives into one reminder notification, which opens MainActivity when
 * tapped and is removed by that tap.
 */
package com.mivirix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

// Fired by the repeating alarm that Receiver sets: reminds the employee to punch; a tap opens the app.
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * The channel is created and posted to under this one id; on API 26 and later a notification
     * whose channel was never created is not shown.
     */
    public static final String CHANNEL_ID = "punch_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one again under an existing id does not add a
        // second, so doing it on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Punch reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across reminders
        // instead of making a new one each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id 1 makes each reminder replace the one before, so they never stack up.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.punchin)
                .setContentTitle("Attendance")
                .setContentText("Please remember to punch in or out")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
