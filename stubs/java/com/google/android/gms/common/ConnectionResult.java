package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the app only receives it in
 * onConnectionFailed, which the stand-in LocationClient calls when the device has no location
 * service.
 */
public class ConnectionResult {
}
