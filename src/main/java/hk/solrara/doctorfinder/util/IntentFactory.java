/*
 * Builds view intents from URL strings for screens to start.
 */
package hk.solrara.doctorfinder.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intents the screens start.
 */
public class IntentFactory {

	/** Opens url in the browser or the app that handles it. */
	public static Intent newUrlIntent(String url) {
		// Uri.parse does not validate, so a bad url only shows up when the intent is started.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
