package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Maps API's CameraUpdate: a change of target and/or zoom, made by
 * CameraUpdateFactory and applied by the stand-in GoogleMap.
 */
public final class CameraUpdate {

	/** Null keeps the camera's target. */
	private final LatLng mTarget;
	/** Null keeps the camera's zoom. */
	private final Float mZoom;

	CameraUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition applyTo(CameraPosition camera) {
		return new CameraPosition(mTarget != null ? mTarget : camera.target, mZoom != null ? mZoom : camera.zoom);
	}
}
