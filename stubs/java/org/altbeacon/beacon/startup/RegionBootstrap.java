/* Stand-in for the AltBeacon library's region bootstrap: registers a notifier to monitor a region with the BeaconManager. */
package org.altbeacon.beacon.startup;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

/** Monitors one region for a notifier from construction until {@link #disable()}. */
public class RegionBootstrap {

    private final BootstrapNotifier notifier;
    private final Region region;
    private final BeaconManager beaconManager;

    public RegionBootstrap(BootstrapNotifier notifier, Region region) {
        this.notifier = notifier;
        this.region = region;
        // A null application context from the notifier is not checked here, while AltBeacon's
        // RegionBootstrap throws NullPointerException for it.
        this.beaconManager = BeaconManager.getInstanceForApplication(notifier.getApplicationContext());
        beaconManager.startMonitoring(notifier, region);
    }

    /** Stops monitoring the region for the notifier. */
    public void disable() {
        beaconManager.stopMonitoring(notifier, region);
    }
}
