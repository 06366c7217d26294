/* Stand-in for the AltBeacon library's ranging callback: the beacons seen in a ranged region on a scan. */
package org.altbeacon.beacon;

import java.util.Collection;

/** Told, once per scan, which beacons of a ranged region were seen (possibly none). */
public interface RangeNotifier {

    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
