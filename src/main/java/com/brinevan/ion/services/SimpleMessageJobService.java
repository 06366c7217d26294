/*
 * Posts a message as a high-priority notification that opens SplashActivity, reached two ways:
 * onStartJob passes the job's extras, and SimpleMessagerService calls the shared static
 * showNotification with its Intent's extras. showNotification makes sure the channel exists on API
 * 26+, builds the tap intent, then posts under a random id so messages stack rather than replace
 * each other.
 */
package com.brinevan.ion.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;

import com.brinevan.ion.R;
import com.brinevan.ion.activities.SplashActivity;

import java.util.Random;

/**
 * Job (API 26+) that shows a pushed or geofence message as a notification. Extras: "message" and
 * an optional "title".
 */
public class SimpleMessageJobService extends JobService {

    /** The app's one notification channel, as in IonRewards. */
    static final String CHANNEL_ID = "com.brinevan.rewards";

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        showNotification(this, extras.getString("title"), extras.getString("message"), false);
        // False tells the scheduler the work already finished synchronously, so no jobFinished
        // call follows; this path never requests vibration and leaves it to the channel.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing is still running once onStartJob returns, so there is nothing to stop or
        // reschedule.
        return false;
    }

    /**
     * Posts the message as a notification titled {@code title} (the app name when null) that
     * opens SplashActivity when tapped.
     */
    static void showNotification(Context context, String title, String message, boolean vibrate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again leaves the existing one as it is.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 800});
            manager.createNotificationChannel(channel);
        }
        // The request code is the current time truncated to int, so each call normally gets its
        // own PendingIntent; FLAG_CANCEL_CURRENT replaces any that matches.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                new Intent(context, SplashActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // On API 26+ the channel's pattern decides vibration, so this per-notification setting
        // only matters below that.
        if (vibrate) {
            builder.setVibrate(new long[]{100, 800});
        }
        // The id is non-negative and below Integer.MAX_VALUE; a repeated id would replace the
        // earlier notification.
        manager.notify(new Random().nextInt(Integer.MAX_VALUE), builder.build());
    }
}
