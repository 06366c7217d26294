/* Stand-in for the AltBeacon library's beacon manager: keeps the monitored and ranged regions; a run reports what the Bluetooth device would see. */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.RemoteException;

import org.altbeacon.beacon.startup.BootstrapNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Beacon monitoring and ranging for one application. There is no Bluetooth radio here, so a run
 * (a test, say) reports what the device would see, and the callbacks run at once on the caller's
 * thread:
 * <ul>
 * <li>{@link #reportRegionEntered(Region)}: a beacon of the region is seen. Each notifier monitoring
 * a region equal to it (same unique id; see RegionBootstrap) that was not inside gets
 * didEnterRegion, then didDetermineStateForRegion(INSIDE).</li>
 * <li>{@link #reportRegionExited(Region)}: none of the region's beacons is seen any more. Each
 * notifier monitoring it that was inside gets didExitRegion, then
 * didDetermineStateForRegion(OUTSIDE).</li>
 * <li>{@link #reportBeaconsRanged(Collection)}: a scan saw these beacons. For each region being
 * ranged, the range notifier gets didRangeBeaconsInRegion with the beacons matching the region
 * (possibly none).</li>
 * </ul>
 * Scan periods are kept as set; with no scanning service, updateScanPeriods has nothing to push.
 */
public class BeaconManager {

    private static BeaconManager instance;

    private final Context applicationContext;
    private final Map<Region, Set<BootstrapNotifier>> monitored = new LinkedHashMap<>();
    private final Set<Region> inside = new LinkedHashSet<>();
    private final Set<Region> ranged = new LinkedHashSet<>();
    private RangeNotifier rangeNotifier;
    private long backgroundBetweenScanPeriod = 300000;
    private boolean backgroundMode;

    private BeaconManager(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The manager of the context's application (a new Application gets a new manager). */
    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != appContext) {
            instance = new BeaconManager(appContext);
        }
        return instance;
    }

    /** Milliseconds between scans while the app is in the background. */
    public synchronized void setBackgroundBetweenScanPeriod(long period) {
        backgroundBetweenScanPeriod = period;
    }

    public synchronized long getBackgroundBetweenScanPeriod() {
        return backgroundBetweenScanPeriod;
    }

    /** Applies the scan periods set (they already apply here). */
    public void updateScanPeriods() throws RemoteException {
    }

    /** Whether scanning runs at the slower background pace (set by BackgroundPowerSaver). */
    public synchronized void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public synchronized boolean getBackgroundMode() {
        return backgroundMode;
    }

    /** The one notifier told of ranged beacons (replaces any earlier one; null removes it). */
    public synchronized void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
        if (region == null) {
            throw new NullPointerException("region is null");
        }
        ranged.add(region);
    }

    public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        ranged.remove(region);
    }

    /** A copy of the regions being ranged. */
    public synchronized Collection<Region> getRangedRegions() {
        return new ArrayList<>(ranged);
    }

    /** Starts telling the notifier of the region's state (used by RegionBootstrap). */
    public synchronized void startMonitoring(BootstrapNotifier notifier, Region region) {
        Set<BootstrapNotifier> notifiers = monitored.get(region);
        if (notifiers == null) {
            notifiers = new LinkedHashSet<>();
            monitored.put(region, notifiers);
        }
        notifiers.add(notifier);
    }

    /** Stops telling the notifier of the region's state; the region is dropped with its last notifier. */
    public synchronized void stopMonitoring(BootstrapNotifier notifier, Region region) {
        Set<BootstrapNotifier> notifiers = monitored.get(region);
        if (notifiers != null) {
            notifiers.remove(notifier);
            if (notifiers.isEmpty()) {
                monitored.remove(region);
                inside.remove(region);
            }
        }
    }

    /** A copy of the regions being monitored. */
    public synchronized Collection<Region> getMonitoredRegions() {
        return new ArrayList<>(monitored.keySet());
    }

    /** Reports that a beacon of the region is seen (see the class comment). */
    public void reportRegionEntered(Region region) {
        report(region, true);
    }

    /** Reports that no beacon of the region is seen any more (see the class comment). */
    public void reportRegionExited(Region region) {
        report(region, false);
    }

    private void report(Region region, boolean entered) {
        Region monitoredRegion = null;
        List<BootstrapNotifier> notifiers = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Region, Set<BootstrapNotifier>> entry : monitored.entrySet()) {
                if (entry.getKey().equals(region) && (entered ? inside.add(entry.getKey()) : inside.remove(entry.getKey()))) {
                    monitoredRegion = entry.getKey();
                    notifiers.addAll(entry.getValue());
                }
            }
        }
        for (BootstrapNotifier notifier : notifiers) {
            if (entered) {
                notifier.didEnterRegion(monitoredRegion);
            } else {
                notifier.didExitRegion(monitoredRegion);
            }
            notifier.didDetermineStateForRegion(entered ? BootstrapNotifier.INSIDE : BootstrapNotifier.OUTSIDE, monitoredRegion);
        }
    }

    /** Reports one scan that saw these beacons (see the class comment). */
    public void reportBeaconsRanged(Collection<Beacon> beacons) {
        List<Region> regions;
        RangeNotifier notifier;
        synchronized (this) {
            regions = new ArrayList<>(ranged);
            notifier = rangeNotifier;
        }
        if (notifier == null) {
            return;
        }
        for (Region region : regions) {
            List<Beacon> seen = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    seen.add(beacon);
                }
            }
            notifier.didRangeBeaconsInRegion(seen, region);
        }
    }
}
