/*
 * Checks that both routes to the news page load the same fixed URL into a WebView. The login
 * screen's news button starts a separate news activity, while drawer item 3 loads the page inside
 * the login activity itself. loadedUrl reads the last URL recorded by the shadow WebView.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The news page from the drawer and from the login screen's news button. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	static final String NEWS = "https://example.com/doctorfinder/news";

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void newsOpensFromTheDrawerAndFromTheLoginScreen() {
		TestSupport.bindSpiceService();
		HomelessActivity a = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		// Closes the dialog the login screen shows on start before its buttons are used.
		ShadowDialog.getLatestDialog().dismiss();

		a.findViewById(R.id.bupa_news).performClick();
		// The click only records an intent; the news activity is built from it so that its own
		// setup runs.
		BupaNewsActivity news = Robolectric.buildActivity(BupaNewsActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		TestSupport.idle();
		assertEquals(NEWS, loadedUrl(news));

		a.onNavigationDrawerItemSelected(3, "News");
		// Runs main-looper tasks due within the next 300 ms, so work the drawer selection posts
		// with a delay has run before the URL is read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(NEWS, loadedUrl(a));
	}
}
