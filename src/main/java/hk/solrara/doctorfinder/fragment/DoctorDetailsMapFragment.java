/*
 * Shows a provider's address above a Google map with a marker at its coordinates, and offers
 * turn-by-turn navigation. onCreate turns the stored arguments into a display string, a search
 * string and two doubles, and onViewCreated uses these to fill the address and place the map. Taps
 * on the address row, the map icon or the map description all open a confirmation dialog, and a
 * confirmation launches a google.navigation intent to those coordinates.
 */
package hk.solrara.doctorfinder.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.api.client.util.Strings;

import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.places.SearchPlaceRequest;
import hk.solrara.doctorfinder.util.AlertDialogFactory;

import java.util.Arrays;

import org.holoeverywhere.widget.TextView;

/**
 * The data comes through the constructor, which keeps it in the arguments, so the fragment that
 * the system recreates with the no-argument constructor reads it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class DoctorDetailsMapFragment extends Fragment implements View.OnClickListener {

	/**
	 * Address lines as passed in, in the order DoctorDetailsFragment built them.
	 */
	String[] mAddress;
	String mAddressForSearching;
	String mAddressForDisplay;
	View mAddressRowView;
	View mMapIcon;
	TextView mAddressView;
	private double mLatitude;
	private double mLongitude;
	AQuery aq;
	GoogleMap mMap;
	
	public DoctorDetailsMapFragment() {
	}

	public DoctorDetailsMapFragment(String[] address, String latitude, String longitude) {
		Bundle args = new Bundle();
		args.putStringArray("address", address);
		args.putString("latitude", latitude);
		args.putString("longitude", longitude);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAddress = getArguments().getStringArray("address");
		String latitude = getArguments().getString("latitude");
		String longitude = getArguments().getString("longitude");
		mAddressForDisplay = TextUtils.join(", ", Provider.removeStringsInAddresses(mAddress));
		// Drops the first address line, so ["Central", "1 Queen's Rd", "3/F"] gives "1 Queen's Rd,
		// 3/F"; with exactly one line the result is empty, and an empty array makes copyOfRange
		// throw.
		mAddressForSearching = TextUtils.join(", ", Arrays.copyOfRange(mAddress, 1, mAddress.length));

		// A missing or empty coordinate sets both values to 0, so the marker and camera go to 0,0;
		// a non-numeric string makes Double.valueOf throw.
		if (Strings.isNullOrEmpty(latitude) || Strings.isNullOrEmpty(longitude)) {
			mLatitude = 0;
			mLongitude = 0;
		} else {
			mLatitude = Double.valueOf(latitude);
			mLongitude = Double.valueOf(longitude);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_doctor_details_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAddressView = (TextView) getView().findViewById(R.id.address);
		mAddressView.setText(mAddressForDisplay);
		mAddressRowView = getView().findViewById(R.id.row_address);
		mAddressRowView.setOnClickListener(this);
		// The map is a separate fragment with id R.id.map in the activity's layout, so it is
		// looked up through the activity's fragment manager.
		mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Starts the camera at the fixed Hong Kong point at zoom 14 before it moves to the
		// provider.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(SearchPlaceRequest.HONG_KONG_LAT.floatValue(), SearchPlaceRequest.HONG_KONG_LNG.floatValue()), 14f));
		mMapIcon = view.findViewById(R.id.map_icon);
		aq = new AQuery(view);
		aq.id(R.id.map_description).clicked(this);
		mMapIcon.setOnClickListener(this);
		// The marker is placed even when the coordinates fell back to 0,0.
		mMap.addMarker(new MarkerOptions().position(new LatLng(mLatitude, mLongitude)));
		updateMapPosition(mLatitude, mLongitude);

	}

	/**
	 * Jumps to the position at once, then animates the zoom to 15, so only the zoom change is
	 * animated.
	 */
	private void updateMapPosition(double lat, double lng) {
		CameraUpdate position = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
		mMap.moveCamera(position);
		mMap.animateCamera(zoom);
	}

	@Override
	public void onClick(View view) {
		// One listener serves the three tappable views, told apart by comparing the clicked view
		// with each of them.
		if (view.equals(mAddressRowView) || view.equals(mMapIcon) || view.equals(aq.id(R.id.map_description).getView())) {
			AlertDialogFactory.showYesCancelMap(DoctorDetailsMapFragment.this.getActivity(), getString(R.string.go_to_map), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// %s prints the doubles through their string form, for example
					// "google.navigation:q=22.28,114.15".
					Intent NavIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:q=%s,%s", mLatitude, mLongitude)));
					startActivity(NavIntent);
				}
			});

		}
	}
}
