/* Stand-in for the AltBeacon library's region: a named set of beacons given by identifiers (null matches any). */
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Beacons whose identifiers equal the region's non-null ones. Two regions are equal when their
 * unique ids are.
 */
public class Region {

    private final String uniqueId;
    private final List<Identifier> identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        // A null uniqueId is accepted here and fails only later, in equals or hashCode, whereas
        // AltBeacon's constructor throws NullPointerException at once.
        this.uniqueId = uniqueId;
        this.identifiers = Collections.unmodifiableList(Arrays.asList(id1, id2, id3));
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /** Whether each non-null identifier of the region equals the beacon's identifier at its place. */
    public boolean matchesBeacon(Beacon beacon) {
        List<Identifier> beaconIds = beacon.getIdentifiers();
        for (int i = 0; i < identifiers.size(); i++) {
            Identifier id = identifiers.get(i);
            if (id != null && (i >= beaconIds.size() || !id.equals(beaconIds.get(i)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Region && ((Region) o).uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "Region " + uniqueId + " " + identifiers;
    }
}
