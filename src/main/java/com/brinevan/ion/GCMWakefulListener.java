/*
 * Receives a push broadcast, reads NotificationType (defaulting to "1") and Message from its
 * extras, and for type 1 hands the message to a notification worker. On Android O and later it
 * schedules SimpleMessageJobService through JobScheduler with the message in a PersistableBundle;
 * earlier versions start SimpleMessagerService as a wakeful service with a vibrate flag. Other
 * types are ignored.
 */
package com.brinevan.ion;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brinevan.ion.services.SimpleMessageJobService;
import com.brinevan.ion.services.SimpleMessagerService;
import com.brinevan.ion.utilities.UtilFuncs;

public class GCMWakefulListener extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // An empty Bundle lets the lookups below fall back to defaults; with no Message the method
        // then returns.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.keySet();

        // new Integer parses the string, so a non-numeric NotificationType throws
        // NumberFormatException.
        Integer type = new Integer(extras.getString("NotificationType", "1"));
        String message = extras.getString("Message", null);
        if(message == null)
            return;
        switch (type) {
            case 1:
                // The break inside this block keeps O and later from also starting the wakeful
                // service.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString(Constants.ION_MESSAGE, message);
                    ComponentName jobService = new ComponentName(context, SimpleMessageJobService.class);
                    // A fixed job id means a new push replaces any still-pending job with that id.
                    JobInfo.Builder builder = new JobInfo.Builder(UtilFuncs.notificationJobId, jobService);
                    builder.setMinimumLatency(0L);
                    // Zero minimum latency and a one-second deadline make the job run almost
                    // immediately.
                    builder.setOverrideDeadline(1000L);
                    builder.setExtras(bundle);
                    JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                    jobScheduler.schedule(builder.build());
                    break;
                }
                Intent serviceIntent = new Intent(context, SimpleMessagerService.class);
                serviceIntent.putExtra(Constants.ION_MESSAGE, message);
                serviceIntent.putExtra("vibrate", true);
                // startWakefulService holds a wake lock until the started service calls
                // completeWakefulIntent.
                startWakefulService(context, serviceIntent);
                break;
        }
    }
}
