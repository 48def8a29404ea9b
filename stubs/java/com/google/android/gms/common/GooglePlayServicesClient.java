/*
 * Lacks the real interface's isConnected, isConnecting and listener registration methods.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GooglePlayServicesClient: a client that connects and
 * disconnects, and the two callback interfaces the app implements.
 */
public interface GooglePlayServicesClient {

	/**
	 * Starts connecting; ConnectionCallbacks.onConnected follows on the main thread.
	 */
	void connect();

	/**
	 * Ends the connection and everything requested through it.
	 */
	void disconnect();

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
