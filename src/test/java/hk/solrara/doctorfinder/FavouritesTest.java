/*
 * Covers the favourite doctors page reached from the home drawer. Favourites are added directly
 * through FavDoctorAddRequest, the page is opened by drawer item id, and rows are removed by a
 * swipe plus a remove button or opened by a tap. The static helpers openDrawerItem and
 * logInPastCoachMark are meant for reuse and need a started backend. The page's coach mark on the
 * first visit must be tapped away before the list is used, and the test checks it does not return.
 * waitForList idles briefly, then polls until both the adapter count and the laid-out children
 * reach the expected number.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.solrara.doctorfinder.fragment.NavigationDrawerFragment;
import hk.solrara.doctorfinder.model.Provider;
import hk.solrara.doctorfinder.network.FavDoctorAddRequest;
import hk.solrara.doctorfinder.network.FavDoctorAddResponse;
import hk.solrara.doctorfinder.network.BuBuRequestListener;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The favourite doctors list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private BackendServer server;

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** Taps the home drawer's item with this id (its position differs from the id). */
	static void openDrawerItem(HomeActivity home, int id) {
		// The drawer's menu items map positions to ids. The loop taps the position whose id
		// matches and taps nothing when no item has that id.
		NavigationDrawerFragment.NavigationMenuItem[] items = ((NavigationDrawerFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer)).getNavigationMenuItems();
		for (int position = 0; position < items.length; position++) {
			if (items[position].id == id) {
				HomeDrawerTest.tapDrawer(home, position);
			}
		}
	}

	/** Logs in and taps away the find-doctor coach mark. */
	static HomeActivity logInPastCoachMark(String login) throws Exception {
		HomeActivity home = TestSupport.logIn(login, "Secret123");
		// The coach mark on the home screen is tapped once, then the looper idles so later taps
		// reach the views beneath it.
		home.findViewById(R.id.coach_mark).performClick();
		TestSupport.idle();
		return home;
	}

	/**
	 * Sends the add request with a Provider carrying only PhysiciansId, plus the session's member
	 * number and key. It then waits until the success callback has run once.
	 */
	private static void addFavourite(HomeActivity home, String pid) throws Exception {
		Provider provider = new Provider();
		provider.PhysiciansId = pid;
		AtomicInteger done = new AtomicInteger();
		home.getSpiceManager().execute(new FavDoctorAddRequest(home.getCredentialHelper().getMemberNumber(),
				home.getCredentialHelper().getAuthKey(), provider), new BuBuRequestListener<FavDoctorAddResponse>(home) {
					@Override
					public void onBubuRequestSuccess(FavDoctorAddResponse response) {
						done.incrementAndGet();
					}
				});
		TestSupport.pumpUntil(() -> done.get() == 1, 10000);
	}

	/** Waits for the favourites list to show this many rows. */
	private static ListView waitForList(HomeActivity home, int rows) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.container).findViewById(R.id.list);
		// A short idle lets the page change take effect before polling. Requiring getChildCount as
		// well as the adapter count ensures the rows are laid out, so getChildAt returns them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.pumpUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows, 10000);
		return list;
	}

	/**
	 * Sends down, a move to the midpoint, and up, all at y=10 and 10 ms apart. From 300 to 20 is a
	 * 280 px leftward swipe; equal ends such as 50 to 50 act as a tap.
	 */
	private static void touch(View row, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
		TestSupport.idle();
	}

	@Test
	public void coachMarkListSwipeRemoveAndOpen() throws Exception {
		server = TestSupport.startBackend();
		HomeActivity home = logInPastCoachMark("Alice2024");
		addFavourite(home, "P001");
		addFavourite(home, "P002");

		// Item id 3 is the favourites page. On this first visit its coach mark is tapped away
		// before the list is awaited.
		openDrawerItem(home, 3);
		home.findViewById(R.id.coach_mark).performClick();
		ListView list = waitForList(home, 2);
		assertNull(home.findViewById(R.id.coach_mark));
		// P001, added first, is listed first as CHAN Tai Man.
		assertEquals("CHAN Tai Man", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

		View row = list.getChildAt(0);
		// A leftward swipe on the first row reveals its remove button.
		touch(row, 300, 20);
		View remove = row.findViewById(R.id.remove_button);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		// Removal is a server round trip, and the list drops to one row once it completes.
		TestSupport.pumpUntil(() -> list.getAdapter().getCount() == 1, 10000);

		// a second visit: no coach mark, and the server's list lost the removed doctor
		openDrawerItem(home, 3);
		assertNull(home.findViewById(R.id.coach_mark));
		ListView again = waitForList(home, 1);
		// The remaining row was reloaded from the server's list on this second visit, so it shows
		// that the server lost P001.
		Provider left = (Provider) again.getAdapter().getItem(0);
		assertEquals("P002", left.PhysiciansId);

		touch(again.getChildAt(0), 50, 50);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(DoctorDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The intent carries the local database _id. Looking it up confirms it points at P002's
		// stored row.
		assertEquals("P002", home.getDbhelper().getRuntimeExceptionDao(Provider.class)
				.queryForEq("_id", opened.getIntExtra("provider_id", -1)).get(0).PhysiciansId);
	}

	@Test
	public void emptyListShowsMessage() throws Exception {
		server = TestSupport.startBackend();
		HomeActivity home = logInPastCoachMark("BobHase01");
		// Bob has had no favourites added, so the page shows a message dialog instead of rows.
		openDrawerItem(home, 3);
		home.findViewById(R.id.coach_mark).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		// The message view id comes from the holoeverywhere dialog layout, not from the app's own
		// resources.
		assertEquals(home.getString(R.string.fav_doctor_list_no_fav_doctors),
				((TextView) ShadowDialog.getLatestDialog().findViewById(org.holoeverywhere.R.id.message)).getText().toString());
	}
}
