/*
 * Shared static helpers for the Robolectric tests. startBackend starts a local HTTP server, points
 * BuBuConfig's static URLs at it and binds SpiceService by hand. logIn drives the login screen
 * against that server, and tearDown undoes the server, the service and ORMLite's static helper.
 * The statics service and backend hold what the current test started, so each test must call
 * tearDown from @After. Because the main looper is paused, work posted from other threads takes
 * effect only when idle() or pumpUntil runs it.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;

import hk.solrara.doctorfinder.network.SpiceService;

import android.app.Dialog;

import org.holoeverywhere.widget.EditText;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Robolectric glue shared by the tests and the start: the backend stand-in, the bound SpiceService,
 * ORMLite's static helper and the paused main looper.
 */
public final class TestSupport {
	/**
	 * Kept only so tearDown can destroy it; null when no service is bound.
	 */
	private static SpiceService service;
	/**
	 * The server of the current test; tearDown stops it and clears this field.
	 */
	private static BackendServer backend;

	private TestSupport() {}

	/**
	 * Starts the backend stand-in on a free port of 127.0.0.1, points BuBuConfig at it and binds
	 * SpiceService (Robolectric does not connect bindService by itself). Call before an activity's
	 * onStart.
	 */
	public static BackendServer startBackend() throws Exception {
		// Port 0 lets the system choose a free port, and root() reports the one actually bound.
		BackendServer server = BackendServer.start(0);
		backend = server;
		// These static fields keep this server's port after tearDown, until the next startBackend
		// overwrites them.
		BuBuConfig.baseURL = server.root() + "api/";
		BuBuConfig.haseURL = server.root() + "hase/";
		BuBuConfig.appVersionURL = server.root() + "version.json";
		BuBuConfig.placeSearchURL = server.root() + BackendServer.PLACE_SEARCH;
		bindSpiceService();
		return server;
	}

	public static void bindSpiceService() {
		Application app = RuntimeEnvironment.getApplication();
		// setupService creates the service. Its onBind binder is registered with the shadow
		// application, so a later bindService for this component is connected with it.
		service = Robolectric.setupService(SpiceService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpiceService.class),
				service.onBind(new Intent(app, SpiceService.class)));
	}

	/**
	 * Logs in through the login screen against the backend stand-in (after closing the first-launch
	 * dialog) and returns the HomeActivity that the login opens.
	 */
	public static HomeActivity logIn(String login, String password) throws Exception {
		// idle() after setup runs the work queued during start-up, including showing the
		// first-launch dialog.
		HomelessActivity homeless = Robolectric.buildActivity(HomelessActivity.class).setup().get();
		idle();
		// Whatever dialog is latest is taken as the first-launch one and dismissed; when none has
		// shown, nothing is dismissed.
		Dialog terms = ShadowDialog.getLatestDialog();
		if (terms != null) {
			terms.dismiss();
		}
		((EditText) homeless.findViewById(R.id.email)).setText(login);
		((EditText) homeless.findViewById(R.id.password)).setText(password);
		// The click's outcome arrives through the main looper, so pumpUntil polls for a started
		// activity and fails the test after 10 s.
		homeless.findViewById(R.id.sign_in_button).performClick();
		pumpUntil(() -> shadowOf(homeless).peekNextStartedActivity() != null, 10000);
		// Consuming the started intent and passing it on gives HomeActivity the extras the login
		// put there.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(homeless).getNextStartedActivity()).setup().get();
		idle();
		return home;
	}

	/** Clicks a button of the latest dialog (DialogInterface.BUTTON_POSITIVE and so on). */
	public static void clickDialog(int which) {
		((org.holoeverywhere.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling afterwards runs what the click posted before the caller checks anything. The cast
		// throws if there is no dialog or the latest one is another type.
		idle();
	}

	/**
	 * Call from @After. Stops the bound SpiceService, so that a request still retrying against a
	 * stopped backend never reports into a later test, then the backend, and resets ORMLite's
	 * static helper.
	 */
	public static void tearDown() {
		// Each part is null-checked, so tearDown also works for tests that bound no service or
		// started no server.
		if (service != null) {
			service.onDestroy();
			service = null;
		}
		if (backend != null) {
			backend.stop();
			backend = null;
		}
		// Runs on every tearDown, whether or not the test opened the database.
		resetOrmLite();
	}

	/** ORMLite's OpenHelperManager keeps its helper in statics. */
	private static void resetOrmLite() {
		try {
			// The fields are read by their private names; if they are not found, the exception
			// becomes an AssertionError that fails the test.
			Field helper = OpenHelperManager.class.getDeclaredField("helper");
			helper.setAccessible(true);
			OrmLiteSqliteOpenHelper old = (OrmLiteSqliteOpenHelper) helper.get(null);
			if (old != null) {
				// The old helper is closed before it is forgotten, so its database connection does
				// not outlive the test.
				old.close();
			}
			helper.set(null, null);
			Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
			count.setAccessible(true);
			// The count is zeroed together with the helper, so the manager's count of helper users
			// starts again at 0.
			count.setInt(null, 0);
			// Cached DAOs are dropped because they belong to the closed helper's connection.
			DaoManager.clearCache();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs everything queued on the paused main looper. */
	public static void idle() {
		// Runs only tasks due at the current simulated time; delayed posts need the clock
		// advanced, as with idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds (background replies are posted to it). */
	public static void pumpUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
		// The deadline is in wall-clock time because the replies come from real threads; fail
		// throws AssertionError, which ends the loop.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met after " + timeoutMs + " ms");
			}
			idle();
			// The short sleep lets other threads post between idles; with a 10000 ms timeout the
			// loop makes at most about 2000 passes.
			Thread.sleep(5);
		}
	}
}
