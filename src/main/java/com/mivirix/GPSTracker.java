/*
 * Takes a single snapshot of the position when constructed and registers for no updates
 * afterwards, so a later fix is only seen by building a new GPSTracker; canGetLocation tells
 * whether any fix was found.
 */
package com.mivirix;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

// The phone's position: the last fix of the GPS provider, else of the network provider.
public class GPSTracker {

    Location location;

    public GPSTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The null check lets GPS win: the network provider is asked only when GPS is disabled
            // or has no last fix.
            if (location == null && lm.isProviderEnabled(provider)) {
                location = lm.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Callers must check canGetLocation first, because location stays null when no enabled
     * provider had a last fix.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
