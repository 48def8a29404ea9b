package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Maps API's SupportMapFragment: a support Fragment that shows an empty View
 * (no map is rendered) and whose getMap() returns its stand-in GoogleMap, which records the camera
 * and the markers.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public GoogleMap getMap() {
		// Made even before onCreateView, when the real getMap() gives null.
		if (mMap == null) {
			mMap = new GoogleMap();
		}
		return mMap;
	}
}
