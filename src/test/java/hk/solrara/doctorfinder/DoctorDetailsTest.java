/*
 * Exercises the doctor details screen against the test backend. setUp logs in, searches a name
 * that yields one row, taps it and keeps the intent that the result screen started. Each test
 * builds a fresh DoctorDetailsActivity from that intent through open(), which waits until the name
 * and the favourite tag are set. Favourite taps are checked on the server through getFavourites,
 * while call and map taps are checked by the intents they start. The second test edits the stored
 * Provider row before opening, to see how the screen treats a doctor without coordinates.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import hk.solrara.doctorfinder.model.Provider;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** A doctor's details, favourite, call and map. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailsTest {
	/**
	 * The member number the server keys Alice's favourites by, after logging in as "Alice2024".
	 */
	private static final String ALICE = "8000123456789012";
	private BackendServer server;
	private HomeActivity home;
	private Intent detailsIntent;

	/** Logs in, searches "CHAN Tai Man" on the result screen and taps the one row (P001). */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.startBackend();
		home = TestSupport.logIn("Alice2024", "Secret123");
		FindDoctorResultActivity result = Robolectric.buildActivity(FindDoctorResultActivity.class,
				new Intent(home, FindDoctorResultActivity.class).putExtra("searched_keyword", "CHAN Tai Man")).setup().get();
		StickyListHeadersListView list = (StickyListHeadersListView) result.findViewById(R.id.list);
		// Results arrive asynchronously, so the tap below only hits P001 once the adapter holds
		// exactly one row.
		TestSupport.pumpUntil(() -> list.getAdapter().getCount() == 1, 10000);
		// The click goes to the wrapped ListView, whose positions count header views first, so
		// getHeaderViewsCount() is the position of the first data row.
		list.getWrappedList().performItemClick(null, list.getHeaderViewsCount(), 0);
		detailsIntent = shadowOf(result).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	private DoctorDetailsActivity open() throws Exception {
		DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class, detailsIntent).setup().get();
		// Waits for a non-empty name, meaning the provider is loaded, and for a non-null tag on
		// add_to_fav, which the test uses as the sign that the favourite state is known. Tapping
		// before that would toggle an unknown state.
		TestSupport.pumpUntil(() -> text(details, R.id.name).length() > 0 && details.findViewById(R.id.add_to_fav).getTag() != null, 10000);
		return details;
	}

	private static String text(DoctorDetailsActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the favourite row and waits until its label becomes the expected string, since the
	 * change follows a server round trip.
	 */
	private void tapFavourite(DoctorDetailsActivity details, int expected) throws Exception {
		details.findViewById(R.id.add_to_fav_container).performClick();
		TestSupport.pumpUntil(() -> text(details, R.id.add_to_fav_text).equals(details.getString(expected)), 10000);
	}

	@Test
	public void detailsFavouriteCallAndMap() throws Exception {
		DoctorDetailsActivity details = open();
		assertEquals("CHAN Tai Man", text(details, R.id.name));
		assertEquals("21234567", text(details, R.id.phone));
		assertEquals(details.getString(R.string.find_doctor_detail_add_to_favorite), text(details, R.id.add_to_fav_text));

		tapFavourite(details, R.string.find_doctor_detail_added_to_favorite);
		// After the first tap, the server holds exactly P001 as Alice's favourite.
		assertEquals(Arrays.asList("P001"), server.getFavourites(ALICE));
		// a fresh screen reads the state from GetFavDoctors
		DoctorDetailsActivity again = open();
		assertEquals(details.getString(R.string.find_doctor_detail_added_to_favorite), text(again, R.id.add_to_fav_text));
		tapFavourite(again, R.string.find_doctor_detail_add_to_favorite);
		assertEquals(Collections.emptyList(), server.getFavourites(ALICE));

		// The call row asks first. Only the positive button of its dialog starts the tel: intent
		// with the displayed number.
		details.findViewById(R.id.row_phone).performClick();
		TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:21234567", shadowOf(details).getNextStartedActivity().getDataString());

		details.findViewById(R.id.row_address).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(DoctorDetailsMapActivity.class.getName(), map.getComponent().getClassName());
		// Coordinates travel as strings in the extras, keeping the trailing zero of "22.27870".
		assertEquals("22.27870", map.getStringExtra("latitude"));
		assertEquals("114.15540", map.getStringExtra("longitude"));
	}

	@Test
	public void doctorWithoutCoordinatesHasNoMapTap() throws Exception {
		Dao<Provider, Integer> dao = home.getDbhelper().getDao(Provider.class);
		// The details intent carries the local row id under "provider_id". 0 is only the default
		// when the extra is absent.
		Provider p = dao.queryForId(detailsIntent.getIntExtra("provider_id", 0));
		// Blanking xCoord in the stored row before opening gives a doctor without coordinates.
		// Tapping the address must then start nothing.
		p.xCoord = "";
		dao.update(p);
		DoctorDetailsActivity details = open();
		details.findViewById(R.id.row_address).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
