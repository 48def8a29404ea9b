package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Maps API's GoogleMap: draws nothing, but keeps the camera and the markers so
 * that tests can read them: getCameraPosition() (target, zoom) and getMarkers() (a stand-in-only
 * getter). Animations end at once.
 */
public final class GoogleMap {

	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.applyTo(mCameraPosition);
	}

	/** Moves the camera straight to the end of the animation. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/**
	 * The markers added so far, oldest first (not in the real API: for tests).
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}
}
