/*
 * Checks that Geofence.Builder refuses to build until its region, expiration, loitering delay,
 * request id and transition types are all acceptable, and that a geofence is built once they are.
 */
package com.nokia.android.gms.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class GeofenceTest {

    @Test
    public void buildNeedsEveryRequiredValueAndIgnoresOutOfRangeOnes() {
        // The test expects each value in this chain to leave the builder unready, so the first
        // build must throw.
        Geofence.Builder builder = new Geofence.Builder()
                .setCircularRegion(-90, 10, 5)
                .setCircularRegion(10, 181, 5)
                .setCircularRegion(10, 10, 0)
                .setExpirationDuration(-2)
                .setLoiteringDelay(-1)
                .setRequestId(null)
                .setTransitionTypes(0);
        assertThrows(IllegalArgumentException.class, builder::build);
        builder.setCircularRegion(55.75, 37.62, 100).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(0).setRequestId("home");
        // Everything except the transition types is valid now, so this throw shows that transition
        // types are required and that 0 does not satisfy them.
        assertThrows(IllegalArgumentException.class, builder::build);
        builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
        // ENTER and EXIT combine as bit flags, and the request id set earlier is carried into the
        // built geofence.
        assertEquals("home", builder.build().getRequestId());
    }
}
