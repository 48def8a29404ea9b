package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' LocationClient: takes its fixes from Android's
 * LocationManager (the network provider, plus GPS for PRIORITY_HIGH_ACCURACY) and hands them to
 * the app's LocationListener on the main thread. On request, the freshest last known fix of those
 * providers, if any, is delivered first. connect() reports onConnected (or onConnectionFailed when
 * there is no location service) through the main looper. Under Robolectric, ShadowLocationManager
 * feeds it (setLastKnownLocation, simulateLocation).
 */
public class LocationClient implements GooglePlayServicesClient {

	private final Context mContext;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final OnConnectionFailedListener mConnectionFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The platform listeners (one a provider) registered for each of the app's listeners. */
	private final Map<LocationListener, List<android.location.LocationListener>> mListeners =
			new HashMap<LocationListener, List<android.location.LocationListener>>();
	private LocationManager mLocationManager;
	private boolean mConnecting;
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mContext = context;
		mConnectionCallbacks = connectionCallbacks;
		mConnectionFailedListener = connectionFailedListener;
	}

	@Override
	public void connect() {
		if (mConnecting || mConnected) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// disconnect() before this ran cancels the connection.
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
				if (mLocationManager == null) {
					mConnectionFailedListener.onConnectionFailed(new ConnectionResult());
					return;
				}
				mConnected = true;
				mConnectionCallbacks.onConnected(null);
			}
		});
	}

	/**
	 * Removes every location request. As with the real client, onDisconnected is not called: it
	 * tells of a connection lost without disconnect().
	 */
	@Override
	public void disconnect() {
		mConnecting = false;
		for (LocationListener listener : new ArrayList<LocationListener>(mListeners.keySet())) {
			removeLocationUpdates(listener);
		}
		mConnected = false;
	}

	/**
	 * Hands every fix of the request's providers to the listener until removeLocationUpdates or
	 * disconnect. Needs a connected client.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		}
		removeLocationUpdates(listener);
		final List<android.location.LocationListener> platformListeners = new ArrayList<android.location.LocationListener>();
		mListeners.put(listener, platformListeners);

		List<String> providers = new ArrayList<String>();
		if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		Location lastKnown = null;
		for (String provider : providers) {
			android.location.LocationListener platformListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (mListeners.get(listener) == platformListeners) {
						listener.onLocationChanged(location);
					}
				}
			};
			try {
				mLocationManager.requestLocationUpdates(provider, 0L, 0f, platformListener, Looper.getMainLooper());
			} catch (IllegalArgumentException e) {
				// This device has no such provider.
				continue;
			}
			platformListeners.add(platformListener);
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
				lastKnown = location;
			}
		}
		if (lastKnown != null) {
			final Location firstFix = lastKnown;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only while this request is still in place.
					if (mListeners.get(listener) == platformListeners) {
						listener.onLocationChanged(firstFix);
					}
				}
			});
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		List<android.location.LocationListener> platformListeners = mListeners.remove(listener);
		if (platformListeners != null) {
			for (android.location.LocationListener platformListener : platformListeners) {
				mLocationManager.removeUpdates(platformListener);
			}
		}
	}
}
