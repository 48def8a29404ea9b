/*
 * Drives the nearby-doctors screen end to end under Robolectric. Each test starts the test
 * backend, turns the shadow GPS provider on or off, logs in past the coach mark and opens drawer
 * item 4. It then feeds a simulated location fix and inspects the resulting list or dialog. The
 * assertSortedByDistrict helper waits for a reloaded adapter and checks district order, including
 * when the sort is picked before any fix arrives. TestSupport.tearDown runs after every test to
 * undo the shared setup.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hk.solrara.doctorfinder.model.Provider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Nearby doctors from a location fix. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/**
	 * Gives access to the application's LocationManager, whose shadow is used to enable providers
	 * and push fixes into the app.
	 */
	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void fixListsNearestFirstSortsAndOpens() throws Exception {
		TestSupport.startBackend();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		HomeActivity home = FavouritesTest.logInPastCoachMark("Alice2024");
		FavouritesTest.openDrawerItem(home, 4);
		// With GPS enabled, opening the screen must leave no dialog showing: either none was
		// created or the latest one is closed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		Location central = new Location(LocationManager.GPS_PROVIDER);
		central.setLatitude(22.2790);
		central.setLongitude(114.1556);
		shadowOf(locationManager()).simulateLocation(central);
		StickyListHeadersListView sticky = (StickyListHeadersListView) home.findViewById(R.id.list);
		ListView list = sticky.getWrappedList();
		// Waits up to 10 s for at least two rows and for the list to have laid out a child view;
		// the child is needed below to read row 0's displayed distance.
		TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && list.getChildCount() > 0, 10000);
		ListAdapter rows = list.getAdapter();
		Provider nearest = (Provider) rows.getItem(0);
		// The fix at 22.2790, 114.1556 must put the provider with id P001 first.
		assertEquals("P001", nearest.PhysiciansId);
		// Each row's Distance must be no greater than the next one's, so ties pass but any
		// decrease fails.
		for (int i = 1; i < rows.getCount(); i++) {
			assertTrue(((Provider) rows.getItem(i - 1)).Distance <= ((Provider) rows.getItem(i)).Distance);
		}
		// Row 0's label is the raw Distance value followed by " m", with no rounding or unit
		// change.
		assertEquals(nearest.Distance + " m", ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString());

		// sort by district: a new query, grouped by district
		home.findViewById(R.id.spinner_wrapper).performClick();
		ListView sortings = (ListView) home.findViewById(R.id.spinner_list);
		// Position and id 2 in the sort list select the district ordering; the adapter is then
		// reloaded by a new query, which assertSortedByDistrict waits for.
		sortings.performItemClick(null, 2, 2);
		assertSortedByDistrict(list);

		Provider first = (Provider) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		// Robolectric only records the started intent, so it is taken from the shadow and checked
		// by hand.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(DoctorDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The extra carries the database _id, not the physician id, so the row is looked up by _id
		// and its PhysiciansId compared; a missing extra reads as -1, finds no row and get(0)
		// throws.
		assertEquals(first.PhysiciansId, home.getDbhelper().getRuntimeExceptionDao(Provider.class)
				.queryForEq("_id", opened.getIntExtra("provider_id", -1)).get(0).PhysiciansId);
	}

	/**
	 * Waits up to 10 s for an adapter with two or more rows, then requires each District to
	 * compare less than or equal to the next, which allows equal neighbours within a group.
	 */
	static void assertSortedByDistrict(ListView list) throws InterruptedException {
		TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertTrue(((Provider) list.getAdapter().getItem(i - 1)).District
					.compareTo(((Provider) list.getAdapter().getItem(i)).District) <= 0);
		}
	}

	/** A sort picked before the first fix is that fix's order; a comma-decimal language changes no coordinate. */
	@Test
	@Config(qualifiers = "de")
	public void sortPickedBeforeTheFirstFixOrdersItsResult() throws Exception {
		TestSupport.startBackend();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		HomeActivity home = FavouritesTest.logInPastCoachMark("Alice2024");
		FavouritesTest.openDrawerItem(home, 4);
		home.findViewById(R.id.spinner_wrapper).performClick();
		((ListView) home.findViewById(R.id.spinner_list)).performItemClick(null, 2, 2);
		// Lets the sort selection be processed before the first fix arrives, so the query that fix
		// triggers is the one that must come back in district order.
		TestSupport.idle();

		Location central = new Location(LocationManager.GPS_PROVIDER);
		central.setLatitude(22.2790);
		central.setLongitude(114.1556);
		shadowOf(locationManager()).simulateLocation(central);
		assertSortedByDistrict(((StickyListHeadersListView) home.findViewById(R.id.list)).getWrappedList());
	}

	@Test
	public void gpsOffShowsPrompt() throws Exception {
		TestSupport.startBackend();
		// With GPS disabled, opening the screen must show the enable-GPS prompt at once, without
		// any fix.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeActivity home = FavouritesTest.logInPastCoachMark("Alice2024");
		FavouritesTest.openDrawerItem(home, 4);
		assertEquals(home.getString(R.string.enable_GPS), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(org.holoeverywhere.R.id.message)).getText().toString());
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The prompt's positive button must open the system location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void noDoctorNearShowsNoResult() throws Exception {
		TestSupport.startBackend();
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		HomeActivity home = FavouritesTest.logInPastCoachMark("Alice2024");
		FavouritesTest.openDrawerItem(home, 4);
		Location sea = new Location(LocationManager.GPS_PROVIDER);
		// The fix at 22.0, 114.0 must yield no providers, which the screen reports with the
		// no-result dialog; the dialog is waited for up to 10 s.
		sea.setLatitude(22.0);
		sea.setLongitude(114.0);
		shadowOf(locationManager()).simulateLocation(sea);
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(home.getString(R.string.no_result), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(org.holoeverywhere.R.id.message)).getText().toString());
	}
}
