package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: only the priority, which tells the stand-in
 * LocationClient whether to use GPS besides the network provider.
 */
public class LocationRequest {

	/** Fixes from GPS as well as from the network provider. */
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Starts at 0, unlike the real request, whose default is balanced-power accuracy.
	 */
	private int mPriority;

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public int getPriority() {
		return mPriority;
	}
}
