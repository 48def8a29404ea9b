/*
 * Opens the disclaimer page from HomelessActivity's drawer. It checks that the phone numbers in
 * two text views carry tel: URL spans and that tapping the link view starts a view intent for the
 * shown address. links() reads the spans straight out of a view's Spanned text, so the page must
 * be built before it runs.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The disclaimer from the drawer; phone numbers are tel: links; the link opens the address. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * Turns each URLSpan into its URL, a space and the characters it covers, e.g. "tel:55501003
	 * 5550 1003", so one assertion checks both the target and the visible number. The cast
	 * requires the view to hold spanned text.
	 */
	static List<String> links(TextView v) {
		Spanned text = (Spanned) v.getText();
		List<String> urls = new ArrayList<String>();
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			urls.add(span.getURL() + " " + text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
		}
		return urls;
	}

	@Test
	public void phoneNumbersAreTelLinksAndTheLinkOpensTheAddress() {
		TestSupport.bindSpiceService();
		HomelessActivity a = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		TestSupport.idle();
		// The dialog shown at start-up is dismissed so the drawer selection below acts on the page
		// and not behind a dialog.
		ShadowDialog.getLatestDialog().dismiss();
		// Position 6 with the title "Disclaimer" opens the disclaimer page. The looper then runs
		// 300 ms so its views exist before findViewById.
		a.onNavigationDrawerItemSelected(6, "Disclaimer");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

		assertEquals(Arrays.asList("tel:55501003 5550 1003"), links((TextView) a.findViewById(R.id.disclaimer)));
		assertEquals(Arrays.asList("tel:55501001 5550 1001", "tel:55501002 5550 1002"),
				links((TextView) a.findViewById(R.id.disclaimer2)));

		TextView link = (TextView) a.findViewById(R.id.link);
		assertEquals("https://example.com/doctorfinder/disclaimer", link.getText().toString());
		// The click is expected to start an ACTION_VIEW intent whose data is exactly the address
		// the view displays.
		link.performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/doctorfinder/disclaimer", browser.getDataString());
	}
}
