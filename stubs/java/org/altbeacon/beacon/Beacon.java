/* Stand-in for the AltBeacon library's beacon: one sighted beacon, its identifiers and signal strength. */
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A sighted beacon. Made with {@link Builder} (identifiers in order id1, id2, id3). */
public class Beacon {

    private final List<Identifier> identifiers;
    private final int rssi;

    private Beacon(List<Identifier> identifiers, int rssi) {
        this.identifiers = Collections.unmodifiableList(identifiers);
        this.rssi = rssi;
    }

    /** The identifiers: id1 (the UUID), id2 (major), id3 (minor). */
    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    /** The received signal strength in dBm (e.g. -70; closer beacons are less negative). */
    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon " + identifiers + " rssi " + rssi;
    }

    public static class Builder {
        private String id1;
        private String id2;
        private String id3;
        private int rssi;

        public Builder setId1(String id1) {
            this.id1 = id1;
            return this;
        }

        public Builder setId2(String id2) {
            this.id2 = id2;
            return this;
        }

        public Builder setId3(String id3) {
            this.id3 = id3;
            return this;
        }

        public Builder setRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        /** @throws IllegalArgumentException when an id is set after a missing one or does not parse */
        public Beacon build() {
            List<Identifier> ids = new ArrayList<>();
            String[] texts = {id1, id2, id3};
            for (int i = 0; i < texts.length; i++) {
                if (texts[i] == null) {
                    continue;
                }
                if (ids.size() != i) {
                    throw new IllegalArgumentException("id" + (i + 1) + " set without id" + i);
                }
                ids.add(Identifier.parse(texts[i]));
            }
            return new Beacon(ids, rssi);
        }
    }
}
