/*
 * Tests the English/Chinese switch from the login toggle and from the drawer, and checks that the
 * choice outlives a restart. A switch never changes a screen in place: the old activity finishes
 * and starts HomelessActivity. restarted asserts this, and start builds the new instance from that
 * intent and closes any first-launch terms dialog. The toggle label always names the other
 * language, which is how each test reads the current one. The wording of the server's
 * wrong-password message shows which language a request carried. tearDown resets the default
 * locale to English because a switch changes it globally.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * The login screen's toggle and the drawer item switch English and Chinese, the choice is
 * kept across a restart, and requests send lang tc / en.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
		Locale.setDefault(Locale.ENGLISH);
	}

	/** Starts the intent as the new screen (the terms dialog closed). */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume; idling then lets the terms dialog appear so it can
		// be dismissed.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.idle();
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		return a;
	}

	static HomelessActivity restarted(Activity old) {
		// Reads the intent the old activity started; the test fails unless that intent is for
		// HomelessActivity and the old activity is finishing.
		Intent next = shadowOf(old).getNextStartedActivity();
		assertEquals(HomelessActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(old.isFinishing());
		return start(HomelessActivity.class, next);
	}

	static String toggleLabel(Activity a) {
		return ((TextView) a.findViewById(R.id.toggle_lang)).getText().toString();
	}

	/** Logs in with a wrong password: the server's message comes back in the language sent. */
	String wrongPasswordMessage(HomelessActivity a) throws Exception {
		// The reset makes sure the dialog awaited below is the login answer and not an earlier
		// dialog.
		ShadowDialog.reset();
		((EditText) a.findViewById(R.id.email)).setText("Alice2024");
		((EditText) a.findViewById(R.id.password)).setText("Wrong123");
		a.findViewById(R.id.sign_in_button).performClick();
		// The answer comes from the backend asynchronously, so the looper is pumped for up to
		// 10000 ms until a dialog exists.
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
		// The dialog's text is collected from its whole view tree, so callers check it with
		// contains rather than equals.
		return EmailFormTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void loginToggleSwitchesToChineseKeptAcrossRestartAndSendsTc() throws Exception {
		HomelessActivity a = start(HomelessActivity.class, null);
		assertEquals("中文", toggleLabel(a));
		a.findViewById(R.id.toggle_lang).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();

		// a new process starts in the system language; the saved choice is applied on create
		Locale.setDefault(Locale.ENGLISH);
		HomelessActivity zh = start(HomelessActivity.class, next);
		assertEquals("English", toggleLabel(zh));
		assertEquals("帳戶", zh.getString(R.string.menu_account));
		assertTrue(wrongPasswordMessage(zh).contains("用戶名稱或密碼不正確。"));
	}

	@Test
	public void splashAfterARestartShowsTheSavedLanguage() {
		start(HomelessActivity.class, null).findViewById(R.id.toggle_lang).performClick();

		// a new process: the system language (English), then the application's onCreate
		Application app = RuntimeEnvironment.getApplication();
		Locale.setDefault(Locale.ENGLISH);
		// Copies the current configuration with English set, so resources resolve as in a fresh
		// process before app.onCreate applies the saved language.
		Configuration english = new Configuration(app.getResources().getConfiguration());
		english.locale = Locale.ENGLISH;
		app.getResources().updateConfiguration(english, app.getResources().getDisplayMetrics());
		app.onCreate();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		String shown = ((TextView) splash.findViewById(R.id.tv_splash_desc)).getText().toString();
		// The shown text is passed as the assertion message, so a failure prints what the splash
		// displayed.
		assertTrue(shown, shown.startsWith("尋找您附近的網絡醫生"));
	}

	@Test
	public void drawerItemSwitchesBothWaysAndSendsEn() throws Exception {
		HomelessActivity a = start(HomelessActivity.class, null);
		// On the logged-out drawer the language row is at 4, and the second argument is the row's
		// label; the 300 ms idle runs the delayed switch before restarted reads the started
		// intent.
		a.onNavigationDrawerItemSelected(4, "中文");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		HomelessActivity zh = restarted(a);
		assertEquals("English", toggleLabel(zh));

		zh.onNavigationDrawerItemSelected(4, "English");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		HomelessActivity en = restarted(zh);
		assertEquals("中文", toggleLabel(en));
		assertTrue(wrongPasswordMessage(en).contains("Incorrect username or password."));
	}

	@Test
	public void loggedInDrawerItemComesBackHomeInChinese() throws Exception {
		HomeActivity home = TestSupport.logIn("Alice2024", "Secret123");
		// When logged in, the language row is at 8; the restart still goes through
		// HomelessActivity, which then forwards to HomeActivity.
		home.onNavigationDrawerItemSelected(8, "中文");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		HomelessActivity forward = restarted(home);
		Intent next = shadowOf(forward).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity zh = start(HomeActivity.class, next);
		String shown = EmailFormTest.texts(zh.getWindow().getDecorView());
		assertTrue(shown, shown.contains("聯絡我們"));
	}
}
