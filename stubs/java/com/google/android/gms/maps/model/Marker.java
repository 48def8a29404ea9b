package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's Marker: a marker the stand-in GoogleMap holds (nothing is drawn).
 */
public final class Marker {

	private final LatLng mPosition;

	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
