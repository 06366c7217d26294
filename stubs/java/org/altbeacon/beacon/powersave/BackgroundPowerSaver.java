/* Stand-in for the AltBeacon library's power saver: puts beacon scanning in background mode while no activity of the app is resumed. */
package org.altbeacon.beacon.powersave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.altbeacon.beacon.BeaconManager;

/** Follows the app's activities and sets the BeaconManager's background mode accordingly. */
public class BackgroundPowerSaver implements Application.ActivityLifecycleCallbacks {

    private final BeaconManager beaconManager;
    private int resumedActivities;

    public BackgroundPowerSaver(Context context) {
        beaconManager = BeaconManager.getInstanceForApplication(context);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
        beaconManager.setBackgroundMode(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
        if (resumedActivities < 1) {
            beaconManager.setBackgroundMode(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
