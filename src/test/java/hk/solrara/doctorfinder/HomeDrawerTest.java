/*
 * Checks every row of the logged-in home screen's navigation drawer and the handling of an expired
 * session. setUp saves the default locale, starts the backend and logs in. tearDown restores that
 * locale because the language row changes Locale.getDefault for the whole JVM. tapDrawer and
 * assertSessionExpired are static so that other tests can share them. A row either swaps the
 * fragment in R.id.container and sets the action bar title, or starts another activity, or has no
 * visible effect.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import hk.solrara.doctorfinder.fragment.BupaNewsFragment;
import hk.solrara.doctorfinder.fragment.ContactUsFragment;
import hk.solrara.doctorfinder.fragment.DisclaimerFragment;
import hk.solrara.doctorfinder.fragment.DummyFragment;
import hk.solrara.doctorfinder.fragment.FavDoctorListFragment;
import hk.solrara.doctorfinder.fragment.FindDoctorContainerFragment;
import hk.solrara.doctorfinder.fragment.FindDoctorNearByFragment;
import hk.solrara.doctorfinder.fragment.PersonalProfileFragment;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Every drawer item of the home screen, and a stale session ("007"). */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
	private BackendServer server;
	private HomeActivity home;
	private Locale locale;

	@Before
	public void setUp() throws Exception {
		locale = Locale.getDefault();
		server = TestSupport.startBackend();
		home = TestSupport.logIn("Alice2024", "Secret123");
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		TestSupport.tearDown();
	}

	/** Taps the drawer row at position and lets the 300 ms switch run. */
	static void tapDrawer(HomeActivity home, int position) {
		ListView list = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)
				.getView().findViewById(R.id.list);
		// The row view comes from the adapter itself, so performItemClick gets the same view,
		// position and id that a real tap would pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		// Idling for 350 ms goes past the 300 ms delay that the drawer waits before it switches
		// screens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		TestSupport.idle();
	}

	private void assertScreen(int position, Class<?> fragment, int title) {
		tapDrawer(home, position);
		assertEquals(fragment, home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		assertEquals(home.getString(title), ((TextView) home.findViewById(R.id.ab_title)).getText().toString());
	}

	@Test
	public void everyItemOpensItsScreen() {
		// The container already holds the find-doctor screen before any tap, so row 1 is tapped
		// last to prove it can be reopened after leaving it.
		assertEquals(FindDoctorContainerFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		assertScreen(2, FavDoctorListFragment.class, R.string.menu_favourite_doctor);
		assertScreen(3, FindDoctorNearByFragment.class, R.string.menu_nearby_doctor);
		assertScreen(5, ContactUsFragment.class, R.string.menu_contact_us);
		assertScreen(6, PersonalProfileFragment.class, R.string.menu_personal);
		assertScreen(7, BupaNewsFragment.class, R.string.menu_bupa_news);
		assertScreen(11, DisclaimerFragment.class, R.string.menu_disclaimer);
		// Rows 0 and 4 both open DummyFragment and are told apart only by their titles.
		assertScreen(0, DummyFragment.class, R.string.menu_account);
		assertScreen(4, DummyFragment.class, R.string.menu_medicpass);
		assertScreen(1, FindDoctorContainerFragment.class, R.string.menu_find_doctor);

		tapDrawer(home, 9);
		// Row 9 starts an ACTION_VIEW intent for the app's store page.
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=hk.solrara.doctorfinder", rate.getDataString());
		tapDrawer(home, 10);
		assertEquals(CoachMarkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		tapDrawer(home, 12);
		// Row 12 starts no activity at all.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		String before = Locale.getDefault().getLanguage();
		// The language row is tapped last because it flips the default locale, starts
		// HomelessActivity and finishes home.
		tapDrawer(home, 8);
		assertFalse(before.equals(Locale.getDefault().getLanguage()));
		assertEquals(HomelessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void staleSessionShowsMessageAndGoesBackToLogin() throws Exception {
		TestSupport.idle();
		// Once the auth key has expired on the backend, the request sent when row 1 is tapped gets
		// the session-expired answer.
		server.expireAuthKey("8000123456789012");
		tapDrawer(home, 1);
		assertSessionExpired(home);
	}

	/** The "007" message shows; its button clears the login and opens the login screen. */
	static void assertSessionExpired(BuBuActivity a) throws Exception {
		assertEquals("Your session has expired. Please log in again.", SplashTest.message(SplashTest.nextDialog(null)));
		TestSupport.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(HomelessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isLoggedIn());
	}
}
