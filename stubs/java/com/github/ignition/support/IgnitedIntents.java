package com.github.ignition.support;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for ignition's IgnitedIntents (the library is not served by a registry): only the intent
 * factory that the app calls.
 */
public class IgnitedIntents {

	private IgnitedIntents() {
	}

	/**
	 * An ACTION_DIAL intent for the tel: URI of the number: the dialler opens with the number typed
	 * in, and the user places the call.
	 */
	public static Intent newDialNumberIntent(String phoneNumber) {
		return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
	}
}
