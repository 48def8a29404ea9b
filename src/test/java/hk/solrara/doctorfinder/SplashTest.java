/*
 * Runs the splash screen against the test backend. On start it clears any saved login. After a 5 s
 * timer or a tap on close it checks the network and fetches the version JSON. It then opens
 * HomelessActivity, forces an update through the store, or shows a retry prompt. The static
 * helpers setNetwork, nextStarted, nextDialog and message let other tests wait for started
 * activities and new dialogs and read their text.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import hk.solrara.doctorfinder.util.CredentialHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

/** The splash clears the login, checks network and version, then opens HomelessActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * Kept from setUp so a test can change the version the backend reports.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected means an active Wi-Fi NetworkInfo in the CONNECTED state; disconnected means
		// no active network at all.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static Intent nextStarted(Activity activity) throws InterruptedException {
		// Peeking leaves the intent queued while polling; the get then removes it, so a later
		// check only sees intents started after this one.
		TestSupport.pumpUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
		return shadowOf(activity).getNextStartedActivity();
	}

	static Dialog nextDialog(Dialog previous) throws InterruptedException {
		// Waits for a showing dialog that is not previous; null may be passed to take the first
		// dialog shown.
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return ShadowDialog.getLatestDialog();
	}

	static String message(Dialog dialog) {
		// Reads the message view by the app's own R.id.message.
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void closeTapClearsLoginAndOpensHomeless() throws Exception {
		new CredentialHelper(RuntimeEnvironment.getApplication()).saveCredential(7, "old-key", "8000123456789012", "N", "STD");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Building the splash has already cleared the saved auth key to an empty string.
		assertEquals("", new CredentialHelper(splash).getAuthKey());

		splash.findViewById(R.id.iv_splash_close).performClick();
		assertEquals(HomelessActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// Tapping close must open HomelessActivity and finish the splash.
		assertTrue(splash.isFinishing());

		// the tap ended the 5 s timer: no second version check and start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The sleep and second idle give any late version check time to reply and be delivered
		// before asserting that nothing else started.
		Thread.sleep(500);
		TestSupport.idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void newerVersionAfterTheTimerForcesTheUpdate() throws Exception {
		// 1.0.10 is newer than the installed 1.0.8 by number, though not as text
		server.setAppVersion("1.0.10");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At 4900 ms the timer has not fired, so no dialog exists yet; the next 100 ms reaches the
		// 5 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// The version check replies asynchronously, so nextDialog waits for the update prompt.
		Dialog update = nextDialog(null);
		assertEquals(splash.getString(R.string.prompt_need_force_update), message(update));
		// The positive button must open the store page and finish the splash.
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=hk.solrara.doctorfinder"), store.getData());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineOrNoVersionAsksToRetryUntilItWorks() throws Exception {
		setNetwork(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// While offline, tapping close skips the timer and leads to the network error prompt.
		splash.findViewById(R.id.iv_splash_close).performClick();
		Dialog prompt = nextDialog(null);
		assertEquals(splash.getString(R.string.remind_network_error), message(prompt));

		// Each positive tap retries the check; while still offline the same message comes back in
		// a new dialog.
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Dialog again = nextDialog(prompt);
		assertEquals(splash.getString(R.string.remind_network_error), message(again));

		// online, but the version JSON is missing: the prompt comes back too
		setNetwork(true);
		// The static version URL is saved so it can be restored before the last retry.
		String versionURL = BuBuConfig.appVersionURL;
		BuBuConfig.appVersionURL = server.root() + "missing.json";
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// A missing version JSON must also produce a fresh prompt rather than letting the splash
		// go on.
		assertNotSame(again, nextDialog(again));

		// With the network on and the URL restored, the next retry succeeds and HomelessActivity
		// opens.
		BuBuConfig.appVersionURL = versionURL;
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(HomelessActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
