/* Stand-in for the AltBeacon library's monitoring callback: told when a monitored region is entered or left. */
package org.altbeacon.beacon.startup;

import android.content.Context;

import org.altbeacon.beacon.Region;

/** Told of the state of the regions it monitors (see RegionBootstrap). */
public interface BootstrapNotifier {

    /** State given to didDetermineStateForRegion. */
    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);

    Context getApplicationContext();
}
