package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's MarkerOptions: the position of a marker to add to the stand-in
 * GoogleMap.
 */
public final class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
