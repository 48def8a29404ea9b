package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener: gets each fix that LocationClient
 * hands on.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
