/* Stand-in for the AltBeacon library's consumer interface: a component told when beacon scanning is ready. */
package org.altbeacon.beacon;

import android.content.Context;

/** A component using the beacon service (an Application or Service provides getApplicationContext). */
public interface BeaconConsumer {

    void onBeaconServiceConnect();

    Context getApplicationContext();
}
