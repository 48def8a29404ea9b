/*
 * Tests the result screen of a search, using a FindDoctorTest instance as a helper that drives the
 * search form on the home activity. search() taps Search on the form, takes the intent the home
 * activity started, and builds FindDoctorResultActivity from it. It keeps the controller and the
 * sticky-header list in fields that the rows, provider and header helpers read, so those helpers
 * work only after search(). The tests check that picker criteria shape the returned rows, that an
 * empty dependent search shows a dialog that closes the screen, and that an expired key leads back
 * to login. They also check paging, sorting, a new query on the same screen and a row tap.
 */
package hk.solrara.doctorfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import hk.solrara.doctorfinder.model.Provider;

import java.time.Duration;

import org.holoeverywhere.widget.ExpandableListView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import backend.BackendServer;

/** The result screen of a search. */
@RunWith(RobolectricTestRunner.class)
public class FindDoctorResultTest {
	/**
	 * A plain instance that JUnit does not run, so its setUp never starts anything. This class's
	 * setUp starts the backend, and form.open sets form.home.
	 */
	private final FindDoctorTest form = new FindDoctorTest();
	private ActivityController<FindDoctorResultActivity> controller;
	private StickyListHeadersListView list;
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		TestSupport.tearDown();
	}

	/** Taps Search on the form and opens the result screen with the intent it started. */
	private FindDoctorResultActivity search() {
		form.form().findViewById(R.id.search_button).performClick();
		// A 10 ms idle lets work posted by the Search click start the result intent before it is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		controller = Robolectric.buildActivity(FindDoctorResultActivity.class, shadowOf(form.home).getNextStartedActivity()).setup();
		TestSupport.idle();
		list = (StickyListHeadersListView) controller.get().findViewById(R.id.list);
		return controller.get();
	}

	private StickyListHeadersAdapter rows() {
		return list.getAdapter();
	}

	private Provider provider(int i) {
		return (Provider) rows().getItem(i);
	}

	/**
	 * Builds row i's header view from the adapter with no recycled view and reads its text, so it
	 * works whether or not the row is on screen.
	 */
	private String header(int i) {
		return ((TextView) rows().getHeaderView(i, null, list.getWrappedList()).findViewById(R.id.text)).getText().toString();
	}

	private void waitForRows(int count) throws Exception {
		TestSupport.pumpUntil(() -> rows().getCount() == count, 10000);
	}

	/** Scrolls the list to its last row, as a finger does. */
	private void scrollToEnd() {
		ListView wrapped = list.getWrappedList();
		// A list that has not been laid out has no children. Measuring and laying out at 720x1200
		// before and after setSelection makes the last row actually shown, and the screen responds
		// by loading the next page (20 to 40 rows below).
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1200);
		wrapped.setSelection(wrapped.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	@Test
	public void formCriteriaReachFindProvider() throws Exception {
		form.open("Alice2024");
		// Row 1 opens the service picker. Handing its result back through the home activity stores
		// the choice on the form.
		ShadowActivity.IntentForResult started = form.tapRow(1);
		SelectServiceActivity services = FindDoctorTest.startPicker(SelectServiceActivity.class, started.intent);
		FindDoctorTest.tapList((ListView) services.findViewById(android.R.id.list), "General Practitioner");
		form.giveBack(started, services);
		started = form.tapRow(2);
		SelectDistrictActivity districts = FindDoctorTest.startPicker(SelectDistrictActivity.class, started.intent);
		ExpandableListView areas = (ExpandableListView) districts.findViewById(android.R.id.list);
		TestSupport.pumpUntil(() -> areas.getExpandableListAdapter().getGroupCount() == 3, 10000);
		areas.getExpandableListAdapter().getGroupView(0, false, null, areas).findViewById(R.id.selected_container).performClick();
		districts.findViewById(R.id.done).performClick();
		form.giveBack(started, districts);
		((CompoundButton) form.row(3).findViewById(R.id.toggle)).performClick();

		search();
		TestSupport.pumpUntil(() -> rows().getCount() > 0, 10000);
		// Every returned row must match all three criteria: the service type, the area and the
		// night-shift flag "Y".
		for (int i = 0; i < rows().getCount(); i++) {
			assertEquals("General Practitioner", provider(i).ServiceType);
			assertEquals("Hong Kong Island", provider(i).Area);
			assertEquals("Y", provider(i).isNightShift);
		}
		// The count above the list is the formatted string filled with the adapter's row count,
		// for example 20 when one page is loaded.
		assertEquals(controller.get().getString(R.string.find_doctor_result_total_number_of_doctors, rows().getCount()),
				((TextView) list.findViewById(R.id.result_count)).getText().toString());
	}

	@Test
	public void dependentSearchWithoutResultShowsDialogThatCloses() throws Exception {
		form.open("Alice2024");
		ShadowActivity.IntentForResult started = form.tapRow(0);
		SelectDependentActivity dependents = FindDoctorTest.startPicker(SelectDependentActivity.class, started.intent);
		FindDoctorTest.tapList((ListView) dependents.findViewById(android.R.id.list), "CHAN Ka Yan");
		form.giveBack(started, dependents);
		// The dependent's details load after the pick, so the test waits until row 0 shows the
		// name before searching.
		TestSupport.pumpUntil(() -> "CHAN Ka Yan".equals(form.rowText(0, R.id.selected)), 10000);
		// Ka Yan's plan has no Chinese medicine, Alice's has
		((TextView) form.form().findViewById(R.id.abs__search_src_text)).setText("Acupuncture");
		FindDoctorResultActivity result = search();
		TestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		assertEquals(result.getString(R.string.no_result), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// The neutral button of the no-result dialog is expected to finish the result screen.
		TestSupport.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(result.isFinishing());
	}

	@Test
	public void staleKeyOnSearchShowsTheMessageAndGoesBackToLogin() throws Exception {
		form.open("Alice2024");
		// Expiring Alice's key on the server after login makes the search call fail with a stale
		// key. HomeDrawerTest's check then verifies the message and the way back to login.
		server.expireAuthKey("8000123456789012");
		HomeDrawerTest.assertSessionExpired(search());
	}

	@Test
	public void sortPagesNewQueryAndOpenADoctor() throws Exception {
		form.open("Alice2024");
		search();
		// The first page holds 20 rows. Under the default order the first header is area and
		// district, "Hong Kong Island - Causeway Bay".
		waitForRows(20);
		assertEquals("Hong Kong Island - Causeway Bay", header(0));
		// text typed but not submitted does not change the pages that follow
		TextView query = (TextView) controller.get().findViewById(R.id.abs__search_src_text);
		// Text typed but not submitted must not change later pages: rows go 20, 40, then 45 with
		// the original query, so the last page holds 5.
		query.setText("Tuen Mun");
		scrollToEnd();
		waitForRows(40);
		query.setText("");
		scrollToEnd();
		waitForRows(45);

		// sort by name: a new search in that order, headers by first letter
		controller.get().findViewById(R.id.spinner_wrapper).performClick();
		ListView sortings = (ListView) controller.get().findViewById(R.id.spinner_list);
		// Item 2 of the sort list is sort by name. Picking it restarts the search, so the adapter
		// is back to 20 rows.
		sortings.performItemClick(sortings.getAdapter().getView(2, null, sortings), 2, 2);
		waitForRows(20);
		for (int i = 1; i < 20; i++) {
			assertTrue(provider(i - 1).Name.compareToIgnoreCase(provider(i).Name) <= 0);
		}
		// With name sorting, the header of a row is the first letter of the name.
		assertEquals(provider(0).Name.substring(0, 1), header(0));

		// a new query on this screen
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Tuen Mun"));
		waitForRows(4);
		assertEquals("Tuen Mun", provider(3).District);

		// The position of the first data row in the wrapped list, after the header views.
		int first = list.getHeaderViewsCount();
		// the loading footer after the last row opens nothing
		list.getWrappedList().performItemClick(null, first + rows().getCount(), 0);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		list.getWrappedList().performItemClick(null, first, 0);
		Intent details = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(DoctorDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The intent carries the row's local id field under "provider_id".
		assertEquals(provider(0).id, details.getIntExtra("provider_id", -1));
	}
}
